/*
 * Home screen where the user fills two picture slots, bottom and top, and then starts
 * SwitchScreen. Tapping a slot stores it in pickTarget and opens a chooser dialog for camera,
 * gallery or social. The result comes back through onActivityResult, is decoded scaled to the
 * display and placed in a new CoordinatesView in the coordinates frame. The Set button copies that
 * view's rendered bitmap into the slot's ImageSelectionView and shows the upper layout again. The
 * two CoordinatesView fields are static, and swapImages exchanges them together with the slot
 * views.
 */
package com.evvemex.switchf.swap;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends LibWrapper {

	/**
	 * Holds the camera, gallery and social buttons; it is built once in onCreate and shown or
	 * dismissed through showChooser and hideChooser.
	 */
	Dialog chooserDialog;

	/**
	 * The bottom slot goes with maleCoordinatesView and pickTarget 1, the top slot with
	 * femaleCoordinatesView and pickTarget 2; swapImages exchanges which object each field holds.
	 */
	ImageSelectionView bottomSelectionView;
	ImageSelectionView topSelectionView;

	/**
	 * Static, so the current pair lives at class level rather than per instance; onActivityResult
	 * replaces one of them with a view built from the chosen picture, and the Set button reads it
	 * back.
	 */
	static CoordinatesView femaleCoordinatesView;
	static CoordinatesView maleCoordinatesView;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; social
	 * results are read like gallery results.
	 */
	static final int PICK_FROM_GALLERY = 1;
	static final int PICK_FROM_CAMERA = 2;
	static final int PICK_FROM_SOCIAL = 3;

	/**
	 * File URI reserved by launchCamera and handed to the camera as EXTRA_OUTPUT; onActivityResult
	 * decodes from it when the camera result carries no URI of its own.
	 */
	Uri cameraImageUri;

	// 1 = bottom image, 2 = top image
	int pickTarget = 1;

	/**
	 * Display size in pixels, read in onCreate; decodeScaledBitmap keeps the longer picture side
	 * within displayWidth.
	 */
	int displayWidth;
	int displayHeight;

	FrameLayout coordinatesFrame;
	RelativeLayout setView;
	RelativeLayout upperLayout;
	/**
	 * The last picture decoded in onActivityResult; it is kept across results and recycled in
	 * onDestroy.
	 */
	Bitmap selectedBitmap;

	LinearLayout topContainer;
	LinearLayout bottomContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		showIconAd();
		// loadInterstitialAd makes a fresh interstitialAd, so the listener can only be set after
		// it; AdLoadListener then shows the ad as soon as it loads.
		loadInterstitialAd();
		Log.d("test", "setAdmobInterstitialListenerWithDefaultAd");
		interstitialAd.setAdListener(new AdLoadListener(this));
		initMobileCore(MobileCore.AD_UNITS.INTERSTITIAL);

		bottomContainer = (LinearLayout) findViewById(R.id.bottom_image);
		topContainer = (LinearLayout) findViewById(R.id.top_image);

		// The slot containers, the chooser buttons, both swap buttons and start all share
		// clickListener, which dispatches on the view id.
		bottomContainer.setOnClickListener(clickListener);
		topContainer.setOnClickListener(clickListener);

		chooserDialog = new Dialog(this);
		chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooserDialog.setContentView(R.layout.image_choose_dialog);

		Button cameraButton = (Button) chooserDialog.findViewById(R.id.camera);
		Button galleryButton = (Button) chooserDialog.findViewById(R.id.gallery);
		Button socialButton = (Button) chooserDialog.findViewById(R.id.social);
		cameraButton.setOnClickListener(clickListener);
		galleryButton.setOnClickListener(clickListener);
		socialButton.setOnClickListener(clickListener);

		findViewById(R.id.swapbutton).setOnClickListener(clickListener);
		findViewById(R.id.swapbutton2).setOnClickListener(clickListener);

		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();

		this.coordinatesFrame = (FrameLayout) this.findViewById(R.id.coordinates_frame);
		Button set = (Button) this.findViewById(R.id.set);
		this.setView = (RelativeLayout) this.findViewById(R.id.set_view);
		this.upperLayout = (RelativeLayout) this.findViewById(R.id.upper_layout);
		Button start = (Button) this.findViewById(R.id.start);
		start.setOnClickListener(clickListener);
		// Confirms the picture being positioned. pickTarget chooses the CoordinatesView, its
		// rendered bitmap becomes both its own image and the matching slot's image, and the frame
		// is hidden so the upper layout shows again.
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (pickTarget == 2) {
					Bitmap tempBitmap = femaleCoordinatesView.getBitmapFromView();
					femaleCoordinatesView.setImage(tempBitmap);
					topSelectionView.setImage(tempBitmap);
					coordinatesFrame.setVisibility(View.GONE);
					upperLayout.setVisibility(View.VISIBLE);
				} else {
					Bitmap tempBitmap = maleCoordinatesView.getBitmapFromView();
					maleCoordinatesView.setImage(tempBitmap);
					bottomSelectionView.setImage(tempBitmap);
					coordinatesFrame.setVisibility(View.GONE);
					upperLayout.setVisibility(View.VISIBLE);
				}
				coordinatesFrame.setVisibility(View.INVISIBLE);

			}
		});
		// Both CoordinatesViews and both slot views start from the bundled men1 and women1
		// drawables, each decoded separately.
		maleCoordinatesView = new CoordinatesView(this, BitmapFactory.decodeResource(getResources(), R.drawable.men1));
		femaleCoordinatesView = new CoordinatesView(this, BitmapFactory.decodeResource(getResources(), R.drawable.women1));
		bottomSelectionView = new ImageSelectionView(this, BitmapFactory.decodeResource(getResources(), R.drawable.men1));
		// The size comes from the bottom view's frameBitmap, and the same params are reused for
		// the top slot.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(bottomSelectionView.frameBitmap.getWidth(), bottomSelectionView.frameBitmap.getHeight());
		bottomContainer.addView(bottomSelectionView, viewParams);

		topSelectionView = new ImageSelectionView(this, BitmapFactory.decodeResource(getResources(), R.drawable.women1));
		topContainer.addView(topSelectionView, viewParams);

		// Each CoordinatesView's own bitmap is set back on it and on its slot, so the slot and its
		// coordinates view start out showing the same picture.
		Bitmap femaleBitmap = femaleCoordinatesView.getBitmap();
		femaleCoordinatesView.setImage(femaleBitmap);
		topSelectionView.setImage(femaleBitmap);

		Bitmap maleBitmap = maleCoordinatesView.getBitmap();
		maleCoordinatesView.setImage(maleBitmap);
		bottomSelectionView.setImage(maleBitmap);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Camera and gallery start a pick and close the chooser. A slot tap sets pickTarget before
	 * opening the chooser, so onActivityResult knows which slot the picture is for.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera:
				launchCamera();
				hideChooser();
				break;
			case R.id.gallery:
				Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, PICK_FROM_GALLERY);
				hideChooser();
				break;
			case R.id.social:
				// Unlike camera and gallery, the social choice leaves the chooser dialog open.
				SocialShare.openPicker(MainActivity.this);
				break;

			case R.id.bottom_image:
				pickTarget = 1;
				showChooser();
				break;

			case R.id.top_image:
				pickTarget = 2;
				showChooser();
				break;
			case R.id.swapbutton:
			case R.id.swapbutton2:
				swapImages();
				break;

			case R.id.start:
				Intent screen = new Intent(MainActivity.this, SwitchScreen.class);
				startActivity(screen);
				break;

			}
		}
	};

	final void showChooser() {
		this.chooserDialog.show();
	}

	final void hideChooser() {
		this.chooserDialog.dismiss();
	}

	/**
	 * Back does not finish directly: it requests MobileCore's app-exit interstitial and finishes
	 * only in its confirmation callback.
	 */
	@Override
	public void onBackPressed() {
		MobileCore.showInterstitial(this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {

			@Override
			public final void onConfirmation(CallbackResponse.TYPE type) {
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Exchanges the static CoordinatesView pair and the two slot views, then empties both
	 * containers and adds each view to the other one. The removal comes first because a view can
	 * have only one parent, and addView would throw otherwise.
	 */
	void swapImages() {
		CoordinatesView temp = maleCoordinatesView;
		maleCoordinatesView = femaleCoordinatesView;
		femaleCoordinatesView = temp;

		ImageSelectionView tempSelectionView = bottomSelectionView;
		bottomSelectionView = topSelectionView;
		topSelectionView = tempSelectionView;

		// The params take the size of the view now in the bottom slot and are shared by both
		// containers.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(bottomSelectionView.frameBitmap.getWidth(), bottomSelectionView.frameBitmap.getHeight());
		bottomContainer.removeAllViews();
		topContainer.removeAllViews();

		bottomContainer.addView(bottomSelectionView, layoutparams);
		topContainer.addView(topSelectionView, layoutparams);

		bottomSelectionView.invalidate();
		topSelectionView.invalidate();
	}

	/**
	 * Reserves a unique picture*.jpg name in .temp under external storage, keeps its URI in
	 * cameraImageUri and asks the camera to write there. If the folder or file can't be made, it
	 * logs the error and starts nothing.
	 */
	void launchCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;

		try {
			File externalDir = Environment.getExternalStorageDirectory();
			File tempDir = new File(externalDir.getAbsolutePath() + "/.temp/");
			if (!tempDir.exists()) {
				tempDir.mkdir();
			}
			file = File.createTempFile("picture", ".jpg", tempDir);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "Can't create file to take picture!");
			return;
		}

		cameraImageUri = Uri.fromFile(file);
		// Only the reserved name and URI are kept; the empty temp file itself is removed before
		// the camera writes to that path.
		file.delete();

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(cameraIntent, PICK_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MainActivity.PICK_FROM_GALLERY:
			// Gallery results need both RESULT_OK and a data intent; a data intent with no URI
			// returns without touching the screen.
			if (resultCode == RESULT_OK && data != null) {
				Log.d("test", "image from gallery");
				Uri imageUri = data.getData();
				if (imageUri != null) {
					selectedBitmap = decodeScaledBitmap(imageUri);
				} else
					return;
			}

			break;
		case MainActivity.PICK_FROM_CAMERA:
			// A cancelled camera result skips decoding, and the final RESULT_OK check then leaves
			// the screen unchanged.
			if (resultCode == RESULT_OK) {
				Log.d("test", "imagechooser camera image url is null " + data);

				// Prefer the URI returned with the result, if any
				if (data != null && data.getData() != null) {
					// Overwrites the URI set in launchCamera. Without one, the camera has written
					// the file reserved there.
					cameraImageUri = data.getData();
				}
				if (cameraImageUri != null) {
					selectedBitmap = decodeScaledBitmap(cameraImageUri);
				} else
					return;

			}
			break;
		case MainActivity.PICK_FROM_SOCIAL: {
			if (resultCode == RESULT_OK && data != null) {
				Log.d("test", "image from gallery");
				Uri imageUri = data.getData();
				if (imageUri != null) {
					selectedBitmap = decodeScaledBitmap(imageUri);
				} else
					return;
			}

			break;
		}
		default:
			break;
		}

		// Runs for any request code with RESULT_OK unless a branch returned early or the picture
		// could not be read. If a gallery or social result had null data, selectedBitmap keeps
		// its previous value.
		if (resultCode == RESULT_OK && selectedBitmap != null) {

			coordinatesFrame.setVisibility(View.VISIBLE);
			upperLayout.setVisibility(View.GONE);
			// pickTarget 1 replaces the male view and any other value replaces the female one;
			// setView is emptied first so it only ever holds the newly added view.
			if (pickTarget == 1) {
				maleCoordinatesView = new CoordinatesView(this, selectedBitmap);
				if (setView.getChildCount() > 0)
					setView.removeAllViews();
				setView.addView(maleCoordinatesView);
			} else {
				femaleCoordinatesView = new CoordinatesView(this, selectedBitmap);
				if (setView.getChildCount() > 0)
					setView.removeAllViews();
				setView.addView(femaleCoordinatesView);

			}

		}

	}

	/**
	 * Scales the image so its longer side fits within displayWidth, for both orientations. A
	 * square image counts as landscape. Example with displayWidth 1080: a 3000x4000 image gets
	 * scale 0.27 and becomes 810x1080, and a 4000x3000 image becomes 1080x810. Images that already
	 * fit keep scale 1.0. Gives null for a picture that can't be read.
	 */
	private Bitmap decodeScaledBitmap(Uri imageUri) {

		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
		// outHeight without building a bitmap.
		bitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, bitmapOptions);
		int imageWidth = bitmapOptions.outWidth;
		int imageHeight = bitmapOptions.outHeight;

		try {
			// BitmapLoader reads the picture through a stream of its own.
			in.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		float scale = 1.0f;
		if (imageWidth < imageHeight) {
			// portrait
			if (imageHeight > displayWidth) {
				scale = (1.0f * displayWidth) / (1.0f * imageHeight);
				Log.d("test", " if width " + displayWidth + " imageHeight " + imageHeight + " scale " + scale);

			}
		} else {
			// landscape
			if (imageWidth > displayWidth) {
				scale = (1.0f * displayWidth) / (1.0f * imageWidth);
				Log.d("test", " else width " + displayWidth + " imageWidth " + imageWidth + " scale " + scale);
			}
		}
		// The target size is truncated to int; for example, displayWidth 720 and a 1200x900
		// picture give scale 0.6 and a size of 720x540.
		return BitmapLoader.loadScaledBitmap(this, imageUri, (int) (imageWidth * scale), (int) (imageHeight * scale));
	}

	@Override
	protected void onDestroy() {

		if (selectedBitmap != null) {
			selectedBitmap.recycle();
		}
		selectedBitmap = null;

		femaleCoordinatesView.recycle();
		maleCoordinatesView.recycle();

		bottomSelectionView.recycle();
		topSelectionView.recycle();

		super.onDestroy();
	}

}

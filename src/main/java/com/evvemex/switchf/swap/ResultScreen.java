/*
 * Result page that shows the finished picture from EditorState.resultBitmap. It lets the user save
 * that picture as a PNG on external storage, share it, rate the app or open a more-apps ad. The
 * file name is fixed once per screen, and the saved flag means save and share write it
 * successfully at most once; MediaScanListener then indexes the file. Each creation with a picture
 * increments a persistent resultcount. Back shows a loaded interstitial or else a MobileCore exit
 * ad before finishing.
 */
package com.evvemex.switchf.swap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.homesdk.interstitial.FullscreenAd;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResultScreen extends LibWrapper implements View.OnClickListener {
	
	/**
	 * Read from EditorState in onCreate; the screen finishes at once when it is null.
	 */
	Bitmap resultBitmap;
	ImageView resultImageView;
	/**
	 * A millisecond timestamp plus .png, set once in onCreate, so repeated save and share taps use
	 * the same file.
	 */
	String fileName;
	
	/**
	 * Becomes true after a successful write; save and share check it so the file is not written
	 * twice.
	 */
	boolean saved;
	/**
	 * The stored count of result screens, read back after this screen's own increment.
	 */
	int resultCount;
	boolean active = true;
	
	/* this is the folder where the photos will be stored, under the root of the SD card. */
	String saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.resultscreen);
		showIconAd();
		fullscreenAd = new FullscreenAd(this, MOBAD_PUBLISHER_ID, FullscreenAd.ADTYPE_MOREAPP);
		initMobileCore(MobileCore.AD_UNITS.INTERSTITIAL);
		this.adBanner = (AdView) this.findViewById(R.id.adViewbanner);
		if (adBanner != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adBanner.loadAd(adRequest);
		}
		loadInterstitialAd();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout headerLayout = (RelativeLayout) this.findViewById(R.id.header);

		// The header height is 0.073029 of the screen height; for example, 1920 pixels gives
		// (int)140.2, which is 140.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(width, (int) (0.073029f * height));
		headerLayout.setLayoutParams(headerParams);
		// Adds the app name as a subfolder with a trailing slash, so saveDirectory+fileName is the
		// full path used by saveBitmap, the share URI and MediaScanListener.
		saveDirectory += getResources().getString(R.string.app_name) + "/";

		fileName = System.currentTimeMillis() + ".png";

		resultImageView = (ImageView) findViewById(R.id.fatimage);
		this.resultBitmap = EditorState.resultBitmap;
		if (resultBitmap == null) {
			// finish does not stop onCreate, so the else branch is what keeps the rest from
			// running without a bitmap.
			finish();
		} else {
			Bitmap shownBitmap = Bitmap.createScaledBitmap(resultBitmap, resultBitmap.getWidth(), resultBitmap.getHeight(), true);

			resultImageView.setImageBitmap(shownBitmap);

			Button save = (Button) findViewById(R.id.save);
			Button share = (Button) findViewById(R.id.share);

			Button rateapp = (Button) findViewById(R.id.rate_app);
			Button moreapp = (Button) findViewById(R.id.moreapp);

			// The buttons are capped at 0.04647 of the screen height; for example, 1920 pixels
			// gives 89.
			save.setMaxHeight((int) ((height * 0.04647f)));
			share.setMaxHeight((int) ((height * 0.04647f)));

			share.setOnClickListener(this);
			save.setOnClickListener(this);
			rateapp.setOnClickListener(ResultScreen.this);
			moreapp.setOnClickListener(ResultScreen.this);

			SharedPreferences sharedPreferences = getSharedPreferences("rate", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// Reads, increments and commits synchronously, then reads the value back, so
			// resultCount includes this visit: the first ever result screen gives 1.
			editor.putInt("resultcount", sharedPreferences.getInt("resultcount", 0) + 1);
			editor.commit();

			this.resultCount = sharedPreferences.getInt("resultcount", 0);

			Log.d("check", "result count " + resultCount);

		}

	}

	/**
	 * Writes bm as a PNG to saveDirectory+fileName only when external storage is mounted, creating
	 * the folder if needed. It returns compress's result, or false after any exception, and false
	 * with a toast when storage is not mounted.
	 */
	private boolean saveBitmap(Bitmap bm) {

		boolean success = false;

		// use getExternalStorageState to determine if an SD card has been inserted into the phone
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){ 
			
			/* Determine if the save directory already exists. If not, we create it. */
			File dir = new File(saveDirectory);
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			// Try-with-resources closes the stream even when compress or flush throws; PNG is
			// lossless, so the quality of 100 has no effect.
			try (FileOutputStream fos = new FileOutputStream(saveDirectory+fileName)) {
				success = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			
			Toast.makeText(ResultScreen.this, "Please insert SD Card", Toast.LENGTH_LONG).show();
		}
		return success;
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			
			/* Only save the image if it isn't already saved. */
			if(!saved){
				saved = saveBitmap(resultBitmap);
			}
			
			/* If we've saved (or had already saved), let them know. */
			if (saved) {
				Toast.makeText(ResultScreen.this, "Image Saved to SD Card in " + getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
			} 			
			
			// A media scan is requested on every save tap, whether or not the write succeeded.
			new MediaScanListener(ResultScreen.this);
			break;
		case R.id.share:
			
			/* Again, if we haven't saved, go ahead and save. */
			if(!saved){
				saved = saveBitmap(resultBitmap);
			}
			
			/* If we can't save, notify the user. */
			if(!saved){
				Toast.makeText(ResultScreen.this, "Could not save to temporary location...\nPlease insert SD card", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// [Update gallery to make sure images show up]
			new MediaScanListener(ResultScreen.this);
			
			Intent share = new Intent(Intent.ACTION_SEND); 
			share.setType("image/*"); 
			// Points at the same file saveBitmap wrote, built from the folder and name separately.
			Uri imguri = Uri.fromFile(new File(saveDirectory, fileName));		
			share.putExtra(Intent.EXTRA_STREAM , imguri);
			share.putExtra(Intent.EXTRA_TEXT,"");
			startActivity(Intent.createChooser(share, "Choose")); 

			break;		
		
		case R.id.rate_app:
			// Opens the store listing for this app's own package name.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(browserIntent);

			break;

		case R.id.moreapp:
			// Falls back to a MobileCore interstitial when the fullscreen ad is missing or not
			// ready; that callback does nothing.
			if (fullscreenAd != null && fullscreenAd.isReady()) { // if the fullscreen ad is ready to show
				fullscreenAd.showInterstitialAd(); // show when clicked on more app
			}else{
				MobileCore.showInterstitial(this, new CallbackResponse() {

					@Override
					public void onConfirmation(CallbackResponse.TYPE type) {

					}
				});
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// A loaded interstitial is shown and the activity finishes at once; otherwise finishing
		// waits for MobileCore's exit-ad confirmation.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			finish();
		} else {
			MobileCore.showInterstitial(this, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT, new CallbackResponse() {

				@Override
				public final void onConfirmation(CallbackResponse.TYPE type) {
					ResultScreen.this.finish();
				}

			});
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Asks for a garbage collection after teardown; System.gc is only a hint to the runtime.
		System.gc();
	}

}

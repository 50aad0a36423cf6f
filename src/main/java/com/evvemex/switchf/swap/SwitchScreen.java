package com.evvemex.switchf.swap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Draws the top slot's face, an oval around the marker, over the bottom slot's picture. Both
 * pictures come from the main screen's editors, of one size with the face on the marker.
 */
public class SwitchScreen extends Activity {

	/**
	 * The picture EditorScreen opens on; Edit sets it to a mutable copy of the result.
	 */
	static Bitmap editorSource;

	Bitmap switchedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.switchscreen);

		Marker marker = MainActivity.maleCoordinatesView.marker;
		switchedBitmap = MainActivity.maleCoordinatesView.getImage().copy(Bitmap.Config.ARGB_8888, true);
		// The oval is as wide as the marker and a third taller, centred on it.
		float halfWidth = marker.bitmap.getWidth() * 0.5f;
		Path face = new Path();
		face.addOval(new RectF(marker.getCenterX() - halfWidth, marker.centerY - halfWidth * 1.33f,
				marker.getCenterX() + halfWidth, marker.centerY + halfWidth * 1.33f), Path.Direction.CW);
		Canvas canvas = new Canvas(switchedBitmap);
		canvas.clipPath(face);
		canvas.drawBitmap(MainActivity.femaleCoordinatesView.getImage(), 0, 0, null);

		((ImageView) findViewById(R.id.switched_image)).setImageBitmap(switchedBitmap);
		findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				editorSource = switchedBitmap.copy(Bitmap.Config.ARGB_8888, true);
				startActivity(new Intent(SwitchScreen.this, EditorScreen.class));
			}
		});
	}
}

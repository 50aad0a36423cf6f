package com.evvemex.switchf.swap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The eye marker that CoordinatesView draws in the middle of its area. The art holds two eye rings
 * 223 px apart, so scaling it by markerSize puts them viewWidth*0.33 apart.
 */
final class Marker {

	Bitmap bitmap;
	int areaWidth, areaHeight;
	float centerY;
	/**
	 * Left edge of the marker as onDraw places it.
	 */
	float pointX;

	Marker(Context context, float markerSize, int areaWidth, int areaHeight) {
		Bitmap art = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker);
		bitmap = Bitmap.createScaledBitmap(art, (int) (art.getWidth() * markerSize), (int) (art.getHeight() * markerSize), true);
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		centerY = areaHeight * 0.5f;
		pointX = getCenterX() - bitmap.getWidth() * 0.5f;
	}

	float getCenterX() {
		return areaWidth * 0.5f;
	}
}

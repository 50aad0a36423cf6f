package com.evvemex.switchf.swap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class BitmapLoader {

	/**
	 * Reads the picture at the Uri through the content resolver and returns it at width x height,
	 * or null if it can't be read.
	 */
	static Bitmap loadScaledBitmap(Context context, Uri imageUri, int width, int height) {
		InputStream in;
		try {
			in = context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

package com.evvemex.switchf.swap;

import android.content.Intent;

final class SocialShare {

	/**
	 * Asks another app for a picture; MainActivity handles the result like a gallery result.
	 */
	static void openPicker(MainActivity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, MainActivity.PICK_FROM_SOCIAL);
	}
}

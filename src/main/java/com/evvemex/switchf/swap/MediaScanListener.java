/*
 * Asks the media scanner to index the PNG that ResultScreen saved. The constructor connects, the
 * connected callback scans saveDirectory plus fileName, and the connection is closed when the scan
 * completes.
 */
package com.evvemex.switchf.swap;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {

	final ResultScreen resultScreen;
	MediaScannerConnection mScan;
	
	
	MediaScanListener(final ResultScreen screen){
		resultScreen = screen;
		this.mScan=new MediaScannerConnection(screen.getApplicationContext(), this);
		this.mScan.connect();
		
	}

	@Override
	public void onMediaScannerConnected() {
		mScan.scanFile(resultScreen.saveDirectory+resultScreen.fileName, "image/png");
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScan.disconnect();
	}

}

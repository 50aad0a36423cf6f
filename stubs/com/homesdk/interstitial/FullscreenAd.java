// Stand-in for the fullscreen ad SDK (an ad service, not rebuilt here): it never has an ad ready.
package com.homesdk.interstitial;

import android.app.Activity;

public final class FullscreenAd {

	public static final int ADTYPE_MOREAPP = 1;

	public FullscreenAd(Activity activity, String publisherId, int adType) {
	}

	public boolean isReady() {
		return false;
	}

	public void showInterstitialAd() {
	}
}

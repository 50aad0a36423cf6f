// Stand-in for the ad SDK's AdListener (an ad service, not rebuilt here): the callbacks the app
// overrides, each empty so that the app can call them through super.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}

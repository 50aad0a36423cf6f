/*
 * Handles load events of a LibWrapper activity's interstitial ad. Once the ad has loaded, it is
 * shown at once. When loading fails or the ad opens, MobileCore is asked for its own app-start
 * interstitial in the same activity.
 */
package com.evvemex.switchf.swap;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.ironsource.mobilcore.MobileCore;

final class AdLoadListener extends AdListener {
	
	/**
	 * The activity whose interstitialAd fired these callbacks; it is also the context MobileCore
	 * shows into.
	 */
	final LibWrapper activity;
		
	AdLoadListener(final LibWrapper mainActivity) {
		super();
		activity = mainActivity;
	}

	@Override
	public final void onAdLoaded() {
		super.onAdLoaded();
		if (activity.interstitialAd.isLoaded()) {
			Log.d("test", "setAdmobInterstitialListenerWithDefaultAd show");
			activity.interstitialAd.show();
		}
	}

	@Override
	public final void onAdFailedToLoad(final int errorCode) {
		super.onAdFailedToLoad(errorCode);
		MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
	}

	@Override
	public final void onAdOpened() {
		super.onAdOpened();
		MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
	}
}

// Stand-in for the MobileCore ad SDK (an ad service, not rebuilt here): it has no ad to show, so
// showInterstitial confirms at once to a non-null callback.
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START, APP_EXIT
	}

	public static void init(Activity activity, String publisherId, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
		showInterstitial(activity, callback);
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.NO_AD_SHOWN);
		}
	}
}

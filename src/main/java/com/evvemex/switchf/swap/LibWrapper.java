/*
 * Base activity for MainActivity and ResultScreen that holds the shared ad fields and helpers: an
 * icon ad bound to the layout's iconad image view, an interstitial that is created and loaded on
 * demand, and MobileCore setup for given ad units.
 */
package com.evvemex.switchf.swap;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.homesdk.iconad.IconAd;
import com.homesdk.interstitial.FullscreenAd;
import com.ironsource.mobilcore.MobileCore;

public class LibWrapper extends FragmentActivity {

	public static final String MOBILECORE_PUBLISHER_ID = "YOUR_MOBILECORE_PUBLISHER_ID";
	public static final String MOBAD_PUBLISHER_ID = "YOUR_MOBAD_PUBLISHER_ID";
	AdView adBanner;
	InterstitialAd interstitialAd;
	FullscreenAd fullscreenAd;

	final void showIconAd() {
		// Looks up R.id.iconad, so it needs the content view set first; both subclasses call it
		// after setContentView.
		new IconAd(this, LibWrapper.MOBAD_PUBLISHER_ID, (ImageView) findViewById(R.id.iconad));
	}

	final void loadInterstitialAd() {
		Log.d("test", "loadAdmobInterstitial()");
		// Each call replaces interstitialAd with a new, unloaded instance, so a listener must be
		// attached after this call, as MainActivity does.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}

	final void initMobileCore(MobileCore.AD_UNITS adUnits) {
		MobileCore.init(this, LibWrapper.MOBILECORE_PUBLISHER_ID, MobileCore.LOG_TYPE.PRODUCTION, adUnits);
	}
}

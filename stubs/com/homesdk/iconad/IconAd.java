// Stand-in for the icon ad SDK (an ad service, not rebuilt here): it leaves the given view empty.
package com.homesdk.iconad;

import android.app.Activity;
import android.widget.ImageView;

public final class IconAd {

	public IconAd(Activity activity, String publisherId, ImageView iconView) {
	}
}

// Stand-in for the ad SDK's AdRequest (an ad service, not rebuilt here): a request that carries
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	/**
	 * Error code handed to AdListener.onAdFailedToLoad when there is no ad to show.
	 */
	public static final int ERROR_CODE_NO_FILL = 3;

	AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

// Stand-in for the MobileCore ad SDK's callback (an ad service, not rebuilt here).
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE {
		NO_AD_SHOWN
	}

	void onConfirmation(TYPE type);
}

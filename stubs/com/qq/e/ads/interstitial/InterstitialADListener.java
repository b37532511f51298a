// Stand-in for the GDT ad SDK's interstitial listener.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {
	void onADReceive();

	void onNoAD(AdError error);

	void onADOpened();

	void onADExposure();

	void onADClosed();

	void onADLeftApplication();

	void onADClicked();
}

// Stand-in for the Pangle ad SDK's splash ad type; the stand-in loader never hands one out.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

	interface AdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onAdSkip();

		void onAdTimeOver();
	}

	View getSplashView();

	int getInteractionType();

	void setSplashInteractionListener(AdInteractionListener listener);

	void setDownloadListener(TTAppDownloadListener listener);
}

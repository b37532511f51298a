// Stand-in for the Pangle ad SDK's full-screen video ad; the stand-in loader never hands one out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

	interface FullScreenVideoAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onSkippedVideo();
	}

	void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

	void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene);
}

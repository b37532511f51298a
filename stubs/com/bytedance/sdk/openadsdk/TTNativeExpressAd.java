// Stand-in for the Pangle ad SDK's express (banner / interstitial) ad; the stand-in loader never
// hands one out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {

	interface ExpressAdInteractionListener {
		void onAdClicked(View view, int type);

		void onAdShow(View view, int type);

		void onRenderFail(View view, String msg, int code);

		void onRenderSuccess(View view, float width, float height);
	}

	void setExpressInteractionListener(ExpressAdInteractionListener listener);

	void render();

	void showInteractionExpressAd(Activity activity);

	void destroy();
}

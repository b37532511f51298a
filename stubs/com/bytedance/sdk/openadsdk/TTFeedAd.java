// Stand-in for the Pangle ad SDK's feed ad type; the stand-in loader never hands one out.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}

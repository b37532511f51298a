// Stand-in for the Pangle ad SDK's ad picture.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
	String getImageUrl();
}

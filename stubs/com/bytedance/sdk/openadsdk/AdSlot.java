// Stand-in for the Pangle ad SDK's AdSlot: it only carries the request's parameters.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

	String codeId;
	boolean supportDeepLink;
	int imageWidth;
	int imageHeight;
	float expressWidth;
	float expressHeight;
	int orientation;
	int adCount = 1;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			slot.supportDeepLink = support;
			return this;
		}

		public Builder setImageAcceptedSize(int width, int height) {
			slot.imageWidth = width;
			slot.imageHeight = height;
			return this;
		}

		public Builder setExpressViewAcceptedSize(float width, float height) {
			slot.expressWidth = width;
			slot.expressHeight = height;
			return this;
		}

		public Builder setOrientation(int orientation) {
			slot.orientation = orientation;
			return this;
		}

		public Builder setAdCount(int count) {
			slot.adCount = count;
			return this;
		}

		public AdSlot build() {
			return slot;
		}
	}
}

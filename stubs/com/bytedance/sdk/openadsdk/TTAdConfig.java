// Stand-in for the Pangle ad SDK's init configuration.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

	String appId;

	public static class Builder {
		private final TTAdConfig config = new TTAdConfig();

		public Builder appId(String appId) {
			config.appId = appId;
			return this;
		}

		public Builder appName(String appName) {
			return this;
		}

		public TTAdConfig build() {
			return config;
		}
	}
}

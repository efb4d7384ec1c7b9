// Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk), which no registry serves:
// the set-up handed to TTAdSdk.init, which reads none of its values offline.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}

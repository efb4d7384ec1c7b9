// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no registry serves: the set-up
// handed to KsAdSDK.init, which reads none of its values offline.
package com.kwad.sdk.api;

public final class SdkConfig {
    private SdkConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}

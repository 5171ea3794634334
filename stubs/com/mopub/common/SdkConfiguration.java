/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; no ad is ever loaded or shown. */
package com.mopub.common;

import java.util.Map;

public class SdkConfiguration {

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withAdditionalNetwork(String adapterClassName) {
            return this;
        }

        public Builder withMediatedNetworkConfiguration(String adapterClassName, Map<String, String> configuration) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}

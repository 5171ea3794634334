/* Stand-in for the Fyber (Inneractive) ads SDK (not on this host): it keeps what the app hands it; no ad is ever shown. */
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    /** Null until the app grants or withholds consent. */
    public static Boolean gdprConsent;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    /**
     * Ignored here, unlike the SDK, which sets its log level.
     */
    public static void setLogLevel(int level) {
    }
}

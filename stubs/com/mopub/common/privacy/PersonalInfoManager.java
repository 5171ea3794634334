/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; no ad is ever loaded or shown. */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    /** The user has not decided until the app grants consent. */
    public boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }
}

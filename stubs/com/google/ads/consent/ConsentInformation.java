/* Stand-in for Google's consent SDK (its server is not here): it keeps the status the app sets; null means the user has not decided. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    public ConsentStatus consentStatus;

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    /**
     * Kept only in memory here; the SDK also stores the status on the device.
     */
    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}

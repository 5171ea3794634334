/* Stand-in for Google's consent SDK (its server is not here). */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED
}

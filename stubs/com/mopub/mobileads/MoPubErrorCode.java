/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; no ad is ever loaded or shown. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}

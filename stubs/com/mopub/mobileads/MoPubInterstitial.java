/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; an interstitial is a blank ad that loads and shows at once. */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** A blank ad loads at once (there is no ad server). */
    public void load() {
        if (listener != null) listener.onInterstitialLoaded(this);
    }

    /** Reports the blank ad shown. */
    public boolean show() {
        if (listener != null) listener.onInterstitialShown(this);
        return true;
    }
}

/*
 * Holds a MoPub interstitial, its callback and the event listener to notify; only the listener is
 * set when constructed.
 */
package app.ads;

import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAd implements AdController.ControllerListener {

    public final static String logTag = "t";

    public AdEventListener eventListener;

    public MoPubInterstitial interstitial;
    public InterstitialCallback callback;

    public InterstitialAd(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

}

/*
 * showInterstitial builds an InterstitialAd tied to this controller and gives it the caller's
 * callback. It then attaches a MoPub interstitial for AdConfig.interstitialId, which must be set
 * beforehand, and starts loading. onInterstitialShown only writes a debug log line.
 */
package app.ads;

import android.app.Activity;

import com.mopub.mobileads.MoPubInterstitial;

public class AdController implements AdEventListener {

    public final static String logTag = "s";

    public static AdController instance;

    public interface ControllerListener {
    }

    public void showInterstitial(Activity activity, InterstitialCallback callback) {
        InterstitialAd ad = new InterstitialAd(this);
        ad.callback = callback;
        ad.interstitial = new MoPubInterstitial(activity, AdConfig.interstitialId);
        ad.interstitial.setInterstitialAdListener(new InterstitialListener(ad, activity));
        // Loading starts last, after the listener is attached, so the listener hears every load
        // event.
        ad.interstitial.load();
    }

    public void onInterstitialShown(Activity activity) {
        DebugLog.log(logTag, "onInterstitialShown");
    }
}

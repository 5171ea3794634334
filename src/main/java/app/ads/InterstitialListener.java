/*
 * Receives MoPub interstitial events for one InterstitialAd and the activity it belongs to, and
 * passes them on to that ad's callback, its AdController and Firebase analytics. A loaded ad is
 * shown straight away, subject to the consent flags, and a failure records whether the device had
 * a connection.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import app.analytics.Analytics;

public class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    public final InterstitialAd ad;
    public final Activity activity;

    public InterstitialListener(final InterstitialAd interstitial, final Activity activity) {
        this.ad = interstitial;
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        DebugLog.info(InterstitialAd.logTag, "ad loaded");

        final ConsentState consentState = ConsentState.getInstance();
        // The ad is shown only while ConsentState has neither consentGiven nor consentDenied set;
        // with either flag set, the loaded ad is left unshown and no further callback is made
        // here.
        boolean showAd = !consentState.consentGiven && !consentState.consentDenied;

        if (showAd) {
            this.ad.interstitial.show();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        DebugLog.info(InterstitialAd.logTag, "ad not available [" + errorCode.toString() + "]");

        if (this.ad.eventListener != null) {
            DebugLog.log(AdController.logTag, "onInterstitialFailed");
        }
        if (this.ad.callback != null)
            this.ad.callback.onAdFailed(this.activity, this.ad);


        Bundle params = new Bundle();
        // is_online is false only for NO_CONNECTION; every other error code logs true.
        params.putBoolean("is_online", errorCode != MoPubErrorCode.NO_CONNECTION);
        Analytics.logFirebaseEventWithBundle("Ads_Interstitial_Failed", params);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        DebugLog.info(InterstitialAd.logTag, "ad displayed");
        // The controller notification, the impression event and onAdShown all depend on
        // eventListener being set, and it must be an AdController or the cast fails.
        if (this.ad.eventListener != null) {
            AdController controller = (AdController) this.ad.eventListener;
            controller.onInterstitialShown(this.activity);
            Bundle params = new Bundle();
            params.putString("provider", "mopub");
            Analytics.logFirebaseEventWithBundle("Ads_Interstitial_Impressed", params);
            if (this.ad.callback != null)
                this.ad.callback.onAdShown(this.activity);
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if (!DebugLog.isReleaseBuild) {
            Log.v(InterstitialAd.logTag, "OnAdOpened()");
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        DebugLog.info(InterstitialAd.logTag, "ad closed");
        if (this.ad.callback != null)
            this.ad.callback.onAdDismissed(this.activity);
    }
}

/*
 * Static code that links purchases, remote config and the ad stack. onAdsRemovedPurchased marks
 * ads as removed, records the purchase in the shared ConsentState, switches third-party consent
 * off, then tells each consent listener and finally the home screen. loadRemoteConfig copies the
 * ad unit ids and the interstitial backoff from remote config into AdConfig, and sets the
 * OguryManager key from config or, failing that, from manifest metadata. The deep-link and
 * lifecycle hooks only set flags on ConsentState.
 */
package uk.co.teldera.isubway.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.ads.AdConfig;
import app.ads.AdController;
import app.ads.ConsentState;
import app.ads.DebugLog;
import lib.mobile.ads.OguryManager;
import lib.mobile.ads.ThirdPartyManager;
import app.config.AppPreferences;

import app.network.servertest.AppLog;

import uk.co.teldera.isubway.ui.HomeActivity;

public class AdvertManager {
    public static final String TAG = AdvertManager.class.getSimpleName();

    public static AdvertManager instance;
    public static AdvertListener advertListener;

    /**
     * When set, it must be a HomeActivity, because onAdsRemovedPurchased casts it to one.
     */
    public static HomeNavigator homeNavigator;

    public interface HomeNavigator {
    }

    public static boolean adsSuppressed;
    public static boolean adsRemoved;

    public interface AdvertListener {

    }

    /**
     * Creates the shared AdController on first use by writing its static instance field directly.
     */
    public static AdController getAdManager() {
        if (AdController.instance == null) {
            AdController.instance = new AdController();
        }

        return AdController.instance;
    }

    public static void onAdsRemovedPurchased(Context applicationContext) {
        AppLog.log(TAG, "removeAdsPurchased");

        // Consent state and third-party settings are changed before listeners are called, so each
        // listener reads the new state.
        adsRemoved = true;

        ConsentState consentState = ConsentState.getInstance();
        DebugLog.log(ConsentState.TAG, "setAdvertisingInAppPurchaseState data[A6h5J8ucr6]");
        consentState.adsPurchased = true;
        DebugLog.log(ThirdPartyManager.TAG, "disableThirdParties");
        ThirdPartyManager.applyConsent(applicationContext, 2);
        ThirdPartyManager.setConsentLevel(0);
        DebugLog.log(ConsentState.TAG, "notifyListenersOfStateChange");
        // Null entries in the listener list are skipped.
        for (ConsentState.StateListener listener : consentState.listeners) {
            if (listener != null) {
                listener.onStateChanged();
            }
        }

        if (homeNavigator != null) {
            ((HomeActivity) homeNavigator).onAdsRemoved();
        }
    }

    public static void loadRemoteConfig(Context applicationContext) {
        // The config value is a long narrowed to int, so a value above Integer.MAX_VALUE, such as
        // 3000000000, wraps to -1294967296.
        AdConfig.interstitialBackoffSeconds = (int) AppPreferences.getInstance().config.getLong("ad_interstitial_backoff_seconds");
        AdConfig.bannerId = AppPreferences.getInstance().config.getString("ad_mopub_banner_id");
        AdConfig.interstitialId = AppPreferences.getInstance().config.getString("ad_mopub_interstitial_id");
        AdConfig.fyberAppId = AppPreferences.getInstance().config.getString("ad_fyber_key");

        // Get Ogury Key
        String oguryKey = String.valueOf(AppPreferences.getInstance().config.getLong("ad_ogury_key"));
        AppLog.log(TAG, "RemoteConfig ogury key = " + oguryKey);

        if (oguryKey != null && oguryKey.length() > 0) {
            OguryManager.setKey(oguryKey);
        } else {
            try {
                // Reads presage_key from the application's manifest metadata. Any failure,
                // including missing metadata, is printed and leaves the key unset.
                ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                oguryKey = bundle.getString("presage_key");
                AppLog.log(TAG, "meta ogury key = " + oguryKey);

                if (oguryKey != null) {
                    OguryManager.setKey(oguryKey);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Only sets a flag on ConsentState.
     */
    public static void onAppOpenedFromDeepLink() {
        ConsentState consentState = ConsentState.getInstance();
        DebugLog.log(ConsentState.TAG, "onAppOpenedFromDeepLink");
        consentState.openedFromDeepLink = true;
    }

    /**
     * Tracks whether the app is in the foreground: pause sets inBackground and resume clears it.
     * As an inner class, it needs an AdvertManager instance to be created.
     */
    public class LifecycleObserver implements androidx.lifecycle.LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
            ConsentState consentState = ConsentState.getInstance();
            DebugLog.log(ConsentState.TAG, "onAppInBackground");
            consentState.inBackground = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            ConsentState consentState = ConsentState.getInstance();
            DebugLog.log(ConsentState.TAG, "onAppInForeground");
            consentState.inBackground = false;
        }
    }
}

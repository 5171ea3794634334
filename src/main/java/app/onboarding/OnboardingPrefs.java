/*
 * Decides whether onboarding must be shown and finishes it, keeping its state in static fields and
 * a private preferences file. checkSeenOnboarding loads the saved flags, using hasSubscription,
 * which PurchaseUpdateListener sets from billing. completeOnboarding calls markOnboardingSeen,
 * which grants ad consent, records the visit and clears consentGiven, then reports a paid state to
 * analytics. consentGiven links these steps: it marks a former subscriber who must see onboarding
 * again and forces consent to be granted anew.
 */
package app.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import androidx.annotation.NonNull;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;

import app.ads.AdConfig;
import app.ads.AdsManager;
import app.ads.ConsentManager;
import app.ads.DebugLog;
import app.billing2.BillingCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.AdvertManager;

public class OnboardingPrefs {

    public static OnboardingPrefs instance;
    public static BillingHandler.PurchaseListener listener;
    public static boolean purchaseChecked = false;
    public static boolean dismissed = false;
    /**
     * One-shot flag for a former subscriber being shown onboarding again; markOnboardingSeen uses
     * it to force consent and then clears it.
     */
    public static boolean consentGiven = false;
    /**
     * Set from the billing handler in PurchaseUpdateListener; checkSeenOnboarding reads it, so it
     * must be current before that call.
     */
    public static boolean hasSubscription = false;
    public static boolean seenAsSubscriber = false;
    public static boolean seenWithGdpr = false;

    public static OnboardingPrefs getInstance() {
        if(instance == null) {
            instance = new OnboardingPrefs();
        }
        return instance;
    }

    public static String getPrefsPath() {
        return SubwayApplication.getAppContext().getString(R.string.onboarding_prefs_path);
    }

    /**
     * Returns true only when onboarding can be skipped, and loads the saved flags into the static
     * fields as a side effect. Example: saved seen_with_gdpr true and seen_as_sub true while
     * hasSubscription is false sets consentGiven to true and returns false, so onboarding shows
     * again.
     */
    public static boolean checkSeenOnboarding(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsPath(), Context.MODE_PRIVATE);
        seenAsSubscriber = prefs.getBoolean("seen_as_sub", false);
        seenWithGdpr = prefs.getBoolean("seen_with_gdpr_barcelona", false);
        if (!seenWithGdpr) {
            return false;
        }

        if (!hasSubscription && seenAsSubscriber) {
            consentGiven = true;
            return false;
        }

        return true;
    }

    public static void markOnboardingSeen(Context context, boolean isSubscriber) {
        // Without a context nothing is granted or saved, and consentGiven stays set.
        if(context == null) {
            return;
        }

        if(!isSubscriber) {
            // Consent is granted when none is stored yet, or again when consentGiven marks a
            // returning former subscriber.
            if (!ConsentManager.getInstance().hasConsent(context) || consentGiven) {
                ConsentManager consentManager = ConsentManager.getInstance();
                DebugLog.log(ConsentManager.TAG, "grantConsent");
                consentManager.grantConsent(context, consentGiven);
                DebugLog.log(ConsentManager.TAG, "grantConsentInSdks");
                PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                if (personalInfoManager != null) {
                    personalInfoManager.grantConsent();
                } else {
                    // With no personal info manager available, the ad SDK is initialised with the
                    // default config instead of being told about consent.
                    AdsManager.initMopub(context, AdConfig.DEFAULT);
                }
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                InneractiveAdManager.setGdprConsent(true);
                for (ConsentManager.ConsentListener consentListener : consentManager.listeners) {
                    if (consentListener != null) {
                        try {
                            consentListener.onConsentGranted();
                        } catch (Exception e) {
                            // a failing listener must not stop the others
                        }
                    }
                }
            }
        } else {
            // Subscribers only record consent in ConsentManager; the ad SDKs and the consent
            // listeners are not notified.
            ConsentManager.getInstance().grantConsent(context, consentGiven);
        }
        AdvertManager.onAppOpenedFromDeepLink();

        // Written through the application context, so the passed context serves only the consent
        // calls; apply saves in the background.
        SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences(getPrefsPath(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(SubwayApplication.getAppContext().getString(R.string.onboarding_prefs_key), true);
        ed.putBoolean("seen_with_gdpr_barcelona", true);
        ed.putLong("date", System.currentTimeMillis());
        ed.putString("versionName", "3.1.6");
        ed.putInt("versionNo", 54);
        ed.putBoolean("seen_as_sub", isSubscriber);
        if (isSubscriber) {
            ed.putBoolean("has_been_sub", true);
        }
        ed.apply();
        // Cleared after saving so the forced re-consent covers this one completion only.
        if (consentGiven) {
            consentGiven = false;
        }
    }

    public static void completeOnboarding(@NonNull Context context, boolean isSubscriber) {
        OnboardingPrefs.markOnboardingSeen(context, isSubscriber);
        BillingHandler handler = BillingHandler.getInstance();
        WelcomeAnalytics welcomeAnalytics = WelcomeAnalytics.INSTANCE;
        // handler.purchases must be non-null here, since the loop iterates it directly.
        List<Purchase> purchases = handler.purchases;
        ArrayList<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            skus.add(purchase.getSku());
        }
        // With owned SKUs the paid state is reported after looking them up, otherwise it is "ads"
        if (skus.size() > 0) {
            handler.getAvailableSubscriptions(new BillingCallbackAdapter(handler, welcomeAnalytics), skus);
        } else {
            welcomeAnalytics.logWelcomeCompleted("ads");
        }
    }

    public interface OnboardingCallback {
    }
}

/*
 * Decides whether ads appear, answering through the shared static instance for callers that hold a
 * ShowAdsCondition.
 */
package app.ui.screens;

import app.ads.conditions.ShowAdsCondition;
import app.onboarding.OnboardingPrefs;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class AdsVisibilityCheck implements ShowAdsCondition {

    @Override
    public final boolean shouldShowAds() {
        boolean running = HomeActivity.screenTracking;
        // The onboarding flag is checked first, so billing is never queried once it is set.
        if (OnboardingPrefs.purchaseChecked) {
            return false;
        }
        return !BillingHandler.getInstance().hasPurchases();
    }

    public static final AdsVisibilityCheck instance = new AdsVisibilityCheck();
}

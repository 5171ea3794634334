/*
 * Billing listener that refreshes the subscription flag on each purchase update, then tells the
 * onboarding callback to show or complete onboarding; all other billing events are ignored.
 */
package app.onboarding;

import com.android.billingclient.api.Purchase;

import java.util.List;

import uk.co.teldera.isubway.iap.BillingHandler;

public class PurchaseUpdateListener implements BillingHandler.PurchaseListener {
    /**
     * Must be an OnboardingCallbackHandler, because onPurchasesUpdated casts it in every branch.
     */
    public final OnboardingPrefs.OnboardingCallback callback;

    public PurchaseUpdateListener(OnboardingPrefs onboardingPrefs, OnboardingPrefs.OnboardingCallback onboardingCallback) {
        this.callback = onboardingCallback;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> list) {
        // Uses seenWithGdpr and seenAsSubscriber as last loaded by checkSeenOnboarding, and
        // applies the same rules to the fresh subscription state.
        OnboardingPrefs.hasSubscription = BillingHandler.getInstance().hasPurchases();
        if (OnboardingPrefs.purchaseChecked) {
            ((OnboardingCallbackHandler) this.callback).onComplete();
        } else if (!OnboardingPrefs.seenWithGdpr) {
            ((OnboardingCallbackHandler) this.callback).onShow();
        } else if (OnboardingPrefs.hasSubscription || !OnboardingPrefs.seenAsSubscriber) {
            ((OnboardingCallbackHandler) this.callback).onComplete();
        } else {
            // Seen as subscriber before but no longer subscribed: ask for consent again
            OnboardingPrefs.consentGiven = true;
            ((OnboardingCallbackHandler) this.callback).onShow();
        }
    }

    @Override
    public void onSetupResult(boolean success) {
    }

    @Override
    public void onConsumeResult(boolean success) {
    }

    @Override
    public void onUserCancelled() {
    }

    @Override
    public void onPurchaseError(int errorCode) {
    }
}

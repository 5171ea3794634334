/*
 * Turns a subscription details query into a welcome-completed analytics event: the plan code of
 * the first returned SKU is logged, while an empty list or an error logs "ads". The callback is
 * cast to WelcomeAnalytics on every path, so it must be one.
 */
package app.billing2;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import app.onboarding.WelcomeAnalytics;

import uk.co.teldera.isubway.iap.BillingHandler;

public class BillingCallbackAdapter implements BillingHandler.SubscriptionQueryListener {

    public final BillingHandler handler;
    public final BillingHandler.BillingStateListener callback;

    public BillingCallbackAdapter(BillingHandler handler, BillingHandler.BillingStateListener callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        // Only the first SKU counts; with two returned, the second is ignored.
        if (skuDetails.size() > 0) {
            SkuDetails details = skuDetails.get(0);
            String planCode = handler.getPlanCode(details);
            ((WelcomeAnalytics) callback).logWelcomeCompleted(planCode);
        } else {
            ((WelcomeAnalytics) callback).logWelcomeCompleted("ads");
        }
    }

    @Override
    public void onError() {
        ((WelcomeAnalytics) callback).logWelcomeCompleted("ads");
    }
}

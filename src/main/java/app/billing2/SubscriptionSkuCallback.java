/*
 * Handles the subscription details response and decides whether a second query for in-app products
 * must run before the listener hears back. On OK it logs each subscription detail. If fewer
 * details came back than there are in-app SKUs, it starts an "inapp" query whose callback merges
 * both lists; otherwise it hands the subscription list straight to the listener. Any other
 * response code goes to the listener's onError.
 */
package app.billing2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.network.servertest.AppLog;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class SubscriptionSkuCallback implements SkuDetailsResponseListener {

    public final BillingHandler handler;
    /**
     * This is the SKU list sent with the follow-up "inapp" query. Here only its size is compared
     * with the subscription result.
     */
    public final ArrayList inAppSkus;
    /**
     * The listener is kept strongly so a new weak reference can be made from it for the follow-up
     * query. listenerRef is used for direct replies.
     */
    public final BillingHandler.SubscriptionQueryListener listener;
    public final WeakReference listenerRef;

    public SubscriptionSkuCallback(BillingHandler handler, ArrayList inAppSkus, BillingHandler.SubscriptionQueryListener listener, WeakReference listenerRef) {
        this.handler = handler;
        this.inAppSkus = inAppSkus;
        this.listener = listener;
        this.listenerRef = listenerRef;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppLog.debug(BillingHandler.TAG, "getListOfAvailableSubscriptions onSkuDetailsResponse OK");
            Iterator iterator = skuDetailsList.iterator();

            SkuDetails details;
            while (iterator.hasNext()) {
                details = (SkuDetails) iterator.next();
                AppLog.debug(BillingHandler.TAG, new StringBuilder("subs details [").append(details.getSku()).append("] [").append(details.getTitle()).append("]").toString());
            }
            // Example: 4 in-app SKUs against 2 subscription details gives 4 > 2, so the in-app
            // query runs. With 0 in-app SKUs the condition is false and the list is delivered at
            // once.
            if (inAppSkus.size() > skuDetailsList.size()) {
                AppLog.debug(BillingHandler.TAG, "getListOfAvailableSubscriptions");

                WeakReference inAppListenerRef = new WeakReference<>(listener);
                // The subscription list goes along so SkuDetailsFetchCallback can append it to the
                // in-app result. The query itself runs through the handler's billingManager.
                handler.billingManager.querySkuDetailsAsync("inapp", inAppSkus, new SkuDetailsFetchCallback(inAppListenerRef, skuDetailsList));
            } else if (listenerRef.get() != null) {
                ((BillingHandler.SubscriptionQueryListener) listenerRef.get()).onSkuDetailsLoaded(skuDetailsList);
            }
        } else {
            AppLog.debug(BillingHandler.TAG, "getListOfAvailableSubscriptions onSkuDetailsResponse Failed");
            if (listenerRef.get() != null) {
                ((BillingHandler.SubscriptionQueryListener) listenerRef.get()).onError();
            }
        }

    }
}

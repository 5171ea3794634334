/*
 * Receives the in-app product details result, merges in the subscription details from the earlier
 * query, logs each entry and hands the combined list to a listener held only weakly. On a non-OK
 * response code it reports an error to that listener instead. SubscriptionSkuCallback creates it
 * as the second step of a two-stage query.
 */
package app.billing2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import app.network.servertest.AppLog;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class SkuDetailsFetchCallback implements SkuDetailsResponseListener {

    /**
     * The reference is weak, so a listener that has been collected is skipped. Each branch checks
     * get() for null before calling it.
     */
    public final WeakReference listenerRef;
    /**
     * These are the subscription details passed on from the first query. They are appended after
     * the in-app results.
     */
    public final List subscriptionDetails;

    public SkuDetailsFetchCallback(WeakReference listenerRef, List subscriptionDetails) {
        this.listenerRef = listenerRef;
        this.subscriptionDetails = subscriptionDetails;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppLog.debug(BillingHandler.TAG, "getListOfAvailableIaps onSkuDetailsResponse OK");
            if (listenerRef.get() != null) {
                // This appends into the list the billing library passed in, so the listener gets
                // the in-app entries first, then the subscription entries. For example, 2 in-app
                // plus 3 subscription details become one list of 5.
                skuDetailsList.addAll(subscriptionDetails);
                Iterator iterator = skuDetailsList.iterator();
                while (iterator.hasNext()) {
                    SkuDetails details = (SkuDetails) iterator.next();
                    AppLog.debug(BillingHandler.TAG, new StringBuilder("iaps details [").append(details.getSku()).append("] [").append(details.getTitle()).append("]").toString());
                }
                ((BillingHandler.SubscriptionQueryListener) listenerRef.get()).onSkuDetailsLoaded(skuDetailsList);
            }
        } else {
            AppLog.debug(BillingHandler.TAG, "getListOfAvailableIaps onSkuDetailsResponse Failed");
            if (listenerRef.get() != null) {
                ((BillingHandler.SubscriptionQueryListener) listenerRef.get()).onError();
            }
        }

    }
}

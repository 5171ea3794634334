/*
 * Picks the subscription product IDs to query and hands them to the billing handler. It reads the
 * remote subscription screen format and checks it through SubscriptionConfig. It then collects the
 * android_id of the left, center and right plans. If the config is empty, invalid or unparsable,
 * or yields no IDs, it falls back to the billing handler's own subscription list before querying
 * availability for the listener's fragment.
 */
package app.subscription;

import java.util.ArrayList;

import org.json.JSONObject;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import uk.co.teldera.isubway.iap.BillingHandler;

public final class SkuLoader implements Runnable {
    /**
     * Receiver of the result; when null, run only logs and queries nothing.
     */
    public final SubscriptionConfig.SkuListener listener;

    public SkuLoader(SubscriptionConfig.SkuListener skuListener) {
        this.listener = skuListener;
    }


    public final void run() {
        boolean remotesValid;
        ArrayList<String> list;
        SubscriptionConfig.SkuListener skuListener = this.listener;
        // Read once here and parsed below, while isValidConfiguration reads the preference again
        // on its own.
        String remoteConfigString = SubscriptionConfig.getRemoteConfigString();
        AppLog.log(SubscriptionConfig.TAG, "getSkus, remote config ready");
        AppLog.log(SubscriptionConfig.TAG, "getSkus, remote = [" + remoteConfigString + "]");
        if (remoteConfigString == null || remoteConfigString.length() <= 0) {
            AppLog.log(SubscriptionConfig.TAG, "getSkus, remote config had no info, skip to defaults");
            remotesValid = false;
        } else {
            try {
                // True when at least one of left, center or right carries an android_id. An
                // exception here is treated as invalid and reported to analytics, just like a
                // false result.
                if (SubscriptionConfig.isValidConfiguration()) {
                    AppLog.log(SubscriptionConfig.TAG, "getSkus remotes are valid");
                    remotesValid = true;
                } else {
                    AppLog.warn(SubscriptionConfig.TAG, "remote config parse issue, warn analytics");
                    Analytics.logFirebaseEvent("WARNING_remote_subscriptions_invalid");
                    remotesValid = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.warn(SubscriptionConfig.TAG, "remote config parse issue, warn analytics");
                Analytics.logFirebaseEvent("WARNING_remote_subscriptions_invalid");
                remotesValid = false;
            }
        }
        ArrayList<String> remoteSkus = new ArrayList<>();
        if (remotesValid) {
            AppLog.log(SubscriptionConfig.TAG, "getSkus valid remotes, open json");
            try {
                // IDs are added in left, center, right order, so
                // {"left":{"android_id":"a"},"right":{"android_id":"c"}} gives [a, c]. A slot key
                // whose value is not a JSON object makes getJSONObject throw, which drops to the
                // fallback.
                JSONObject root = new JSONObject(remoteConfigString);
                if (root.has("left")) {
                    JSONObject left = root.getJSONObject("left");
                    if (left.has("android_id")) {
                        remoteSkus.add(left.getString("android_id"));
                    }
                }
                if (root.has("center")) {
                    JSONObject center = root.getJSONObject("center");
                    if (center.has("android_id")) {
                        remoteSkus.add(center.getString("android_id"));
                    }
                }
                if (root.has("right")) {
                    JSONObject right = root.getJSONObject("right");
                    if (right.has("android_id")) {
                        remoteSkus.add(right.getString("android_id"));
                    }
                }
                // Guards against an empty list, so the billing query gets either remote IDs or the
                // defaults.
                if (remoteSkus.size() == 0) {
                    list = BillingHandler.getInstance().getSubscriptionSkus();
                } else {
                    list = remoteSkus;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.warn(SubscriptionConfig.TAG, "getSkus open json exception, fallback");
                list = BillingHandler.getInstance().getSubscriptionSkus();
            }
        } else {
            AppLog.warn(SubscriptionConfig.TAG, "getSkus invalid json, fallback");
            list = BillingHandler.getInstance().getSubscriptionSkus();
        }
        AppLog.log(SubscriptionConfig.TAG, "getSkus send skus");
        if (skuListener != null) {
            // The cast requires the listener to be an UpsellSkuListener, whose fragment is passed
            // with the chosen list to the availability query.
            UpsellView fragment = ((UpsellSkuListener) skuListener).fragment;
            AppLog.log(UpsellView.TAG, "queryInventory onSkusAvailable [" + list + "]");
            BillingHandler.getInstance().getAvailableSubscriptions(fragment, list);
        }
    }
}

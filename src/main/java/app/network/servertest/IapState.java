package app.network.servertest;

import app.analytics.Analytics;
import uk.co.teldera.isubway.iap.BillingHandler;

/**
 * The user's purchase state, as reported with analytics.
 */
public final class IapState {
    public static final String TAG = IapState.class.getSimpleName();

    public static IapState instance;

    public static IapState getInstance() {
        if (instance == null) {
            instance = new IapState();
        }
        return instance;
    }

    /** Reports whether the user owns any purchase ("paid") or not ("free"). */
    public void setIapStatus() {
        String status = BillingHandler.getInstance().hasPurchases() ? "paid" : "free";
        AppLog.log(TAG, "setIapStatus [" + status + "]");
        Analytics.setFirebaseUserProperty("iap_status", status);
    }
}

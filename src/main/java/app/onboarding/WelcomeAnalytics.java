/*
 * Shared reporter that logs a Welcome_Completed event whose paid_state parameter holds the given
 * string, such as "ads" when no purchases are owned.
 */
package app.onboarding;

import android.os.Bundle;

import app.analytics.Analytics;
import uk.co.teldera.isubway.iap.BillingHandler;

public final class WelcomeAnalytics implements BillingHandler.BillingStateListener {
    public static final WelcomeAnalytics INSTANCE = new WelcomeAnalytics();

    public final void logWelcomeCompleted(String paidState) {
        Bundle bundle = new Bundle();
        bundle.putString("paid_state", paidState);
        Analytics.logFirebaseEventWithBundle("Welcome_Completed", bundle);
    }
}

/*
 * Click handler that logs the terms event for either onboarding or the purchase screen, then opens
 * the subscription terms screen from the fragment.
 */
package app.subscription;

import android.content.Intent;
import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;

public final class TermsClickListener implements View.OnClickListener {

    public final SubscriptionDialogFragment fragment;

    public TermsClickListener(SubscriptionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // fromOnboarding is read at click time, so the event name follows the fragment's current
        // flag.
        if(fragment.fromOnboarding) {
            Analytics.logFirebaseEvent("Welcome_Privacy_Subscribe_Terms");
        } else {
            Analytics.logFirebaseEvent("Sub_PurchaseScreen_Terms");
        }

        fragment.startActivity(new Intent(fragment.getActivity(), SubscriptionTermsActivity.class));
    }
}

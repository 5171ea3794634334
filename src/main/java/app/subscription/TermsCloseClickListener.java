/*
 * Closes the subscription terms activity when the attached view is clicked, by finishing the
 * activity given at construction.
 */
package app.subscription;

import android.view.View;

import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;

public final class TermsCloseClickListener implements View.OnClickListener {
    public final SubscriptionTermsActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public TermsCloseClickListener(SubscriptionTermsActivity subscriptionTermsActivity) {
        this.activity = subscriptionTermsActivity;
    }

}

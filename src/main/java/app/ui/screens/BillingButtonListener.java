/*
 * Opens the subscriptions screen when clicked, passing the fragment's host activity to the shared
 * BillingHandler instance.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class BillingButtonListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public BillingButtonListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The activity is looked up at click time, not at construction, so the fragment's current
        // host is used.
        BillingHandler.getInstance().openSubscriptionsScreen(this.fragment.getActivity());
    }
}

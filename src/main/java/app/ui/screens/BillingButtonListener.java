package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class BillingButtonListener implements View.OnClickListener {
    public final MainFragment fragment;

    public BillingButtonListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        BillingHandler.getInstance().launchPurchaseFlow(this.fragment.getActivity());
    }
}

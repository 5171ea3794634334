/*
 * Opens the subscription dialog from the about screen. It asks the fragment's home activity to
 * show the fragment registered under the dialog's tag, with an empty argument bundle.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import app.subscription.SubscriptionDialogFragment;

public final class OpenSubscriptionClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public OpenSubscriptionClickListener(AboutFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.getHomeActivity().showFragment(SubscriptionDialogFragment.TAG, new Bundle(), null);
    }
}

package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import app.subscription.SubscriptionDialogFragment;

public final class NavigationClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public NavigationClickListener(AboutFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.getHomeActivity().showFragment(SubscriptionDialogFragment.TAG, new Bundle(), null);
    }
}

package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;

public final class NotificationClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public NotificationClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BaseFragment aboutFragment = this.fragment;
        AppLog.log("AboutFragment", "User clicked to show notification page \u2709\ufe0f");
        e.n.a.p transaction = aboutFragment.getHomeActivity().getSupportFragmentManager().b();
        String tag = NotificationFragment.TAG;
        Bundle bundle = f.b.b.a.a.T("notificationTitle", "Notification Title", "notificationLink",
                "https://www.metroapp.example");
        Fragment notificationFragment = new NotificationFragment();
        notificationFragment.setArguments(bundle);
        transaction.h(R.id.home_fragment_holder, notificationFragment, NotificationFragment.TAG, 1);
        transaction.d();
        aboutFragment.getHomeActivity().setSelectedItem(-1);
    }
}

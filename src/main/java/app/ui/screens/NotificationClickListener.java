/*
 * Opens a NotificationFragment in the home fragment holder, passing a sample title and link as its
 * arguments, then calls setSelectedItem(-1) on the home activity.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.network.servertest.AppLog;
import app.util.MessageBuilder;
import uk.co.teldera.barcelonametro.R;

public final class NotificationClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public NotificationClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppLog.log("AboutFragment", "User clicked to show notification page \u2709\ufe0f");
        FragmentTransaction transaction = fragment.getHomeActivity().getSupportFragmentManager().beginTransaction();
        // The notificationTitle and notificationLink keys set here become the new fragment's
        // arguments.
        Bundle bundle = MessageBuilder.bundleOf("notificationTitle", "Notification Title");
        bundle.putString("notificationLink", "https://www.metroapp.example");
        Fragment notificationFragment = new NotificationFragment();
        notificationFragment.setArguments(bundle);
        // add, not replace, stacks the new fragment over whatever the holder already shows; no
        // back-stack entry is recorded, so popping the back stack does not undo this add.
        transaction.add(R.id.home_fragment_holder, notificationFragment, NotificationFragment.TAG);
        transaction.commit();
        fragment.getHomeActivity().setSelectedItem(-1);
    }
}

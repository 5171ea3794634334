/*
 * Opens the notification settings screen on tap, passing the adapter's current notification
 * summary under the "set_alerts" key. Nothing happens while the adapter has no listener; a set
 * listener must be a LineStatusFragment, since the cast is needed to reach that fragment's adapter
 * and home activity.
 */
package app.linestatus;

import android.os.Bundle;
import android.view.View;

import app.util.MessageBuilder;
import app.ui.screens.LineStatusFragment;

public final class NotificationSettingsClickListener implements View.OnClickListener {
    public final LineStatusAdapter lineStatusAdapter;

    public NotificationSettingsClickListener(LineStatusAdapter lineStatusAdapter) {
        this.lineStatusAdapter = lineStatusAdapter;
    }

    @Override
    public final void onClick(View v) {
        LineStatusAdapter.Callback callback = lineStatusAdapter.listener;
        if (callback != null) {
            final LineStatusFragment fragment = (LineStatusFragment) callback;
            final Bundle settingsBundle = MessageBuilder.bundleOf("set_alerts", fragment.adapter.notificationSummary);
            fragment.getHomeActivity().showFragment("NotificationSettings", settingsBundle, null);
        }
    }
}

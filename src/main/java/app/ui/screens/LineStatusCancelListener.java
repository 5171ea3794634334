/*
 * Handles a cancel click on the line-status notification options by returning the host activity to
 * the line-status screen and logging a Firebase event.
 */
package app.ui.screens;

import android.view.View;

import app.analytics.Analytics;

public final class LineStatusCancelListener implements View.OnClickListener {
    public final NotificationSettingsFragment owner;

    public LineStatusCancelListener(NotificationSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Navigation is requested before the event is logged.
        this.owner.getHomeActivity().showFragment("LineStatusFragment", null, null);
        Analytics.logFirebaseEvent("LineStatus_Notifications_Options_Cancel");
    }
}

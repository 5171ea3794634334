/*
 * Click handler that, on a tap, asks the held notification settings fragment's home activity to
 * show the custom notification settings screen, then logs an analytics event.
 */
package app.ui.screens;

import android.view.View;

import app.analytics.Analytics;

public final class CustomNotificationsListener implements View.OnClickListener {
  public final NotificationSettingsFragment fragment;

  public final void onClick(View view) {
    this.fragment.getHomeActivity().showFragment("NotificationCustomSettingsFragment", null, null);
    Analytics.logFirebaseEvent("LineStatus_Notifications_Options_Custom");
  }

  public CustomNotificationsListener(NotificationSettingsFragment fragment) {
    this.fragment = fragment;
  }
}

/*
 * Handles a tap on the cancel control of the custom notification settings screen: logs an
 * analytics event, then shows "NotificationSettings" again with the same Bundle this listener was
 * built with.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;

public final class CancelNotificationsListener implements View.OnClickListener {
  public final NotificationCustomSettingsFragment fragment;
  public final Bundle arguments;

  public final void onClick(View view) {
    Analytics.logFirebaseEvent("LineStatus_Notifications_Custom_Cancel");
    fragment.getHomeActivity().showFragment("NotificationSettings", arguments, null);
  }

  public CancelNotificationsListener(NotificationCustomSettingsFragment fragment, Bundle arguments) {
    this.fragment = fragment;
    this.arguments = arguments;
  }
}

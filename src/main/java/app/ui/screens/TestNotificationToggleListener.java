/*
 * Toggles a test-notification flag from a button on the About page. It updates the button's label
 * and shows a toast, then sends the push registration again.
 */
package app.ui.screens;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Objects;

import app.push.PushRegistration;
import uk.co.teldera.isubway.SubwayApplication;

public final class TestNotificationToggleListener implements View.OnClickListener {
  public final AboutFragment fragment;
  public final SharedPreferences prefs;
  public final Button toggleButton;

  public final void onClick(View view) {
    Objects.requireNonNull(fragment);
    // The label and toast come from the "notification_test_enabled" value in prefs, read before
    // the flip below. A value of "f", or no value, counts as disabled, so the tap shows ENABLED
    // and relabels the button to disable.
    if (prefs.getString("notification_test_enabled", "f").equalsIgnoreCase("f")) {
      toggleButton.setText("Disable Test Notifications");
      Toast.makeText(fragment.getContext(), "Test Notifications ENABLED", Toast.LENGTH_LONG).show();
    } else {
      toggleButton.setText("Enable Test Notifications");
      Toast.makeText(fragment.getContext(), "Test Notifications DISABLED", Toast.LENGTH_LONG).show();
    }
    PushRegistration pushRegistration = PushRegistration.getInstance();
    Objects.requireNonNull(pushRegistration);
    // The flag that is flipped and stored lives in the "firebasecounters" preferences and toggles
    // between "t" and "f". apply writes it asynchronously before sendRegistration is called.
    SharedPreferences sharedPreferences = SubwayApplication.getAppContext().getSharedPreferences("firebasecounters", 0);
    SharedPreferences.Editor edit = sharedPreferences.edit();
    if (sharedPreferences.getString("notification_test_enabled", "f").equalsIgnoreCase("f")) {
      edit.putString("notification_test_enabled", "t");
    } else {
      edit.putString("notification_test_enabled", "f");
    }
    edit.apply();
    pushRegistration.sendRegistration();
  }

  public TestNotificationToggleListener(AboutFragment fragment, SharedPreferences prefs, Button toggleButton) {
    this.fragment = fragment;
    this.prefs = prefs;
    this.toggleButton = toggleButton;
  }
}

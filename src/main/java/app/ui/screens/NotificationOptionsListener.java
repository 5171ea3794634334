/*
 * Saves the notification schedule chosen in a radio group and returns to the line status screen.
 * The checked button's label is compared with localized strings to pick a preset: all days,
 * weekdays or weekends, each saved with the single time range "All+Day". The custom option only
 * records its name. The manager is then synced with the server, and the option is logged.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.analytics.Analytics;
import app.notify.LineNotificationManager;
import uk.co.teldera.barcelonametro.R;

public final class NotificationOptionsListener implements View.OnClickListener {
  public final NotificationSettingsFragment fragment;
  public final RadioGroup radioGroup;

  public final void onClick(View view) {
    String[] startAndEndTimes = {"All+Day"};
    int selectedRadioId = radioGroup.getCheckedRadioButtonId();
    // -1 means nothing is checked. Nothing is saved then, but the sync, logging and navigation
    // below still run.
    if (selectedRadioId != -1) {
      String optionLabel = ((RadioButton) radioGroup.findViewById(selectedRadioId)).getText().toString();
      if (optionLabel.equalsIgnoreCase(fragment.getString(R.string.all_day))) {
        fragment.selectedOption = "247";
        String[] daysOfWeek = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
        LineNotificationManager.getInstance().saveDaysAndTimes(daysOfWeek, startAndEndTimes);
      } else if (optionLabel.equalsIgnoreCase(fragment.getString(R.string.weekdays))) {
        fragment.selectedOption = "Weekdays";
        String[] daysOfWeek = {"monday", "tuesday", "wednesday", "thursday", "friday"};
        LineNotificationManager.getInstance().saveDaysAndTimes(daysOfWeek, startAndEndTimes);
      } else if (optionLabel.equalsIgnoreCase(fragment.getString(R.string.weekends))) {
        fragment.selectedOption = "Weekend";
        String[] daysOfWeek = {"saturday", "sunday"};
        LineNotificationManager.getInstance().saveDaysAndTimes(daysOfWeek, startAndEndTimes);
      } else if (optionLabel.equalsIgnoreCase(fragment.getString(R.string.custom))) {
        fragment.selectedOption = "Custom";
      }
    }
    LineNotificationManager.getInstance().syncWithServer();
    // selectedOption lives on the fragment, so when nothing matches here it can still hold a value
    // set earlier, and that value is logged.
    if (fragment.selectedOption != null) {
      Bundle bundle = new Bundle();
      bundle.putString("option", fragment.selectedOption);
      Analytics.logFirebaseEventWithBundle("LineStatus_Notifications_Options_Done", bundle);
    }
    fragment.getHomeActivity().showFragment("LineStatusFragment", null, null);
  }

  public NotificationOptionsListener(NotificationSettingsFragment fragment, RadioGroup radioGroup) {
    this.fragment = fragment;
    this.radioGroup = radioGroup;
  }
}

/*
 * Checkbox handler for the all-day notification option: it records the choice through the
 * fragment, then locks or unlocks the individual time-slot boxes.
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class AllDayCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final NotificationCustomSettingsFragment settingsFragment;

    public AllDayCheckedListener(NotificationCustomSettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        NotificationCustomSettingsFragment.toggleTime(settingsFragment, "All+Day", isChecked);
        if (isChecked) {
            settingsFragment.disableTimeOptions();
        } else {
            settingsFragment.rushAmBox.setEnabled(true);
            settingsFragment.middayBox.setEnabled(true);
            settingsFragment.rushPmBox.setEnabled(true);
        }
    }
}

/*
 * Checkbox handler that records whether the late-evening notification slot is selected, passing
 * the "Late+Evening" key and the new state to the fragment's static toggle helper.
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class LateEveningListener implements CompoundButton.OnCheckedChangeListener {

    public final NotificationCustomSettingsFragment settingsFragment;

    public LateEveningListener(NotificationCustomSettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        NotificationCustomSettingsFragment.toggleTime(settingsFragment, "Late+Evening", isChecked);
    }
}

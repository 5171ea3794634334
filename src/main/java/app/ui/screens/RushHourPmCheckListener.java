/*
 * Passes a check box's on or off state to the settings fragment given at construction, to switch
 * the evening rush hour time.
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class RushHourPmCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationCustomSettingsFragment fragment;

    public RushHourPmCheckListener(NotificationCustomSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The key differs from the morning listener's only in its PM suffix, so each box controls
        // a separate time.
        NotificationCustomSettingsFragment.toggleTime(this.fragment, "Rush+Hour+PM", checked);
    }
}

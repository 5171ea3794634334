/*
 * Passes a check box's on or off state to the settings fragment given at construction, to switch
 * the Midday notification time.
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class MiddayCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationCustomSettingsFragment fragment;

    public MiddayCheckListener(NotificationCustomSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The fragment is passed explicitly because toggleTime is static.
        NotificationCustomSettingsFragment.toggleTime(this.fragment, "Midday", checked);
    }
}

/*
 * Passes a check box's on or off state to the settings fragment given at construction, to switch
 * the morning rush hour time.
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class RushHourAmCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationCustomSettingsFragment fragment;

    public RushHourAmCheckListener(NotificationCustomSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The time key is passed exactly as written, with plus signs between the words.
        NotificationCustomSettingsFragment.toggleTime(this.fragment, "Rush+Hour+AM", checked);
    }
}

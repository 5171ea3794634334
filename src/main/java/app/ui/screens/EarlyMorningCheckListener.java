/*
 * Forwards every check-state change of its button to the owning fragment's static toggleTime,
 * always under the fixed key "Early+Morning".
 */
package app.ui.screens;

import android.widget.CompoundButton;

public class EarlyMorningCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationCustomSettingsFragment owner;

    public EarlyMorningCheckListener(NotificationCustomSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is passed straight through, so both checking and unchecking reach
        // toggleTime.
        NotificationCustomSettingsFragment.toggleTime(owner, "Early+Morning", isChecked);
    }
}

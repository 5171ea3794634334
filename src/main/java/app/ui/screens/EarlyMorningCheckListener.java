package app.ui.screens;

import android.widget.CompoundButton;

public class EarlyMorningCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final NotificationSettingsFragment owner;

    public EarlyMorningCheckListener(NotificationSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NotificationSettingsFragment.toggleTime(owner, "Early+Morning", isChecked);
    }
}

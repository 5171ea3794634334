/*
 * Commits the custom notification schedule chosen in the settings fragment when save is tapped.
 * The selected days and times are copied into arrays and compared, element by element and in
 * order, with the ones the notification manager already holds. Only a difference saves them and
 * starts a server sync. After the check, with or without a save, control goes back to the line
 * status screen.
 */
package app.ui.screens;

import android.view.View;

import java.util.Objects;

import app.network.servertest.AppLog;
import app.notify.LineNotificationManager;

public final class NotificationSettingsSaveListener implements View.OnClickListener {
    public final NotificationCustomSettingsFragment fragment;

    public NotificationSettingsSaveListener(NotificationCustomSettingsFragment notificationSettingsFragment) {
        this.fragment = notificationSettingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean timesChanged;
        NotificationCustomSettingsFragment notificationSettingsFragment = this.fragment;
        Objects.requireNonNull(notificationSettingsFragment);
        AppLog.info("NotificationCustomSettingsFragment", "commit days[" + notificationSettingsFragment.selectedDays.size() + "] times[" + notificationSettingsFragment.selectedTimes.size() + "]");
        AppLog.debug("NotificationCustomSettingsFragment", notificationSettingsFragment.selectedTimes.toString());
        // An empty day list or an empty time list skips saving entirely and leaves the stored
        // schedule as it was.
        if (notificationSettingsFragment.selectedDays.size() > 0 && notificationSettingsFragment.selectedTimes.size() > 0) {
            String[] days = new String[notificationSettingsFragment.selectedDays.size()];
            notificationSettingsFragment.selectedDays.toArray(days);
            String[] times = new String[notificationSettingsFragment.selectedTimes.size()];
            notificationSettingsFragment.selectedTimes.toArray(times);
            String[] savedDays = LineNotificationManager.getInstance().getDays();
            String[] savedTimes = LineNotificationManager.getInstance().getTimes();
            boolean changed = true;
            // The comparison depends on order, so the same times in a different order count as a
            // change.
            if (times.length != savedTimes.length) {
                timesChanged = true;
            } else {
                timesChanged = false;
                for (int i = 0; i < times.length; i++) {
                    if (!times[i].equals(savedTimes[i])) {
                        timesChanged = true;
                        break;
                    }
                }
            }
            // changed starts as true, so a length mismatch or a differing day keeps it true. Only
            // when every day matches does it fall back to the times result, e.g. same days with
            // one new time still syncs.
            if (days.length == savedDays.length) {
                int i = 0;
                while (true) {
                    if (i >= days.length) {
                        changed = timesChanged;
                        break;
                    } else if (!days[i].equals(savedDays[i])) {
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (changed) {
                AppLog.debug("NotificationCustomSettingsFragment", "changes noticed so syncing");
                LineNotificationManager.getInstance().saveDaysAndTimes(days, times);
                LineNotificationManager.getInstance().syncWithServer();
            } else {
                AppLog.debug("NotificationCustomSettingsFragment", "no changes noticed so not syncing");
            }
        }
        notificationSettingsFragment.getHomeActivity().showFragment("LineStatusFragment", null, null);
    }
}

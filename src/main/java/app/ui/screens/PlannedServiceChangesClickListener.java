/*
 * On a click, asks the about screen to send a test notification that deep links to
 * plannedservicechanges.
 */
package app.ui.screens;

import android.view.View;

public class PlannedServiceChangesClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public PlannedServiceChangesClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    @Override
    public void onClick(View v) {
        AboutFragment.sendTestDeeplinkNotification(fragment, "plannedservicechanges");
    }
}

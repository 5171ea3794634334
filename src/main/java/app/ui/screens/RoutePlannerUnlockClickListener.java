/*
 * Whenever the view is clicked, sends a test deep-link notification with the action "unlock"
 * through the owning AboutFragment's static helper.
 */
package app.ui.screens;

import android.view.View;

public class RoutePlannerUnlockClickListener implements View.OnClickListener{

    public final AboutFragment owner;

    public RoutePlannerUnlockClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AboutFragment.sendTestDeeplinkNotification(owner, "unlock");
    }
}

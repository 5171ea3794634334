/*
 * Click handler that, on each click, asks the owning AboutFragment to send its test deep-link
 * notification for the routeplanner target.
 */
package app.ui.screens;

import android.view.View;

public class RoutePlannerDeeplinkListener implements View.OnClickListener {

    public final AboutFragment owner;

    public RoutePlannerDeeplinkListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AboutFragment.sendTestDeeplinkNotification(owner, "routeplanner");
    }
}

package app.ui.screens;

import android.view.View;

public class RoutePlannerClickListener2 implements View.OnClickListener {

    public final AboutFragment owner;

    public RoutePlannerClickListener2(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AboutFragment.sendTestDeeplinkNotification(owner, "routeplanner");
    }
}

package app.ui.screens;

import android.view.View;

public class RoutePlannerClickListener2 implements View.OnClickListener {

    public final MainFragment owner;

    public RoutePlannerClickListener2(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MainFragment.sendTestDeeplinkNotification(owner, "routeplanner");
    }
}

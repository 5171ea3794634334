package app.ui.screens;

import android.view.View;

public class RoutePlannerUnlockClickListener implements View.OnClickListener{

    public final MainFragment owner;

    public RoutePlannerUnlockClickListener(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MainFragment.sendTestDeeplinkNotification(owner, "unlock");
    }
}

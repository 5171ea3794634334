/*
 * Extends the action-bar drawer toggle so that opening and closing the navigation drawer also
 * reports analytics. Opening pushes a DrawerOpen data-layer event and starts the timed "Drawer"
 * event. Closing pushes DrawerClosed, ends that timed event and then asks the host activity to
 * prepare its red-dot badge.
 */
package app.ui.screens;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.Analytics;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

public class NavDrawerToggle extends ActionBarDrawerToggle {
    /**
     * The host is kept apart from the Activity passed to the superclass because the close handler
     * needs BaseDrawerActivity.prepareRedDotBadge.
     */
    public final BaseDrawerActivity host;

    @Override
    public void onDrawerOpened(View view) {
        // GTM
        TagManager.getInstance(host.getApplicationContext()).getDataLayer().pushEvent("DrawerOpen", DataLayer.mapOf());

        // Flurry
        Analytics.logFlurryEventTimed("Drawer",true);

        super.onDrawerOpened(view);
    }

    @Override
    public void onDrawerClosed(View view) {
        // GTM
        TagManager.getInstance(host.getApplicationContext()).getDataLayer().pushEvent("DrawerClosed", DataLayer.mapOf());

        // Flurry
        Analytics.endTimedEvent("Drawer");

        super.onDrawerClosed(view);

        // Runs only after the superclass close handling has finished.
        host.prepareRedDotBadge();
    }

    public NavDrawerToggle(BaseDrawerActivity host,
                           Activity activity,
                           DrawerLayout drawerLayout,
                           int openedDescriptionRes,
                           int closedDescriptionRes) {
        super(activity, drawerLayout, openedDescriptionRes, closedDescriptionRes);
        this.host = host;
    }
}

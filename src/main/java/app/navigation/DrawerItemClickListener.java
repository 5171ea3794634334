/*
 * Handles a tap on one drawer row. If the drawer has a click listener, the row at the stored
 * position is selected and its item id is mapped to an analytics screen name. The listening
 * HomeActivity is then told to prepare, show that section, log the event and finish navigating, in
 * that order. Nothing happens when no listener is set.
 */
package app.navigation;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.ui.HomeActivity;

public class DrawerItemClickListener implements View.OnClickListener {
    public final MXDrawerLayout drawerLayout;
    public final int position;

    public DrawerItemClickListener(MXDrawerLayout drawerLayout, int position) {
        this.drawerLayout = drawerLayout;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is also the activity being navigated, so without it there is no target.
        if (this.drawerLayout.onDrawerItemClickListener != null) {
            MXDrawerLayout.selectItemAt(drawerLayout, position);
            DrawerEventListener listener = drawerLayout.onDrawerItemClickListener;
            DrawerItem item = (SpecialDrawerItem) drawerLayout.menuItems.get(position);
            HomeActivity activity = (HomeActivity) listener;
            int id = item.id;
            // Stays null for every entry except the store, which gets an empty Bundle passed to
            // showSection.
            Bundle bundle = null;
            // Analytics name of the selected drawer entry
            String screenName;
            if (id == R.id.drawer_map) {
                screenName = "Drawer Map";
            } else if (id == R.id.drawer_line_status) {
                screenName = "Drawer Line";
            } else if (id == R.id.drawer_planned_service_changes) {
                screenName = "Drawer Planned Changes";
            } else if (id == R.id.drawer_plan_route) {
                screenName = "Drawer Route";
            } else if (id == R.id.drawer_twitter) {
                screenName = "Drawer Twitter";
            } else if (id == R.id.drawer_balance) {
                screenName = "Drawer Balance";
            } else if (id == R.id.drawer_in_app_billing) {
                bundle = new Bundle();
                screenName = "Drawer Store";
            } else if (id == R.id.drawer_travel_guides) {
                screenName = "Drawer Travel Guides";
            } else if (id == R.id.drawer_mapway_apps) {
                screenName = "Drawer Northwind Apps";
            } else if (id == R.id.drawer_about) {
                screenName = "Drawer About";
            } else if (id == R.id.drawer_favourites) {
                screenName = "Drawer Favourites";
            } else {
                // An id outside this list leaves the name null but still navigates.
                screenName = null;
            }
            activity.prepareForNavigation();
            // The section id is stored on the activity before showSection runs, because the
            // assignment is evaluated as the first argument.
            activity.showSection(activity.currentSectionId = item.id, bundle);
            Analytics.logFlurryEvent(screenName);
            activity.finishNavigation();
        }

    }
}

/*
 * Swaps the route planner's origin and destination when the switch button is clicked. It writes
 * the swap both to the shared RouteState fields and to the fragment's setters, then spins the
 * button and slides the two station views past each other. If both locations are empty, it shakes
 * the fields and shows a snackbar instead.
 */
package app.ui.screens;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;
import app.transit.data.RouteState;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;

public final class RoutePlannerSwitchListener implements View.OnClickListener {
    public final RoutePlannerFragment navigation;
    public final ImageButton switchButton;

    @Override
    public final void onClick(View view) {
        RoutePlannerFragment homeNavigation = this.navigation;
        ImageButton imageButton = this.switchButton;
        // Only the both-empty case is rejected; if just one side is set, the swap still runs and
        // moves the null into the other slot.
        if (homeNavigation.fromLocation == null && homeNavigation.toLocation == null) {
            homeNavigation.shakeEmptyLocations();
            Snackbar.make(homeNavigation.snackBarLayout, R.string.route_planner_missing_station, Snackbar.LENGTH_LONG).show();
            return;
        }
        Analytics.logFlurryEvent("Route Planner Switch Clicked");
        SearchableLocation oldFrom = homeNavigation.fromLocation;
        SearchableLocation oldTo = homeNavigation.toLocation;
        // The static RouteState fields and the fragment are updated together, so anything that
        // reads either one sees the same swapped pair.
        RouteState.startLocation = oldTo;
        RouteState.endLocation = oldFrom;
        homeNavigation.setFromLocation(oldTo);
        homeNavigation.setToLocation(oldFrom);
        // This picks the spin direction each time: starting at 0 the button turns to 360, and the
        // next click turns it back from 360 to 0.
        float rotation = imageButton.getRotation() < 180.0f ? 360.0f : 0.0f;
        imageButton.animate().rotation(rotation).setInterpolator(new AccelerateDecelerateInterpolator());
        // The origin view starts one view-height below its slot and slides up to it in 200 ms;
        // fillAfter keeps it at its final position.
        TranslateAnimation fromAnimation = new TranslateAnimation(0.0f, 0.0f, (float) homeNavigation.fromStationView.getHeight(), 0.0f);
        fromAnimation.setDuration(200);
        fromAnimation.setFillAfter(true);
        homeNavigation.fromStationView.startAnimation(fromAnimation);
        homeNavigation.fromStationView.bringToFront();
        // The destination view mirrors this by starting one height above and sliding down, so the
        // two views look like they trade places.
        TranslateAnimation toAnimation = new TranslateAnimation(0.0f, 0.0f, (float) (-homeNavigation.toStationView.getHeight()), 0.0f);
        toAnimation.setDuration(200);
        toAnimation.setFillAfter(true);
        homeNavigation.toStationView.startAnimation(toAnimation);
        homeNavigation.toStationView.bringToFront();
    }

    public RoutePlannerSwitchListener(RoutePlannerFragment navigation, ImageButton switchButton) {
        this.navigation = navigation;
        this.switchButton = switchButton;
    }
}

/*
 * Handles the route planner's plan action by checking the fragment's from and to locations. It
 * plans the route only when both are set and are not the same place. A duplicate shows a snackbar
 * and stops there. A missing location makes the fragment shake its empty fields and shows a
 * different snackbar.
 */
package app.ui.screens;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;

public final class RoutePlannerClickListener implements View.OnClickListener {
    public final RoutePlannerFragment fragment;

    public RoutePlannerClickListener(RoutePlannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SearchableLocation fromLoc = this.fragment.fromLocation;
        if (fromLoc != null) {
            SearchableLocation toLoc = this.fragment.toLocation;
            if (toLoc != null) {
                boolean sameLocation = false;
                // If isSameLocation throws, the exception is printed and the pair counts as
                // different, so the fallback comparison below decides.
                try {
                    sameLocation = fromLoc.isSameLocation(toLoc);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!sameLocation) {
                    // The fallback counts a pair as duplicate only when both coordinates and both
                    // names are non-null and equal; for example, the same name at different
                    // coordinates still plans.
                    sameLocation = fromLoc.getLocation() != null &&
                            toLoc.getLocation() != null &&
                            fromLoc.getLocation().equals(toLoc.getLocation()) &&
                            null != fromLoc.getName() &&
                            null != toLoc.getName() &&
                            fromLoc.getName().equals(toLoc.getName());
                }

                if (sameLocation) {
                    Snackbar.make(this.fragment.snackBarLayout, R.string.route_planner_duplicate_station, Snackbar.LENGTH_LONG).show();
                    return;
                }

                this.fragment.planRoute();
                return;
            }
        }

        // Reached when either location is null.
        this.fragment.shakeEmptyLocations();
        Snackbar.make(this.fragment.snackBarLayout, R.string.route_planner_missing_station, Snackbar.LENGTH_LONG).show();
    }
}

/*
 * Opens the route planner for a saved route when a favourites row is tapped. It creates a
 * RoutePlannerFragment preloaded with the pair's start and end locations and fade transitions,
 * then in one transaction removes the favourites fragment and adds the planner to the home
 * fragment holder under the tag "route-result".
 */
package app.linestatus;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import app.search.model.LocationPair;
import app.ui.screens.FavouritesFragment;
import app.ui.screens.RoutePlannerFragment;

import uk.co.teldera.barcelonametro.R;

public final class RouteResultClickListener implements View.OnClickListener {
    public final FavouritesAdapter favouritesAdapter;
    public final LocationPair routeData;

    public RouteResultClickListener(FavouritesAdapter favouritesAdapter, LocationPair routeData) {
        this.favouritesAdapter = favouritesAdapter;
        this.routeData = routeData;
    }

    @Override
    public final void onClick(View v) {
        FavouritesFragment callback = (FavouritesFragment) favouritesAdapter.listener;

        // A fragment no longer attached to an activity has no fragment manager to use, so the tap
        // is ignored.
        if (callback.getActivity() != null) {
            RoutePlannerFragment fragment = new RoutePlannerFragment();
            fragment.setFromLocation(routeData.start);
            fragment.setToLocation(routeData.end);
            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Fade());

            final FragmentTransaction ft = callback.getActivity().getSupportFragmentManager().beginTransaction();
            // Removing and adding in the same transaction swaps the screens in a single commit.
            ft.remove(callback);
            ft.add(R.id.home_fragment_holder, fragment, "route-result");
            ft.commit();

            callback.getHomeActivity().setSelectedItem(-1);
        }
    }
}

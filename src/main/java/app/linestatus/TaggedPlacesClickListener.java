/*
 * Opens the tagged-places screen for a favourite stop when its row is tapped. The stop is compared
 * against the home and work locations held in HomeWorkStore, and those two flags, the stop itself
 * and whether the tapped row is the home stop go in as intent extras. The activity is started for
 * a result through the favourites fragment, keyed by the favourite-stops request code, so the
 * fragment receives the outcome.
 */
package app.linestatus;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import app.common.HomeWorkStore;
import app.ui.screens.FavouritesFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.ui.TaggedPlacesActivity;

public final class TaggedPlacesClickListener implements View.OnClickListener {
    public final FavouritesAdapter favouritesAdapter;
    public final SearchableLocation stop;
    public final boolean isHomeStop;

    public TaggedPlacesClickListener(FavouritesAdapter favouritesAdapter, SearchableLocation stop, boolean isHomeStop) {
        this.favouritesAdapter = favouritesAdapter;
        this.stop = stop;
        this.isHomeStop = isHomeStop;
    }

    @Override
    public final void onClick(View v) {
        FavouritesFragment callback = (FavouritesFragment) favouritesAdapter.listener;
        final SearchableLocation stopLocation = stop;
        final boolean isHomeStop = this.isHomeStop;

        // A detached fragment has no activity to build the intent from, so the tap is ignored.
        if (callback.getActivity() != null) {
            // Each flag is false when no location is stored and otherwise comes from
            // isSameLocation; a stop matching both locations sets both to true.
            Boolean hasHome = HomeWorkStore.getHomeLocation() != null && stopLocation.isSameLocation(HomeWorkStore.getHomeLocation());
            Boolean hasWork = HomeWorkStore.getWorkLocation() != null && stopLocation.isSameLocation(HomeWorkStore.getWorkLocation());
            Intent intent = new Intent();
            intent.setClass(callback.getActivity(), TaggedPlacesActivity.class);
            // The stop instance must implement Parcelable, or this cast throws ClassCastException.
            intent.putExtra("stationSearchResult", (Parcelable) stopLocation);
            intent.putExtra("requestFragment", 0);
            intent.putExtra("home", hasHome);
            intent.putExtra("work", hasWork);
            intent.putExtra("selectedRowIsHomeStop", isHomeStop);
            callback.startActivityForResult(intent, callback.getResources().getInteger(R.integer.ACTIVITY_RESULT_FAVOURITE_STOPS));
        }
    }
}

/*
 * Firebase read handler for a user's data. It loads the stored barcelona routes from the
 * favourites child into FavouriteStore. Then it passes every pair FavouriteStore holds to
 * FavouritesManager.addRouteFavourite, which writes a pair remotely only when no matching entry
 * exists there.
 */
package app.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

import app.search.model.LocationPair;
import app.transit.data.RoutePlannerHolder;
import app.ui.screens.StationInfoFragment;

public final class FavouritesLoader implements ValueEventListener {

    public FavouritesLoader() {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        while (true) {

            if (!iterator.hasNext()) {
                break;
            }

            DataSnapshot ds = iterator.next();
            String key = ds.getKey();
            // Only the favourites child is read. A snapshot without it leaves FavouriteStore as it
            // was, and the loop below works on whatever FavouriteStore already holds.
            if (key.equals("favourites")) {
                DataSnapshot routes = ds.child("barcelona").child("route");
                FavouriteStore.loadRoutes(routes);
            }
        }

        int i = 0;
        while (i < FavouriteStore.getFavourites().size()) {
            RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap);
            LocationPair value = FavouriteStore.getFavourites().get(i);
            FavouritesManager.getInstance().addRouteFavourite(value.start, value.end);
            i++;
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}

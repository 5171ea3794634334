/*
 * Firebase read handler that loads a tagged places snapshot into HomeWorkStore and then, if a
 * callback was given, tells it loading has finished. A cancelled read does nothing, so the
 * callback is not called in that case.
 */
package app.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.common.HomeWorkStore;

public final class TaggedPlacesListener implements ValueEventListener {
    public final FavouritesManager.LoadedCallback callback;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        HomeWorkStore.loadTaggedPlaces(dataSnapshot);
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    public TaggedPlacesListener(FavouritesManager.LoadedCallback callback) {
        this.callback = callback;
    }
}

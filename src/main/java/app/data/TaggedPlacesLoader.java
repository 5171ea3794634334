/*
 * Handles a read of a user's data. If a taggedPlaces child exists, its barcelona entries are
 * loaded into HomeWorkStore. If not, every tagged place HomeWorkStore already holds is uploaded
 * through FavouritesManager.addTaggedPlace. Either way the callback runs afterwards, and unlike
 * TaggedPlacesListener it is called without a null check.
 */
package app.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

import app.common.HomeWorkStore;

public final class TaggedPlacesLoader implements ValueEventListener {
    public final FavouritesManager.LoadedCallback callback;
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        String uid = null;
        Iterator iterator = dataSnapshot.getChildren().iterator();

        while (true) {
            if (!iterator.hasNext()) {
                break;
            }

            DataSnapshot ds = (DataSnapshot) iterator.next();
            String key = ds.getKey();
            if (key.equals("taggedPlaces")) {
                HomeWorkStore.loadTaggedPlaces(ds.child("barcelona"));
                // uid only marks that the node was found; it holds the key "taggedPlaces", not a
                // user id.
                uid = key;
                break;
            }
        }

        // Nothing stored remotely yet: upload the locally saved places
        if (uid == null) {
            int i = 0;
            while (i < HomeWorkStore.getTaggedPlaces().size()) {
                FavouritesManager.getInstance().addTaggedPlace(HomeWorkStore.getTaggedPlaces().get(i));
                i++;
            }
        }
        callback.onLoaded();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }

    public TaggedPlacesLoader(FavouritesManager.LoadedCallback callback) {
        this.callback = callback;
    }
}

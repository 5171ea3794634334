/*
 * One-shot Firebase read handler that scans the children of the tagged places node for the first
 * one whose tag child equals the wanted tag. It then calls onFound with that child's key, or
 * onNotFound. FavouritesManager uses it to decide whether to update, add or remove an entry.
 */
package app.data;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

public class TagLookupListener implements ValueEventListener {
    public final String tag;
    public final FavouritesManager.TagLookupCallback callback;
    @Override
    public void onDataChange(DataSnapshot dataSnapshot)
    {
        String uid = null;
        Iterator iterator = dataSnapshot.getChildren().iterator();
        while (iterator.hasNext())
        {
            DataSnapshot ds = (DataSnapshot)iterator.next();
            DataSnapshot tagRef = ds.child("tag");
            Object tagValue = tagRef.getValue();
            // Calling equals on tag means a child with no tag value simply does not match.
            if (tag.equals(tagValue)) {
                uid = ds.getKey();
                break;
            }
        }
        if (uid != null) {
            callback.onFound(uid, tag);
        }
        else
        {
            callback.onNotFound(tag);
        }
    }

    /**
     * The manager argument is not kept.
     */
    public TagLookupListener(FavouritesManager manager, String tag, FavouritesManager.TagLookupCallback callback)
    {
        this.tag = tag;
        this.callback = callback;
    }

    /**
     * A cancelled read calls neither callback method.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}

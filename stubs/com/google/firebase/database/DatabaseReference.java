/* Small working replacement for Firebase Realtime Database's reference: a path into the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    // A new child with a unique key; later pushes sort after earlier ones
    public DatabaseReference push() {
        synchronized (database) {
            database.lastPushTime = Math.max(database.lastPushTime + 1, System.currentTimeMillis());
            return child("-" + Long.toString(database.lastPushTime, 36));
        }
    }

    public void setValue(Object value) {
        synchronized (database) {
            database.root = put(database.root, path.split("/"), 0, value);
        }
    }

    public void removeValue() {
        setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (database) {
            snapshot = new DataSnapshot(null, database.root).child(path);
        }
        listener.onDataChange(snapshot);
    }

    // Copies the maps along the path, so snapshots already handed out never change; empty maps vanish
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }
}

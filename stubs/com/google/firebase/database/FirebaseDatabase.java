/* Small working replacement for Firebase Realtime Database (the service is not here): one in-memory tree, with push keys and value listeners. */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    // the whole tree: nested maps of child key to value, null while empty
    Object root;
    long lastPushTime;

    /**
     * Always answers here; Firebase throws when no default FirebaseApp has been set up.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}

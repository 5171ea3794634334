/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    // the default app: Firebase's init provider makes it as the process starts
    private static final FirebaseApp instance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return instance;
    }

    public static FirebaseApp getInstance() {
        return instance;
    }
}

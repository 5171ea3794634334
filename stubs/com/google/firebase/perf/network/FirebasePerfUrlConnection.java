/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    // the connection itself, unmeasured
    public static Object instrument(Object connection) {
        return connection;
    }
}

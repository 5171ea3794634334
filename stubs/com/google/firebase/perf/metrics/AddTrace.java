/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.perf.metrics;

public @interface AddTrace {
    String name();
}

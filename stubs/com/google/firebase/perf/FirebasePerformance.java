/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    public static Trace startTrace(String name) {
        return new Trace(name);
    }
}

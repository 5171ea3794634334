/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.perf.metrics;

public class Trace {
    public final String name;
    public final long start = System.nanoTime();
    public long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    /**
     * Only records the duration; Firebase's Trace also sends it.
     */
    public void stop() {
        durationNanos = System.nanoTime() - start;
    }
}

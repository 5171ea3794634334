/* Stand-in for Google Play services (not on this host): it lets the app's code run; nothing is sent. */
package com.google.android.gms.common.api;

/** A result that is already there. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

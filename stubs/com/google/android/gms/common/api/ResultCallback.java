/* Stand-in for Google Play services (not on this host): it lets the app's code run; nothing is sent. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}

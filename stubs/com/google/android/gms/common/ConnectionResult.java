/* Stand-in for Google Play services (not on this host): it lets the app's code run; nothing is sent. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(android.app.Activity activity, int requestCode) throws android.content.IntentSender.SendIntentException {
        throw new android.content.IntentSender.SendIntentException("no resolution");
    }
}

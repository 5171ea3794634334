/* Stand-in for Google Play services (not on this host): there is no advertising id here. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }

    public static final class Info {
        public String getId() {
            return null;
        }
    }
}

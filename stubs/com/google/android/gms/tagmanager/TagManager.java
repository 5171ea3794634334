/* Stand-in for Google Play services (not on this host): it lets the app's code run; nothing is sent. */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static final TagManager instance = new TagManager();
    private final DataLayer dataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}

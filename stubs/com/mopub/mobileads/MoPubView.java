/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; the banner holds a blank ad. */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** There is no ad server: the banner stays blank. */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}

/*
 * Implements AdsListener but declares nothing beyond a constructor.
 */
package app.data;

import app.ads.AdsListener;

public final class AdsListenerStub implements AdsListener {
    public AdsListenerStub() {
        super();
    }
}

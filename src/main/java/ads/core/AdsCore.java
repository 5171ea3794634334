/*
 * Holds one AdsListener in a static field shared app-wide.
 */
package ads.core;

import app.ads.AdsListener;

public class AdsCore {

    public static AdsListener listener;
}

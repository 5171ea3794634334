/*
 * Static ad settings shared across the app: unit ids, interstitial backoff, test mode and last
 * location, plus a do-nothing init callback.
 */
package app.ads;

import android.location.Location;

public class AdConfig {

    public static final AdsManager.InitCallback DEFAULT = () -> { };

    public static Location lastLocation;
    public static int interstitialBackoffSeconds;
    public static String bannerId;
    public static String interstitialId;
    public static String fyberAppId;
    public static boolean testMode;
}

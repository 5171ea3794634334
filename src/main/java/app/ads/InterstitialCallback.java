/*
 * Callbacks for one interstitial's outcome: failure, shown, or dismissed.
 */
package app.ads;

import android.app.Activity;

public interface InterstitialCallback {
    void onAdFailed(Activity activity, InterstitialAd ad);

    void onAdShown(Activity activity);

    void onAdDismissed(Activity activity);
}

/*
 * Writes a debug log line on click, then sends two fixed warning events to Firebase so that
 * warning analytics can be tested on demand.
 */
package app.ui.screens;

import android.view.View;

import app.analytics.Analytics;
import app.network.servertest.AppLog;

public final class WarningTestClickListener implements View.OnClickListener {
    /**
     * The listener keeps no state, so this one shared instance can serve any view.
     */
    public static final WarningTestClickListener INSTANCE = new WarningTestClickListener();

    @Override
    public final void onClick(View view) {
        AppLog.debug("AboutFragment", "User clicked to test warning analytics");
        Analytics.logFirebaseEvent("WARNING_mopub_banner_id_null");
        Analytics.logFirebaseEvent("WARNING_mopub_interstitial_id_null");
    }
}

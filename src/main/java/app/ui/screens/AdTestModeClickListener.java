/*
 * Click handler singleton that turns on ad test mode by setting AdConfig.testMode and, on the same
 * click, switches DebugLog output off.
 */
package app.ui.screens;

import android.view.View;

import app.network.servertest.AppLog;
import app.ads.AdConfig;
import app.ads.DebugLog;

public final class AdTestModeClickListener implements View.OnClickListener {
    public static final AdTestModeClickListener INSTANCE = new AdTestModeClickListener();

    @Override
    public final void onClick(View view) {
        AppLog.debug("AboutFragment", "User clicked to enable ad test mode");
        AdConfig.testMode = true;
        DebugLog.enabled = false;
    }
}

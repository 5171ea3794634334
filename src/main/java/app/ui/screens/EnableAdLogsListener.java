/*
 * Click handler that turns on ad logging by clearing the release-build flag in the ad debug log
 * and setting the Inneractive SDK log level to verbose.
 */
package app.ui.screens;

import android.util.Log;
import android.view.View;

import app.ads.DebugLog;
import app.network.servertest.AppLog;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;

public class EnableAdLogsListener implements View.OnClickListener {

    public EnableAdLogsListener(AboutFragment aboutFragment) {
    }

    @Override
    public void onClick(View view) {
        AppLog.debug("AboutFragment", "User clicked to enable logs in ad");
        DebugLog.isReleaseBuild = false;
        InneractiveAdManager.setLogLevel(Log.VERBOSE);
    }
}

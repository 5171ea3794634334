/*
 * On tap, requires that the IapState singleton exists, logs under its tag, then starts a forced
 * health-check request through the HealthCheck singleton.
 */
package app.ui.screens;

import android.view.View;

import java.util.Objects;

import app.healthcheck.HealthCheck;
import app.network.servertest.AppLog;
import app.network.servertest.IapState;

public class HealthcheckClickListener implements View.OnClickListener {
    public HealthcheckClickListener(AboutFragment mainFragment) {
    }

    @Override
    public void onClick(View v) {
        Objects.requireNonNull(IapState.getInstance());
        AppLog.info(IapState.TAG, "sendForcedHealthcheckRequest");
        HealthCheck.getInstance().sendForcedRequest();
    }
}

/*
 * Logs the click under the AboutFragment tag, then throws a RuntimeException that nothing here
 * catches, so it propagates out of the click dispatch.
 */
package app.ui.screens;

import android.view.View;

import app.network.servertest.AppLog;

public final class CrashTestClickListener implements View.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every view it is attached to.
     */
    public static final CrashTestClickListener instance = new CrashTestClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppLog.log("AboutFragment", "User clicked to Crash App");
        throw new RuntimeException("Test Crash");
    }
}

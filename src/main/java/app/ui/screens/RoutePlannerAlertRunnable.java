/*
 * Shows a one-time alert taken from a route planner fragment's arguments: when both mxd_title and
 * mxd_body are set, it shows a dialog if the fragment has an activity, then clears the arguments
 * so a later run does nothing.
 */
package app.ui.screens;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

public final class RoutePlannerAlertRunnable implements Runnable {
    public final RoutePlannerFragment fragment;

    public RoutePlannerAlertRunnable(RoutePlannerFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        Bundle fragmentArgs = this.fragment.fragmentArgs;
        if (fragmentArgs != null && fragmentArgs.getString("mxd_title") != null && this.fragment.fragmentArgs.getString("mxd_body") != null) {
            String title = this.fragment.fragmentArgs.getString("mxd_title");
            String body = this.fragment.fragmentArgs.getString("mxd_body");
            if (this.fragment.getActivity() != null) {
                Utils.createDialogBuilder(this.fragment.getActivity(), title, body).create().show();
            }
            // Cleared even when there was no activity, so the alert is dropped and not retried.
            this.fragment.fragmentArgs = null;
        }
    }
}

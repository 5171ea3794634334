/*
 * Shows a one-off alert carried in the line status fragment's arguments. When both the title and
 * body strings are present, it builds and shows a dialog if the fragment has an activity. It then
 * sets the arguments to null, so the alert is dropped rather than shown twice.
 */
package app.ui.screens;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

public final class PendingAlertRunnable implements Runnable {
    public final LineStatusFragment fragment;

    public PendingAlertRunnable(LineStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LineStatusFragment alertFragment = this.fragment;
        Bundle bundle = alertFragment.arguments;
        if (bundle != null && bundle.getString("mxd_title") != null && alertFragment.arguments.getString("mxd_body") != null) {
            String title = alertFragment.arguments.getString("mxd_title");
            String body = alertFragment.arguments.getString("mxd_body");
            if (alertFragment.getActivity() != null) {
                Utils.createDialogBuilder(alertFragment.getActivity(), title, body).create().show();
            }
            alertFragment.arguments = null;
        }
    }
}

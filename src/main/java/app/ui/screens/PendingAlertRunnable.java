package app.ui.screens;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

public final class PendingAlertRunnable implements Runnable {
    public final AlertFragment fragment;

    public PendingAlertRunnable(AlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AlertFragment alertFragment = this.fragment;
        Bundle bundle = alertFragment.pendingAlert;
        if (bundle != null && bundle.getString("mxd_title") != null && alertFragment.pendingAlert.getString("mxd_body") != null) {
            String string = alertFragment.pendingAlert.getString("mxd_title");
            String string2 = alertFragment.pendingAlert.getString("mxd_body");
            if (alertFragment.getActivity() != null) {
                Utils.buildAlertDialog(alertFragment.getActivity(), string, string2).create().show();
            }
            alertFragment.pendingAlert = null;
        }
    }
}

/*
 * Shows a one-time dialog for ServiceChangesFragment built from the "mxd_title" and "mxd_body"
 * strings in that fragment's arguments field. The dialog is shown only while the fragment has an
 * activity. The arguments are nulled whenever both strings exist, so a later run shows nothing,
 * even if no dialog appeared.
 */
package app.ui.screens;

import android.os.Bundle;

import uk.co.teldera.isubway.utils.Utils;

public final class DialogRunnable implements Runnable {
    public final ServiceChangesFragment fragment;

    public DialogRunnable(ServiceChangesFragment serviceChangesFragment) {
        this.fragment = serviceChangesFragment;
    }

    @Override
    public final void run() {
        ServiceChangesFragment serviceChangesFragment = this.fragment;
        Bundle arguments = serviceChangesFragment.arguments;
        if (arguments != null && arguments.getString("mxd_title") != null && serviceChangesFragment.arguments.getString("mxd_body") != null) {
            String title = serviceChangesFragment.arguments.getString("mxd_title");
            String body = serviceChangesFragment.arguments.getString("mxd_body");
            if (serviceChangesFragment.getActivity() != null) {
                Utils.createDialogBuilder(serviceChangesFragment.getActivity(), title, body).create().show();
            }
            serviceChangesFragment.arguments = null;
        }
    }
}

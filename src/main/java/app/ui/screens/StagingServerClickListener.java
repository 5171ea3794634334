/*
 * On click, switches the app-wide base URL type to staging and shows a short toast.
 */
package app.ui.screens;

import android.view.View;
import android.widget.Toast;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public final class StagingServerClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public StagingServerClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AppLog.log("AboutFragment", "User clicked to set Stg");
        // The value lives in a static field, so every later BaseUrlHelper use in this process sees
        // it; nothing here writes it to storage.
        BaseUrlHelper.urlType = BaseUrlHelper.BaseUrlType.STAGING;
        Toast.makeText(fragment.getActivity(), "Staging Server Activated", Toast.LENGTH_SHORT).show();
    }
}

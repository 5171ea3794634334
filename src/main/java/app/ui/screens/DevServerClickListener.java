/*
 * Switches the process-wide base URL setting to the development server when its view is clicked,
 * then logs the switch and shows a short toast using the about screen's activity.
 */
package app.ui.screens;

import android.view.View;
import android.widget.Toast;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public final class DevServerClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    @Override
    public final void onClick(View view) {
        AppLog.debug("AboutFragment", "User clicked to set Dev");
        // This is a static field, so every later URL built through the helper uses the development
        // base until something else changes it.
        BaseUrlHelper.urlType = BaseUrlHelper.BaseUrlType.DEVELOPMENT;
        Toast.makeText(fragment.getActivity(), "Dev Server Activated", Toast.LENGTH_SHORT).show();
    }

    public DevServerClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }
}

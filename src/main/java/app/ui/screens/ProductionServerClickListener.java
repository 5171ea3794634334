/*
 * Writes PRODUCTION to the static BaseUrlHelper.urlType, so the choice applies process-wide to
 * every later reader, then confirms with a short toast on the fragment's activity.
 */
package app.ui.screens;

import android.view.View;
import android.widget.Toast;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Handles clicks on the production server setting.
 */

public final class ProductionServerClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public ProductionServerClickListener(AboutFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        AppLog.info("AboutFragment", "User clicked to set Prd");
        BaseUrlHelper.urlType = BaseUrlHelper.BaseUrlType.PRODUCTION;
        Toast.makeText(this.fragment.getActivity(), "Production Server Activated", Toast.LENGTH_SHORT).show();
    }
}

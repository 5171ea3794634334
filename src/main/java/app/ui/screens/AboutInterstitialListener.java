/*
 * Click handler that logs the tap and asks the shared advert manager to show an interstitial over
 * the fragment's hosting activity.
 */
package app.ui.screens;

import android.view.View;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.model.AdvertManager;

public class AboutInterstitialListener implements View.OnClickListener {

    public final AboutFragment fragment;

    public AboutInterstitialListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppLog.debug("AboutFragment", "User clicked to show interstitial ");
        // The activity is read at click time, so it is null if the fragment has been detached.
        AdvertManager.getAdManager().showInterstitial(fragment.getActivity(), null);
    }
}

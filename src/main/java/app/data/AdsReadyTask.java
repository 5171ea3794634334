/*
 * Runs once ads are ready. It loads the remote advert config, installs a stub ads listener and
 * sets the suppressed flag. If a listener has registered, it passes that screen its ad layout and
 * then clears the registration. Last, when there is a context and location is both allowed and
 * enabled, it asks the fused location provider for the last known location and hands the result to
 * a LastLocationListener.
 */
package app.data;

import android.content.Context;

import com.google.android.gms.location.LocationServices;

import ads.core.AdsCore;
import app.location.LastLocationListener;
import app.network.servertest.AppLog;
import app.common.HomeWorkStore;
import uk.co.teldera.isubway.model.AdvertManager;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class AdsReadyTask implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        AdvertManager.loadRemoteConfig(context);
        AdsCore.listener = new AdsListenerStub();
        AppLog.log(AdvertManager.TAG, "calling onAdsReady if possible");
        AdvertManager.adsSuppressed = true;
        AdvertManager.AdvertListener listener = AdvertManager.advertListener;
        if (listener != null) {
            try {
                // The registered listener is expected to be the home screen. Any other
                // implementation makes this cast throw, and the catch below prints that and
                // carries on, so the location step still runs.
                HomeActivity activity = (HomeActivity) listener;
                AppLog.log("HomeActivity", "onAdsReady called");
                activity.loadAdverts(activity.adLayout);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared whether or not the call above succeeded, so a later run does not call the same
        // screen again unless it registers anew.
        AdvertManager.advertListener = null;
        AppLog.log("LocationHelper", "getLastKnownLocation");
        if ((context != null) && (HomeWorkStore.isLocationAllowed(context, true)) && (HomeWorkStore.isLocationEnabled())) {
            LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new LastLocationListener(null));
        }
    }

    public AdsReadyTask(Context context) {
        super();
        this.context = context;
    }
}

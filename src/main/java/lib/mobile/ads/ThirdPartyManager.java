package lib.mobile.ads;

import android.content.Context;

import app.ads.AdsManager;

public class ThirdPartyManager {

    public static final String TAG = "ThirdPartyManager";

    public static int consentLevel;

    // state is a PackageManager component state: the third-party ad components are switched to it
    public static void applyConsent(Context context, int state) {
        AdsManager.setFanManifestState(state);
        AdsManager.setOguryManifestState(context, state);
    }

    public static void setConsentLevel(int level) {
        consentLevel = level;
    }
}

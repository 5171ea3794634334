/* Stand-in for the MoPub ads SDK (not on this host): it lets the app's code run; no ad is ever loaded or shown. */
package com.mopub.common;

import android.content.Context;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static PersonalInfoManager personalInfoManager;

    public static boolean isSdkInitialized() {
        return personalInfoManager != null;
    }

    /** Initialises at once (there is no server to reach) and reports it. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        personalInfoManager = new PersonalInfoManager();
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    /** Null until the SDK is initialised, as in the SDK. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}

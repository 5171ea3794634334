/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** The events logged, in order. */
    public final List<String> events = new ArrayList<>();
    public String currentScreen;
    public boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) events.add(name);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        currentScreen = screenName;
    }

    public void setUserProperty(String name, String value) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}

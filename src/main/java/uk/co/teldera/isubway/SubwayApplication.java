package uk.co.teldera.isubway;

import android.app.Application;

/**
 * The application: the one app-context singleton the code reaches from everywhere.
 */
public class SubwayApplication extends Application {
    private static SubwayApplication instance;

    public static SubwayApplication getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

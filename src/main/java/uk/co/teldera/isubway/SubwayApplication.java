package uk.co.teldera.isubway;

import android.app.Application;

import app.config.AppPreferences;
import app.data.ConfigManager;
import app.network.servertest.ServerTestRunnable;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;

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
        // one route planner per map, before any screen asks for one
        for (int i = 0; i < ConfigManager.getInstance().mapsConfig.length(); i++) {
            RoutePlannerHolder.planners.add(new RoutePlanner(i));
        }
        // the server response test, when remote config enables it
        AppPreferences.getInstance().runAsync(ServerTestRunnable.Companion.getInstance());
    }
}

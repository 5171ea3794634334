package app.data;

import app.config.AppPreferences;

/**
 * The app's feature switches, read from the remote settings.
 */
public class FeatureFlags {
    private static FeatureFlags instance;

    public static synchronized FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    public boolean isEnabled(String flag) {
        return AppPreferences.getInstance().config.getBoolean(flag);
    }
}

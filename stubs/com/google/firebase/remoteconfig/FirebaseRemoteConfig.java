/* Stand-in for Firebase (Google's service is not here): it keeps what the app hands it and sends nothing. */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** Remote config with no server: a value is what was set here, else the app's default, else the type's default. */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    public final Map<String, String> values = new HashMap<>();
    // the app's in-app defaults, for keys with no value set
    public final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public String getString(String key) {
        String value = values.containsKey(key) ? values.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        String value = getString(key);
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }
}

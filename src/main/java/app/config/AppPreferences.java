package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's remote settings (Firebase Remote Config) and a background executor.
 */
public class AppPreferences {
    private static AppPreferences instance;

    public final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }
}

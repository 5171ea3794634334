package app.config;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

/**
 * The app's remote settings (Firebase Remote Config) and a background executor.
 */
public class AppPreferences {
    private static AppPreferences instance;

    public final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AppPreferences() {
        config.setDefaultsAsync(readDefaults(R.xml.remote_config_defaults));
    }

    // the defaults shipped in the app: <entry><key>..</key><value>..</value></entry>
    public static Map<String, Object> readDefaults(int xmlRes) {
        Map<String, Object> defaults = new HashMap<>();
        try (XmlResourceParser parser = SubwayApplication.getAppContext().getResources().getXml(xmlRes)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG || event == XmlResourceParser.END_TAG) {
                    tag = event == XmlResourceParser.START_TAG ? parser.getName() : null;
                } else if (event == XmlResourceParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlResourceParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaults;
    }

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void runAsync(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Runs on the UI thread once the remote settings are ready (at once: they have no server here). */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The promoted apps are remote settings: the callback runs once they are ready. */
    public void requestPromotedApps(Runnable whenReady) {
        post(whenReady);
    }

    public String getString(String key) {
        return config.getString(key);
    }
}

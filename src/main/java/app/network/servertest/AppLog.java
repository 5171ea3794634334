/*
 * Static wrappers over android.util.Log that drop every message while enabled is false; log and
 * info both write at info level, while debug, warn and error use their own levels.
 */
package app.network.servertest;

import android.util.Log;

/**
 * The app's log: every message goes to logcat while logging is enabled.
 */
public final class AppLog {
    public static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}

/*
 * Debug and info logging to logcat, silenced when enabled is false; isReleaseBuild is not read
 * here.
 */
package app.ads;

import android.util.Log;

public class DebugLog {

    public static boolean enabled = true;
    public static boolean isReleaseBuild = true;

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        if (enabled) Log.i(tag, message);
    }
}

package app.network.servertest;

import android.app.Activity;
import android.content.Context;

/**
 * Counts the screens the user has viewed (kept in the prefs), and notes an app opened from a notification.
 */
public final class ScreenTracker {
    public static boolean fromNotification;

    public static void trackScreen(Activity activity, String screenName) {
        AppLog.debug("ScreenTracker", "trackScreen [" + screenName + "]");
        activity.getSharedPreferences("ScreenTracker", Context.MODE_PRIVATE).edit().putLong("ScreenCount", getScreenCount(activity) + 1).apply();
    }

    public static long getScreenCount(Context context) {
        return context.getSharedPreferences("ScreenTracker", Context.MODE_PRIVATE).getLong("ScreenCount", 0);
    }
}

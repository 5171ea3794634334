/*
 * Keeps usage counters and flags for nudges in the "IxteVoPreferences" shared preferences and
 * answers display questions from them. One check compares the screen count from ScreenTracker with
 * a stored pause threshold. Another reads recorded navigation stats and a comma-separated pattern
 * from remote config to decide whether a line status nudge shows. Each write method reads the
 * current value and stores the update with apply().
 */
package app.ixtevo;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppPreferences;

import app.network.servertest.AppLog;
import app.network.servertest.ScreenTracker;

public class IxteVoHelper {

    private static final String TAG = "IxteVoHelper";
    public static boolean paused;

    /**
     * Returns true once the screen count has reached the stored threshold. With no stored value
     * the threshold is 0, so any count of 0 or more returns true.
     */
    public static boolean isNotPaused(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
        long uses = ScreenTracker.getScreenCount(context);
        long pausedUntil = prefs.getLong("IxteVoPauseCounter", 0 );
        boolean doShow = false;
        if (uses >= pausedUntil) {
            doShow = true;
        }
        AppLog.debug(TAG, new StringBuilder("ixteVoIsNotPaused uses[").append(ScreenTracker.getScreenCount(context)).append("] [").append(doShow).append ("]").toString());
        return doShow;
    }

    public static void recordLineVisit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
        // Counting starts from 0 when the key is absent, so the first call stores 1.
        int counter = prefs.getInt("UserVisitedLineStatus", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UserVisitedLineStatus", counter + 1);
        editor.apply();
    }

    public static void incrementNotifications(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
        int inc = prefs.getInt("UserSetNotifications", 0);
        inc++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("UserSetNotifications", inc);
        editor.apply();
    }

    public static void markStationInfoViewed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("HasUserViewedStationInfo", true);
        editor.apply();
    }

    /**
     * Returns true only when three things hold: the last added fragment is
     * "DepartureResultsFragment", line status notifications are not set, and the visit count
     * stored under the last line's name equals one entry of the configured pattern. Example: with
     * a pattern of "3, 10", a count of 10 returns true and a count of 4 returns false.
     */
    public static boolean shouldShowLineStatusNudge(SharedPreferences stats) {
        boolean hasUserSetLineStatusNotifications = stats.getBoolean("HasUserSetLineStatusNotifications", false);
        String lastAddedFragment = stats.getString("LastAddedFragment", "");
        String lastLine = stats.getString("LastLineVisited", "");

        int lastLineCount = stats.getInt(lastLine, 0);

        if (lastAddedFragment.equals("DepartureResultsFragment")) {
            if (!hasUserSetLineStatusNotifications) {
                String pattern = AppPreferences.getInstance().config.getString("user_nudges_line_status_location_based_display_pattern");
                // A null or empty pattern means the nudge never shows.
                if (pattern != null && pattern.length() > 0) {
                    String[] patterns = pattern.split(",");
                    // the visits to the last line's departures at which the nudge shows
                    for (String value : patterns) {
                        // Entries are trimmed before parsing. An entry that is not an integer
                        // makes parseInt throw NumberFormatException.
                        if (Integer.parseInt(value.trim()) == lastLineCount) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}

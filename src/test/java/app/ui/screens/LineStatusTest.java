/*
 * Robolectric tests cover the line-status screen, per-line alert subscriptions and their schedule,
 * and push-message handling. They run on a tall screen so every row is laid out as a RecyclerView
 * child. Each test starts a MapwayServer with a fixed clock through Screens.start, resets the
 * loader, notification-manager and saved-alert statics, the remote-config values and the instance
 * token, then starts HomeActivity. Assertions read row texts, bell drawables, shared preferences
 * and the server's monitor record for this instance's id. Asynchronous loads and syncs are awaited
 * with waitFor and idle.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.tapDrawerRow;
import static app.ui.screens.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.notify.LineNotificationManager;
import app.notify.LineStatusLoader;
import mapway.MapwayServer;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.firebase.FirebaseMessagingService;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.view.CircleButton;

/** Line status, line alerts and their schedule, and push messages, against the Mapway stand-in (on Thursday 5 March 2026). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class LineStatusTest {

    MapwayServer server = new MapwayServer();
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        // The fixed time decides which planned works fall on "the weekend" in the deep-link test.
        Screens.start(server, LocalDateTime.of(2026, 3, 5, 10, 0));
        // a new process: no singletons, statics or remote settings left from another test
        LineStatusLoader.instance = null;
        LineNotificationManager.instance = null;
        NotificationSettingsFragment.savedAlerts = null;
        FirebaseRemoteConfig.getInstance().values.clear();
        // A null token leaves the instance with no registration carried over.
        FirebaseInstanceId.getInstance().token = null;
        activity = startApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The visible texts, on one line. */
    static String text(View view) {
        // Screens.text joins texts with newlines; turning those into spaces lets a row compare as
        // one string, such as "L3 Delays".
        return Screens.text(view).replace('\n', ' ');
    }

    /** Opens "Line status" from the drawer; the screen once the stand-in has answered. */
    LineStatusFragment openLineStatus() throws InterruptedException {
        tapDrawerRow(activity, "Line status");
        LineStatusFragment fragment = shown(activity, "LineStatusFragment");
        // The progress bar going away marks the answer as handled; the short idle lets the rows
        // lay out before they are read.
        waitFor(() -> fragment.progressBar.getVisibility() == View.GONE);
        idle(200);
        return fragment;
    }

    /** The visible texts of the list's rows. */
    static List<String> rows(LineStatusFragment fragment) {
        // Only rows attached as children are read, which is why the class asks for a tall screen.
        return Screens.rows(fragment.recyclerView.getChildCount(), fragment.recyclerView::getChildAt, LineStatusTest::text);
    }

    /**
     * Matches a row whose text is the name or starts with the name and a space, so "L3" finds "L3
     * Delays" and a bare "L3" but not "L30"; with no match it fails, listing the rows.
     */
    View row(LineStatusFragment fragment, String name) {
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View row = fragment.recyclerView.getChildAt(i);
            if (text(row).startsWith(name + " ") || text(row).equals(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + rows(fragment));
    }

    void tapBell(LineStatusFragment fragment, String line) {
        row(fragment, line).findViewById(R.id.line_status_alert_image).performClick();
        // Idles so the bell's click handler and any row refresh have run before the next check.
        idle(300);
    }

    boolean bellOn(LineStatusFragment fragment, String line) {
        ImageView bell = row(fragment, line).findViewById(R.id.line_status_alert_image);
        // The two drawables are compared by ConstantState, which drawables loaded from the same
        // resource share, rather than by object identity, as each getDrawable call returns a new
        // object.
        return bell.getDrawable().getConstantState() == activity.getDrawable(R.drawable.ic_notification_on).getConstantState();
    }

    SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Null until the app has sent this instance's monitor record to the server.
     */
    JSONObject monitor() {
        return server.monitors.get(FirebaseInstanceId.getInstance().getId());
    }

    @Test
    public void lineStatusShowsTheIssuesThenTheGoodServiceAndFollowsTheStandIn() throws Exception {
        LineStatusFragment fragment = openLineStatus();
        // Headers are rows too: issues come first under their header, then good-service lines
        // under theirs.
        assertEquals(List.of("Lines with issues", "L3 Delays", "Good service", "L1", "L5"), rows(fragment));
        assertEquals(View.GONE, fragment.emptyView.getVisibility());

        // a tap on an issue opens its detail, a second closes it
        row(fragment, "L3").performClick();
        assertEquals("L3 Delays Trains are running up to 3 minutes late after an earlier signal fault at Liceu.", text(row(fragment, "L3")));
        row(fragment, "L3").performClick();
        assertEquals("L3 Delays", text(row(fragment, "L3")));

        // the stand-in's data changes: the refresh menu fetches it again
        JSONObject data = new JSONObject(new String(Files.readAllBytes(server.dataFile)));
        data.getJSONArray("lines").getJSONObject(0).getJSONObject("status").put("type", "Part Suspended").put("description", "No service between Espanya and Catalunya.");
        data.getJSONArray("lines").getJSONObject(1).getJSONObject("status").put("type", "Good Service");
        Path changed = Files.createTempFile("mapway-data", ".json");
        Files.write(changed, data.toString().getBytes());
        server.dataFile = changed;
        shadowOf(activity).clickMenuItem(R.id.menu_line_status_refresh);
        // The refresh menu item reloads asynchronously, so the rows are polled until the new
        // status appears.
        waitFor(() -> rows(fragment).contains("L1 Part Suspended"));
        assertEquals(List.of("Lines with issues", "L1 Part Suspended", "Good service", "L3", "L5"), rows(fragment));
    }

    @Test
    public void thePlannedAndWeekendLinksShowTheirWorksAndThePushsMessage() throws Exception {
        // The deep link carries the push's title and body as extras, as a notification tap would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("barcelonametro://linestatus/planned"))
                .putExtra("mxd_title", "Works").putExtra("mxd_body", "Planned works ahead");
        activity = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        LineStatusFragment fragment = shown(activity, "LineStatusFragment");
        // The planned view lists each line with its works and no header rows, three rows in all.
        waitFor(() -> rows(fragment).size() == 3);
        assertEquals(List.of("L1 Saturday, March 14th - Sunday, March 15th No service between Espanya and Catalunya for track works. Replacement buses run.",
                "L3", "L5 Saturday, March 7th Trains run every 8 minutes in the evening for maintenance."), rows(fragment));
        idle(1000);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Planned works ahead", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // the weekend's: only L5's works fall on it
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("barcelonametro://linestatus/weekend")));
        LineStatusFragment weekend = shown(activity, "LineStatusFragment");
        waitFor(() -> rows(weekend).size() == 1);
        assertEquals(List.of("L5 Planned Work Trains run every 8 minutes in the evening for maintenance."), rows(weekend));

        // and the plain link shows today's status again
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("barcelonametro://linestatus")));
        LineStatusFragment live = shown(activity, "LineStatusFragment");
        waitFor(() -> rows(live).size() == 5);
        assertEquals(List.of("Lines with issues", "L3 Delays", "Good service", "L1", "L5"), rows(live));
    }

    @Test
    public void withNoAnswerOrOfflineTheEmptyViewShows() throws Exception {
        // Stopping the server before opening leaves the request unanswered, so the empty view
        // replaces the list.
        server.stop();
        LineStatusFragment fragment = openLineStatus();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());

        // Restarted on the same port the app uses; onRefresh is called directly to fetch again.
        server.start(MapwayServer.DEFAULT_PORT);
        fragment.onRefresh();
        waitFor(() -> fragment.emptyView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, which shows the empty view even though
        // the server is up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fragment.onRefresh();
        waitFor(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
    }

    @Test
    public void theBellSubscribesALineThatStaysAfterARestartAndIsOnTheStandIn() throws Exception {
        LineStatusFragment fragment = openLineStatus();
        assertFalse(bellOn(fragment, "L3"));
        tapBell(fragment, "L3");
        assertTrue(bellOn(fragment, "L3"));
        // the summary row: the schedule (Monday to Friday, rush hours and midday unless set)
        assertEquals("Weekdays, Rush hour am, Midday, Rush hour pm", rows(fragment).get(0));
        // The sync to the server is asynchronous; the record's monitoring flag turns true once the
        // subscription arrives.
        waitFor(() -> monitor() != null && monitor().optBoolean("monitoring"));
        // Lines are sent as lower-case ids.
        assertEquals("[\"l3\"]", monitor().getJSONArray("lines").toString());

        // a restart: a new process reads the subscription back from the prefs
        activity.finish();
        LineNotificationManager.instance = null;
        LineStatusLoader.instance = null;
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fragment = openLineStatus();
        assertTrue(bellOn(fragment, "L3"));
        tapBell(fragment, "L1");
        assertTrue(bellOn(fragment, "L1") && bellOn(fragment, "L3"));
        // Lines are stored comma-joined in the order they were subscribed.
        assertEquals("l3,l1", prefs("LineNotificationPrefs").getString("Lines", ""));
        waitFor(() -> monitor().optJSONArray("lines").length() == 2);

        // both off: the summary goes and the stand-in stops the alerts
        tapBell(fragment, "L3");
        tapBell(fragment, "L1");
        assertFalse(bellOn(fragment, "L1") || bellOn(fragment, "L3"));
        assertEquals("Lines with issues", rows(fragment).get(0));
        // Turning the last bell off sends monitoring false with an empty line list; the wait
        // covers the asynchronous sync.
        waitFor(() -> !monitor().optBoolean("monitoring") && monitor().optJSONArray("lines").length() == 0);
        assertFalse(monitor().optBoolean("monitoring"));
        assertEquals(0, monitor().getJSONArray("lines").length());
    }

    @Test
    public void aFailedSyncSaysTheChangesWereNotSaved() throws Exception {
        LineStatusFragment fragment = openLineStatus();
        server.stop();
        // With the server stopped the sync fails, and a toast reports it.
        tapBell(fragment, "L5");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your changes could not be saved", ShadowToast.getTextOfLatestToast());
        // kept here all the same
        assertEquals("l5", prefs("LineNotificationPrefs").getString("Lines", ""));
    }

    @Test
    public void aPresetAndACustomScheduleAreSavedAndShowInTheSummary() throws Exception {
        LineStatusFragment fragment = openLineStatus();
        tapBell(fragment, "L3");
        // Child 0 is the summary row, present once any line is subscribed; its tap opens the alert
        // options.
        fragment.recyclerView.getChildAt(0).performClick();
        NotificationSettingsFragment options = shown(activity, "NotificationSettings");
        RadioButton weekends = options.getView().findViewById(R.id.radio_button_weekends);
        weekends.performClick();
        options.getView().findViewById(R.id.done_button).performClick();
        LineStatusFragment after = shown(activity, "LineStatusFragment");
        // Six rows: the summary row and the five rows of the status list.
        waitFor(() -> rows(after).size() == 6);
        assertEquals("Weekends", rows(after).get(0));
        assertEquals("saturday,sunday", prefs("LineNotificationPrefs").getString("Days", ""));
        // The "All+Day" times value is the one the custom screen shows as the all-day box checked.
        assertEquals("All+Day", prefs("LineNotificationPrefs").getString("Times", ""));
        // The server record's days array gets the preset's two days once the sync lands.
        waitFor(() -> monitor() != null && monitor().optJSONArray("days") != null && monitor().optJSONArray("days").length() == 2);

        // the options show the preset; Custom shows its days and times
        after.recyclerView.getChildAt(0).performClick();
        options = shown(activity, "NotificationSettings");
        assertTrue(((RadioButton) options.getView().findViewById(R.id.radio_button_weekends)).isChecked());
        options.getView().findViewById(R.id.radio_button_custom).performClick();
        NotificationCustomSettingsFragment custom = shown(activity, "NotificationCustomSettingsFragment");
        View screen = custom.getView();
        CircleButton saturday = screen.findViewById(R.id.circle_saturday);
        CircleButton sunday = screen.findViewById(R.id.circle_sunday);
        assertTrue(saturday.isSelected() && sunday.isSelected());
        assertFalse(((CircleButton) screen.findViewById(R.id.circle_monday)).isSelected());
        assertTrue(((CompoundButton) screen.findViewById(R.id.all_day_checkbox)).isChecked());

        // Done needs a day and a time
        saturday.performClick();
        sunday.performClick();
        assertFalse(saturday.isSelected());
        assertFalse(screen.findViewById(R.id.done_button).isEnabled());
        screen.findViewById(R.id.circle_monday).performClick();
        assertTrue(screen.findViewById(R.id.done_button).isEnabled());
        screen.findViewById(R.id.all_day_checkbox).performClick();
        assertFalse(screen.findViewById(R.id.done_button).isEnabled());
        screen.findViewById(R.id.early_morning_checkbox).performClick();
        screen.findViewById(R.id.done_button).performClick();

        LineStatusFragment last = shown(activity, "LineStatusFragment");
        waitFor(() -> rows(last).size() == 6);
        assertEquals("Mon, Early morning", rows(last).get(0));
        assertEquals("monday", prefs("LineNotificationPrefs").getString("Days", ""));
        waitFor(() -> monitor().optJSONArray("times").toString().equals("[\"Early+Morning\"]"));
    }

    /**
     * Takes keys and values alternately, e.g. ("a", "1", "b", "2") gives {a=1, b=2}; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    RemoteMessage message(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return new RemoteMessage(data);
    }

    @Test
    public void eachPushTypePostsItsNotificationWithItsTapIntent() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message("mxd_type", "SIMPLE", "mxd_msg_id", "1", "mxd_title", "Hello", "mxd_body", "A message"));
        service.onMessageReceived(message("mxd_type", "URL", "mxd_msg_id", "2", "mxd_title", "Read", "mxd_body", "A page", "mxd_doc_url", "https://example.org/page"));
        service.onMessageReceived(message("mxd_type", "DEEPLINK", "mxd_msg_id", "3", "mxd_title", "Works", "mxd_body", "Planned works", "mxd_deeplink", "barcelonametro://linestatus/planned"));
        service.onMessageReceived(message("mxd_type", "MONITOR", "mxd_msg_id", "4", "mxd_title", "L3", "mxd_body", "Delays on L3", "mxd_action", "linestatus"));
        // Each of the four typed messages posts one notification; getNotification(1) to (4) read
        // them under their mxd_msg_id values.
        assertEquals(4, shadowOf(manager).size());

        Notification simple = shadowOf(manager).getNotification(1);
        assertEquals("Hello", simple.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A message", simple.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(simple.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // A simple message's tap reopens HomeActivity with a fixed action.
        assertEquals("intentRemoteMessage", tap.getAction());

        tap = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        // A URL message's tap carries a barcelonametro URI and the page address as an extra.
        assertEquals("barcelonametro://URL", tap.getDataString());
        assertEquals("https://example.org/page", tap.getStringExtra("mxd_doc_url"));

        tap = shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("barcelonametro://linestatus/planned", tap.getDataString());
        assertEquals("Planned works", tap.getStringExtra("mxd_body"));

        Notification monitor = shadowOf(manager).getNotification(4);
        // Monitor alerts are grouped under "linestatus", and their tap opens the plain line-status
        // link.
        assertEquals("linestatus", monitor.getGroup());
        assertEquals("barcelonametro://linestatus", shadowOf(monitor.contentIntent).getSavedIntent().getDataString());
        // the deep link's tap opens the line status screen
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(tap, 0).size() > 0);

        // ANALYTIC logs, CONFIG_STATE marks the config stale, a message with no type posts nothing
        service.onMessageReceived(message("mxd_type", "ANALYTIC", "mxd_event", "promo"));
        assertTrue(FirebaseAnalytics.getInstance(activity).events.contains("Notification_Triggered_Analytic"));
        // A message holding only CONFIG_STATE sets the stale flag in the RemoteConfigDefault
        // prefs.
        service.onMessageReceived(message("CONFIG_STATE", "1"));
        assertTrue(prefs("RemoteConfigDefault").getBoolean("CONFIG_STALE", false));
        service.onMessageReceived(message("mxd_msg_id", "5", "mxd_title", "No type"));
        // The untyped message leaves the count at four.
        assertEquals(4, shadowOf(manager).size());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheStandIn() throws Exception {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onNewToken("token-1");
        SharedPreferences counters = prefs("firebasecounters");
        // Registration is asynchronous; it is done once the token's hashCode is stored under
        // "hash".
        waitFor(() -> counters.getInt("hash", 0) == "token-1".hashCode());
        assertEquals("token-1".hashCode(), counters.getInt("hash", 0));
        assertEquals("3.1.6", counters.getString("last_app_version", ""));
        assertTrue(counters.getLong("last_check", 0) > 0);
        // Registering also subscribes the app to the PUSH_RC topic.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("PUSH_RC"));
    }

    @Test
    public void theTooltipsShowAsTheRemotePatternAndThePrefsDecide() throws Exception {
        // the pattern names the visits without alerts (2) and the alert counts (0) that get a tooltip
        FirebaseRemoteConfig.getInstance().values.put("user_tooltips_line_status_edit_display_pattern", "0,2");
        LineStatusFragment fragment = openLineStatus();
        // Tooltips appear after a delay, so each check idles before reading the screen's text.
        idle(2500);
        assertFalse(text(fragment.getView()).contains("Tap the bell"));

        // The second visit matches the pattern's 2, so this time the bell tooltip shows.
        activity.showFragment("MXMapFragment", null, null);
        fragment = openLineStatus();
        idle(2500);
        assertTrue(text(fragment.getView()).contains("Tap the bell to get alerts for this line"));
        // the bell's tap dismisses it; the summary row that comes gets its own
        tapBell(fragment, "L3");
        assertFalse(text(fragment.getView()).contains("Tap the bell"));
        idle(2500);
        assertTrue(text(fragment.getView()).contains("Tap to choose when you get alerts"));

        // once the alert options have been seen, no more
        fragment.recyclerView.getChildAt(0).performClick();
        shown(activity, "NotificationSettings");
        activity.showFragment("LineStatusFragment", null, null);
        LineStatusFragment again = shown(activity, "LineStatusFragment");
        waitFor(() -> rows(again).size() == 6);
        idle(2500);
        assertFalse(text(again.getView()).contains("Tap to choose"));
    }

    @Test
    public void aStatusAnswerWithoutItsLinesIsReportedAsAFailedLoad() {
        LineStatusLoader loader = LineStatusLoader.getInstance();
        // Starts true so the test passes only if the listener is called with false.
        boolean[] loaded = {true};
        loader.listener = success -> loaded[0] = success;
        // onSuccess gets the same request object that statusRequest holds, so the answer is
        // handled as the status request's.
        loader.statusRequest = new HttpRequest(loader);
        // The response object has no lines in it.
        loader.onSuccess(loader.statusRequest, "{\"msptl_response\": {}}");
        assertFalse(loaded[0]);
    }
}

/*
 * Drives the station popup's status-and-departures screens for Catalunya against a local test
 * server whose clock starts at 10:02, and also checks how HttpRequest reads a stream that breaks
 * midway. The activity comes from a controller kept as a field, so a test can recreate it as a
 * rotation would. rows renders each ListView row through texts, which walks the row's view tree
 * collecting visible TextView texts and "(!)" for a visible alert image. pullDown sends a downward
 * drag so the board's swipe-refresh layout starts refreshing.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.openStatusDepartures;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The popup's "Status & Departures": the station's lines with their status, then a line's departures. */
@RunWith(RobolectricTestRunner.class)
public class DeparturesTest {

    MapwayServer server = new MapwayServer();
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        Screens.start(server, LocalDateTime.of(2026, 3, 4, 10, 2));
        // Kept so the server-down test can call controller.recreate() and get the rebuilt
        // activity.
        controller = Screens.launch();
        activity = controller.get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens Catalunya's popup as a tap on the map does, then its "Status & Departures" row. */
    ListView openLines() throws InterruptedException {
        return openStatusDepartures(activity, server, "Catalunya");
    }

    /** The texts of each row the list shows. */
    static List<String> rows(ListView list) {
        return Screens.rows(list, DeparturesTest::texts);
    }

    /** The row's visible texts and "(!)" for its alert. */
    static String texts(View view) {
        StringBuilder row = new StringBuilder();
        texts(view, row);
        return row.toString().trim();
    }

    static void texts(View view, StringBuilder out) {
        // Hidden TextViews are skipped, so rows show only what a user sees. Each text is followed
        // by a space, which texts(View) trims from the end.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
        // The alert marker gets no trailing space, so it follows the status text directly, as in
        // "L3 Delays (!)".
        if (view.getId() == R.id.alert_image && view.getVisibility() == View.VISIBLE) out.append("(!)");
        // Children are visited depth first, in order. The instanceof check in the loop condition
        // ends the loop at once for a view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    void pullDown(View view) {
        // Every event shares the down time t, and each event time of t plus y keeps the times
        // rising through the gesture.
        long t = SystemClock.uptimeMillis();
        // Goes down at y 20, moves from 60 to 420 in 40 pixel steps, then goes up at 420. That is
        // a 400 pixel downward drag at x 100, ending 500 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 420; y += 40) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    @Test
    public void showsTheLinesStatusesAndALinesDeparturesFromTheServer() throws Exception {
        ListView lines = openLines();
        // L1 runs a good service, L3 has delays (mapway-data.json)
        assertEquals(List.of("L1 Good Service", "L3 Delays (!)"), rows(lines));

        shadowOf(lines).performItemClick(0);
        DepartureResultsFragment board = shown(activity, "DepartureResultsFragment");
        waitFor(() -> board.adapter != null);
        // L1 (mapway-data.json): every 4 min from 05:00, 2 min a stop; Catalunya is 7 stops from Mercat Nou, 1 from Urquinaona: 10:02, 10:06...
        assertEquals(List.of("URQUINAONA", "Urquinaona Due and in 4, 8, 12", "MERCAT NOU", "Mercat Nou Due and in 4, 8, 12"), rows(board.listView));

        server.clock = Clock.offset(server.clock, Duration.ofMinutes(3));
        pullDown(board.swipeRefresh);
        assertTrue(board.swipeRefresh.isRefreshing());
        // the layout calls its listener when its spinner animation ends, which Robolectric's animation runner never reports
        board.onRefresh();
        // At 10:05 the next Urquinaona train, at 10:06, is 1 minute away, so the wait ends when
        // that row's short time starts with 1. The later trains then follow at 5, 9 and 13.
        waitFor(() -> board.adapter.rows.get(1).shortTime.startsWith("1"));
        assertEquals("Urquinaona 1 mins and in 5, 9, 13", rows(board.listView).get(1));
        // The spinner is cleared once the new answer is shown.
        assertFalse(board.swipeRefresh.isRefreshing());

        // back goes to the lines, then to the station's popup
        activity.onBackPressed();
        // Idling lets the back transition finish before the attached tag is read.
        idle(500);
        assertEquals("StatusDeparturesFragment", activity.attachedTag);
        activity.onBackPressed();
        idle(500);
        StationInfoHoldFragment popup = (StationInfoHoldFragment) activity.getCurrentFragment();
        assertEquals("Catalunya", popup.stationRepository.getStationName(popup.stationId));
    }

    @Test
    public void withTheServerDownTheBoardSaysDeparturesAreUnavailable() throws Exception {
        server.stop();
        ListView lines = openLines();
        // With no status answer, the lines show their codes alone, with no status or alert.
        assertEquals(List.of("L1", "L3"), rows(lines));

        shadowOf(lines).performItemClick(1);
        DepartureResultsFragment board = shown(activity, "DepartureResultsFragment");
        waitFor(() -> board.adapter != null);
        // The failed request leaves a single message row in place of departures.
        assertEquals(List.of("Departures are unavailable at the moment."), rows(board.listView));

        // turned after the failure: the new screen's board asks again
        server.start(MapwayServer.DEFAULT_PORT);
        // recreate rebuilds the activity. The board fragment is found again by its tag, and it
        // must request anew now that the server is back.
        activity = controller.recreate().get();
        DepartureResultsFragment again = shown(activity, "DepartureResultsFragment");
        waitFor(() -> again.adapter.rows.size() > 1);
        // DIAGONAL heads the board for the line tapped at index 1.
        assertEquals("DIAGONAL", rows(again.listView).get(0));
    }

    @Test
    public void departuresPastMidnightCountTheirMinutesAndServicesWithoutDestinationsAreSkipped() throws Exception {
        // Friday 23:58: L1 runs to 02:00, so trains leave at 23:58, 00:02, 00:06, 00:10
        ZoneId madrid = ZoneId.of("Europe/Madrid");
        // A fixed clock in the Madrid zone pins the server's time, so its late-night schedule
        // applies.
        server.clock = Clock.fixed(LocalDateTime.of(2026, 3, 6, 23, 58).atZone(madrid).toInstant(), madrid);
        shadowOf(openLines()).performItemClick(0);
        DepartureResultsFragment board = shown(activity, "DepartureResultsFragment");
        waitFor(() -> board.adapter != null);
        // The rows match those at 10:02: trains after midnight still count on as 4, 8 and 12
        // minutes.
        assertEquals(List.of("URQUINAONA", "Urquinaona Due and in 4, 8, 12", "MERCAT NOU", "Mercat Nou Due and in 4, 8, 12"), rows(board.listView));

        // a service whose events name no destination adds nothing; the other service still shows
        board.onSuccess(board.departuresRequest, "{\"msptl_response\": {\"server_response\": {\"fboard_result\": {"
                + "\"fboard_request_time\": \"10:00:00\", \"fboard_events\": [{\"service\": \"L1:Eastbound\", \"std\": \"10:04:00\"},"
                + " {\"service\": \"L1:Westbound\", \"departing_to\": \"Mercat Nou\", \"std\": \"10:04:00\"}]}}}}");
        // Only the event with departing_to makes rows, and the board's earlier rows are replaced.
        // Its std of 10:04:00 against request time 10:00:00 gives 4 mins.
        assertEquals(List.of("MERCAT NOU", "Mercat Nou 4 mins"), rows(board.listView));
    }

    @Test
    public void anAnswerCutOffMidwayIsAnErrorNotAShortAnswer() {
        // the connection drops after the body's first line
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream("{\"departures\": [\n".getBytes()), new InputStream() {
            // Every read after the first line throws, as a connection dropped mid-body does.
            public int read() throws IOException { throw new IOException("Connection reset"); }
        });
        // readStream must let the IOException through rather than return the partial text it has
        // read.
        assertThrows(IOException.class, () -> HttpRequest.readStream(new HttpRequest(null), cut));
    }
}

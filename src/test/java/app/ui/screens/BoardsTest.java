/*
 * Drives the Espanya arrival, train-time and first-and-last boards through the app's screens
 * against a local test server whose clock starts at 10:00, and asserts the rows each board
 * renders. Before each test, start starts the server and the app, clears the arrival cache and
 * looks up Espanya's id, which station() packs into the args every board is opened with. Each
 * helper opens a screen, waits for its asynchronous load and returns the fragment. Tests can then
 * move the server clock or data, leave through showMapFragment and reopen the board to see a fresh
 * answer. stop shuts the server after each test.
 */
package app.ui.screens;

import static app.ui.screens.Screens.open;
import static app.ui.screens.Screens.rows;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.stationId;
import static app.ui.screens.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.data.ArrivalCache;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.TrainTimeBoardFragment;

/** Espanya's boards (L1 and L3), opened by their tags with the station's args as their back links open them. */
@RunWith(RobolectricTestRunner.class)
public class BoardsTest {

    /**
     * Declared as an instance field, so JUnit's new instance for each test method gives each test
     * its own server object. Its clock and data file can be swapped mid-test.
     */
    MapwayServer server = new MapwayServer();
    HomeActivity activity;
    int espanya;

    @Before
    public void start() throws Exception {
        Screens.start(server, LocalDateTime.of(2026, 3, 4, 10, 0));
        // The cache is static, so it is cleared to keep arrivals from an earlier test in the same
        // process from feeding this test's boards.
        ArrivalCache.cache.clear();
        activity = startApp();
        // Looked up by name after startApp, so the id is whatever the loaded station data gives
        // Espanya.
        espanya = stationId("Espanya");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds new args holding only the station id under "station-id". Each caller gets its own
     * Bundle, so keys one caller adds do not reach the others.
     */
    Bundle station() {
        Bundle args = new Bundle();
        args.putInt("station-id", espanya);
        return args;
    }

    /** The arrival boards' selection, with the station status the popup fetched (StationInfoFragment.statusJson). */
    ArrivalBoardSelectionFragment openArrivalBoards() throws InterruptedException {
        // Nulled first so the wait below passes only once this popup has fetched its own
        // station-master data, not on data left from an earlier open.
        StationInfoHoldFragment.stationMasterData = null;
        activity.mapFragment.openStationInfo(espanya);
        StationInfoHoldFragment popup = shown(activity, "StationInfoHoldFragment");
        StationInfoFragment info = (StationInfoFragment) popup.childFragments.peek();
        // The status answer and the station-master data both arrive asynchronously. The status
        // JSON is needed below to build the selection's args.
        waitFor(() -> info.statusJson != null && StationInfoHoldFragment.stationMasterData != null);
        // the popup's station-master request (the station detail screens' data)
        assertEquals("Espanya", StationInfoHoldFragment.stationMasterData.getStation().optString("name"));
        Bundle args = station();
        // Passing the popup's status answer lets the selection label the groups with their
        // statuses. The test's last part opens it without this key.
        args.putString("station-status-response", info.statusJson);
        ArrivalBoardSelectionFragment select = open(activity, "ArrivalBoardSelectionFragment", args);
        // Returns only once the adapter has items, so callers can read or tap rows straight away.
        waitFor(() -> select.adapter.getItemCount() > 0);
        return select;
    }

    /** Taps a service group of the selection; its arrival board. */
    ArrivalBoardFragment openGroup(ArrivalBoardSelectionFragment select, int group) throws InterruptedException {
        // Waiting again lets the helper take a selection the caller has just reopened, as the
        // clock-offset part of the first test does.
        waitFor(() -> select.adapter.getItemCount() > 0);
        ((RecyclerView) select.getView().findViewById(R.id.arrival_list)).findViewHolderForAdapterPosition(group).itemView.performClick();
        return shown(activity, "ArrivalBoardFragment");
    }

    @Test
    public void arrivalBoardsShowTheServiceGroupsThenAGroupsArrivalsByPlatform() throws Exception {
        ArrivalBoardSelectionFragment select = openArrivalBoards();
        // mapway-data.json: L1 runs a good service, L3 has delays
        assertEquals(List.of("Good service", "Delays"), rows((RecyclerView) select.getView().findViewById(R.id.arrival_list)));
        // Position 1 is the L3 group with delays, which openGroup taps next.
        assertEquals("L3", select.adapter.items.get(1).codes);
        ArrivalBoardFragment board = openGroup(select, 1);

        // L3 every 5 min from 05:00, 2 min a stop, 3 min late: Espanya is stop 3 northbound (05:04 + 5n)
        // and stop 8 southbound (05:14 + 5n); live times only within 12 min
        List<String> rows = rows((RecyclerView) board.getView().findViewById(R.id.arrival_board_list));
        // Ten rows: a platform header "1" at index 0 and "2" at index 5, with four arrivals under
        // each header.
        assertEquals(10, rows.size());
        assertEquals("1", rows.get(0));
        // Northbound, the next train after 10:00 is due at 10:04 (05:04 plus 5 × 60), 4 minutes
        // away, and the 3 minute delay makes 7 mins. The following 10:09 train shows 9 mins as
        // Scheduled.
        assertEquals("Diagonal 7 mins Delayed 3 min Waiting at Sants Estació", rows.get(1));
        assertEquals("Diagonal 9 mins Scheduled Waiting at Sants Estació", rows.get(2));
        assertEquals("2", rows.get(5));
        // Southbound, the next train is also due at 10:04 (05:14 plus 5 × 58), so it too reads 7
        // mins with the delay.
        assertEquals("Sants Estació 7 mins Delayed 3 min Between Liceu and Drassanes", rows.get(6));
        assertEquals(View.VISIBLE, board.issueLayout.getVisibility());
        assertEquals("Delays", board.issueHeader.getText().toString());
        assertTrue(board.issueDescription.getText().toString().startsWith("Posted at 09:48"));
        // Tapping show more expands the issue text and flips the link's label.
        board.showMoreView.performClick();
        assertEquals("Show less", board.showMoreView.getText().toString());

        // Moving the server clock 2 minutes on and reopening through the map checks that the board
        // asks the server again instead of reusing its rows. The 10:04 train is now 2 minutes
        // away, and with 3 minutes late it reads 5 mins.
        server.clock = Clock.offset(server.clock, Duration.ofMinutes(2));
        board.showMapFragment();
        board = openGroup(shown(activity, "ArrivalBoardSelectionFragment"), 1);
        assertEquals("Diagonal 5 mins Delayed 3 min Waiting at Sants Estació", rows((RecyclerView) board.getView().findViewById(R.id.arrival_board_list)).get(1));

        // opened without the station's status (as a back link can), the groups still show
        ArrivalBoardSelectionFragment bare = open(activity, "ArrivalBoardSelectionFragment", station());
        waitFor(() -> bare.adapter.getItemCount() > 0);
        assertEquals(List.of("L1", "L3"), List.of(bare.adapter.items.get(0).codes, bare.adapter.items.get(1).codes));
    }

    /**
     * Opens Espanya's train-time line list, checks that it offers L1 and L3, and taps the row at
     * index line. The wait ends on either rows or the "No results" empty text, so the server-down
     * test can use it too.
     */
    TrainTimeBoardFragment openTrainTimes(int line) throws InterruptedException {
        StationLineSelectFragment lines = open(activity, "TrainTimeLineFragment", station());
        ListView list = lines.getView().findViewById(R.id.line_selection_list);
        assertEquals(List.of("L1", "L3"), rows(list));
        shadowOf(list).performItemClick(line);
        TrainTimeBoardFragment board = shown(activity, "TrainTimeBoardFragment");
        waitFor(() -> board.adapter.getCount() > 0 || board.emptyView.getText().toString().equals("No results"));
        return board;
    }

    @Test
    public void trainTimesShowALinesTimesByDirectionSortedByMinutes() throws Exception {
        // At 10:00 the eastbound trains fall at 10:02, 10:06, 10:10 and 10:14, giving 2, 6, 10 and
        // 14 mins. The direction label shows only on the first row of each group, and the 14
        // minute train reads Scheduled rather than Expected.
        TrainTimeBoardFragment board = openTrainTimes(0);
        // L1 every 4 min from 05:00, 2 min a stop: Espanya is stop 4 eastbound (05:06 + 4n), stop 6 westbound (05:10 + 4n)
        assertEquals(List.of(
                "Eastbound Urquinaona Expected 2 mins", "Urquinaona Expected 6 mins", "Urquinaona Expected 10 mins", "Urquinaona Scheduled 14 mins",
                "Westbound Mercat Nou Expected 2 mins", "Mercat Nou Expected 6 mins", "Mercat Nou Expected 10 mins", "Mercat Nou Scheduled 14 mins"),
                rows((ListView) board.getView().findViewById(R.id.arrival_list)));

        // Three minutes on, the clock reads 10:03, so the 10:06 eastbound train comes first at 3
        // mins.
        server.clock = Clock.offset(server.clock, Duration.ofMinutes(3));
        board.showMapFragment();
        board = openTrainTimes(0);
        assertEquals("Eastbound Urquinaona Expected 3 mins", rows((ListView) board.getView().findViewById(R.id.arrival_list)).get(0));
    }

    @Test
    public void trainTimesShowATrainWithoutAServiceOrWithoutATime() throws Exception {
        TrainTimeBoardFragment board = openTrainTimes(0);
        // A request with its url set lets onSuccess be fed a hand-written answer directly, without
        // the server. One event has a destination and an eta but no service; the other has a
        // service but no eta.
        HttpRequest request = new HttpRequest(board);
        request.url = "arrivals";
        board.onSuccess(request, "{\"msptl_response\": {\"server_response\": {\"fboard_result\": {\"fboard_request_time\": \"10:00\", \"fboard_events\": ["
                + "{\"departing_to\": \"Urquinaona\", \"eta\": \"10:02\"}, {\"departing_to\": \"Mercat Nou\", \"service\": \"L1:eastbound\"}]}}}}");
        // The serviceless event lands under Westbound, 2 mins from request time 10:00 to eta
        // 10:02. The eta-less one reads Scheduled with no minutes, and Eastbound still sorts
        // first.
        assertEquals(List.of("Eastbound Mercat Nou Scheduled", "Westbound Urquinaona Expected 2 mins"), rows((ListView) board.getView().findViewById(R.id.arrival_list)));
    }

    /**
     * Works like openTrainTimes for the first-and-last screen. It waits until the adapter's
     * service request has left REQUESTING, whether the request succeeded or failed.
     */
    FirstLastFragment openFirstLast(int line) throws InterruptedException {
        LineSelectFragment lines = open(activity, "FirstLastLineFragment", station());
        ListView list = lines.getView().findViewById(R.id.line_selection_list);
        assertEquals(List.of("L1", "L3"), rows(list));
        shadowOf(list).performItemClick(line);
        FirstLastFragment days = shown(activity, "FirstLastFragment");
        waitFor(() -> days.adapter.serviceState != HttpRequest.RequestState.REQUESTING);
        return days;
    }

    @Test
    public void firstAndLastTrainsShowTheWeekOfTheChosenLine() throws Exception {
        FirstLastFragment days = openFirstLast(1);
        // L3 every 5 min, 05:00 to midnight, Fridays to 02:00, all night on Saturdays; Espanya is 4 min from
        // the northbound start, 14 min from the southbound one
        List<String> rows = rows(days.listView);
        assertEquals(7, rows.size());
        // L3 northbound trains start at 05:00 and reach Espanya 4 minutes in, so the first is
        // 05:04 and, with service ending at midnight, the last is 00:04. Southbound adds 14
        // minutes instead, giving 05:14 and 00:14.
        assertEquals("Monday 05:04 to Diagonal 05:14 to Sants Estació 00:04 to Diagonal 00:14 to Sants Estació", rows.get(0));
        // Friday's later end at 02:00 moves the last trains to 02:04 and 02:14.
        assertEquals("Friday 05:04 to Diagonal 05:14 to Sants Estació 02:04 to Diagonal 02:14 to Sants Estació", rows.get(4));
        assertTrue(rows.get(5).startsWith("Saturday All day service to Diagonal All day service to Sants Estació"));
        // its view made again (as back from a screen over it makes it) asks again and shows each time once
        activity.getSupportFragmentManager().beginTransaction().detach(days).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(days).commitNow();
        // A final alias of days so the lambda below can capture it, since days is reassigned
        // further down.
        FirstLastFragment back = days;
        waitFor(() -> back.adapter.serviceState != HttpRequest.RequestState.REQUESTING);
        assertEquals(rows, rows(back.listView));
        // Each day label must be bold exactly when its text equals today's long day name in the
        // default locale, and not bold otherwise.
        String today = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            TextView day = days.adapter.getView(i, null, days.listView).findViewById(R.id.first_last_day_of_week);
            assertEquals(day.getText().equals(today), day.getTypeface() != null && day.getTypeface().getStyle() == Typeface.BOLD);
        }
        // Tapping a day row leaves the list order as it was, with Monday still first.
        shadowOf(days.listView).performItemClick(0);
        assertEquals("Monday", rows(days.listView).get(0));

        // Makes a temporary copy of the server's data with every "first": "05:00" entry changed to
        // 06:00, which covers both lines. deleteOnExit removes the file when the JVM ends.
        Path data = Files.createTempFile("mapway-data", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(server.dataFile).replace("\"first\": \"05:00\"", "\"first\": \"06:00\""));
        server.dataFile = data;
        days.showMapFragment();
        days = openFirstLast(1);
        // After reopening, Monday's first trains move an hour later to 06:04 and 06:14 while the
        // last trains stay the same. This shows the screen reads the new data rather than earlier
        // rows.
        assertEquals("Monday 06:04 to Diagonal 06:14 to Sants Estació 00:04 to Diagonal 00:14 to Sants Estació", rows(days.listView).get(0));
    }

    @Test
    public void withTheServerDownTheBoardsShowTheirUnavailableOrEmptyState() throws Exception {
        // Stopping the server first makes every board request below fail.
        server.stop();
        ArrivalBoardSelectionFragment select = open(activity, "ArrivalBoardSelectionFragment", station());
        waitFor(() -> select.infoText.getText().toString().equals("Unavailable"));
        assertEquals("Unavailable", select.infoText.getText().toString());
        // The failed selection shows "Unavailable" and no groups at all.
        assertEquals(0, select.adapter.getItemCount());

        Bundle args = station();
        // This board is opened directly with a line code under "mxd_station-id". Its empty text is
        // read at once, with no wait.
        args.putString("mxd_station-id", "L1");
        ArrivalBoardFragment board = open(activity, "ArrivalBoardFragment", args);
        assertEquals("No results", board.emptyView.getText().toString());

        TrainTimeBoardFragment times = openTrainTimes(0);
        assertEquals("No results", times.emptyView.getText().toString());

        FirstLastFragment days = openFirstLast(0);
        // With no answer, each day's row shows "Unavailable" for both directions.
        assertEquals("Monday Unavailable Unavailable", rows(days.listView).get(0));
    }
}

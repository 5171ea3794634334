/*
 * Drives the line-status nudge through the real home screen under Robolectric, with a mapway test
 * server and a fixed clock time. Each test sets the remote display pattern, visits L1's departures
 * from Catalunya's popup and returns to the map, then checks which return started IxteVoActivity
 * and what its card's buttons do. The pattern lives in the shared AppPreferences config, so the
 * teardown removes it before the next test.
 */
package app.ixtevo;

import static app.ui.screens.Screens.freshBilling;
import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.openStatusDepartures;
import static app.ui.screens.Screens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;

import app.config.AppPreferences;
import app.onboarding.Onboarded;
import app.ui.screens.Screens;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ixtevo.IxteVoActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The line-status nudge: shown as the user leaves a line's departures at a visit the remote pattern names. */
@RunWith(RobolectricTestRunner.class)
public class NudgeTest {

    /**
     * Key of the remote config value that names the visits at which the nudge shows, e.g. "2" or
     * "1, 5".
     */
    static final String PATTERN = "user_nudges_line_status_location_based_display_pattern";
    Context context = RuntimeEnvironment.getApplication();
    MapwayServer server = new MapwayServer();
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        Screens.start(server, LocalDateTime.of(2026, 3, 4, 10, 2));
        freshBilling();
        Onboarded.mark();
        activity = startApp();
        // The start itself must not start the nudge, so any intent found later comes from a visit.
        assertNull(nudge());
    }

    @After
    public void stop() {
        server.stop();
        // The config object outlives the test, so a pattern left here would change the next test's
        // visits.
        AppPreferences.getInstance().config.values.remove(PATTERN);
    }

    /** Catalunya's popup, "Status & Departures", then L1's departures; back to the map. */
    Intent visitL1Departures() throws InterruptedException {
        // Item 0 of the departures list is L1's; each idle lets the click's screen change run
        // before the map is shown again.
        shadowOf(openStatusDepartures(activity, server, "Catalunya")).performItemClick(0);
        idle(500);
        activity.showFragment("MXMapFragment", null, null);
        idle(500);
        // Returning to the map is the leave that can start the nudge; null means it did not.
        return nudge();
    }

    /** The nudge the app started, if any. */
    Intent nudge() {
        return Screens.started(activity, IxteVoActivity.class);
    }

    @Test
    public void theNudgeShowsAtTheNamedVisitAndItsButtonsWork() throws Exception {
        AppPreferences.getInstance().config.values.put(PATTERN, "2");
        // With pattern "2", the first visit starts nothing and the second starts the nudge.
        assertNull(visitL1Departures());
        Intent nudge = visitL1Departures();
        assertEquals("IxteVoLineStatusLocationBasedNudgeSeen", nudge.getStringExtra("eventLocation"));
        // leaving again does not repeat it
        activity.showFragment("MXMapFragment", null, null);
        idle(500);
        assertNull(nudge());

        // Both cards are built from the one nudge intent; the displays counter checked at the end
        // reads 2 after the two.
        IxteVoActivity card = Robolectric.buildActivity(IxteVoActivity.class, nudge).setup().get();
        assertEquals("Is L1 running well?", ((TextView) card.findViewById(R.id.consumer_flow_title)).getText().toString());
        card.findViewById(R.id.consumer_flow_button_positive).performClick();
        // The positive button opens the app's line-status link and closes the card; the negative
        // one opens nothing and also closes it.
        assertEquals("barcelonametro://line-status", shadowOf(card).getNextStartedActivity().getData().toString());
        assertTrue(card.isFinishing());

        IxteVoActivity again = Robolectric.buildActivity(IxteVoActivity.class, nudge).setup().get();
        again.findViewById(R.id.consumer_flow_button_negative).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
        assertEquals(2, context.getSharedPreferences("IxteVoPreferences", 0).getInt("LocationBasedLineStatusUserNudgeDisplays", 0));
    }

    @Test
    public void withoutAPatternOrAtOtherVisitsNoNudgeShows() throws Exception {
        // With no pattern nothing shows; then "1, 5" is set and the second visit, not named by it,
        // shows nothing either.
        assertNull(visitL1Departures());
        AppPreferences.getInstance().config.values.put(PATTERN, "1, 5");
        assertNull(visitL1Departures());
    }
}

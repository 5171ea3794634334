/*
 * Tests the home map as HomeActivity builds it: the start state, tapping stations into the info
 * popup, swiping the popup away, a closed station, station search, the nearest-station action and
 * the walking overlay. Taps are real touch events placed by converting a station's map coordinates
 * into view pixels, and each action is followed by idle so posted animations and fragment changes
 * finish before the assertions. The location fix is a static field, cleared after every test.
 */
package app.map.route;

import static app.ui.screens.Screens.fix;
import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.snackbarText;
import static app.ui.screens.Screens.stationId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import app.map.overlay.tile.SelectionOverlay;
import app.map.overlay.tile.TileOverlay;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.StationInfo;
import app.ui.screens.StationInfoHoldFragment;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.LineCoverageView;
import uk.co.teldera.isubway.ui.SearchActivity;

/** The home screen's map, opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class StationMapFragmentTest {

    HomeActivity activity;
    StationMapFragment map;
    RoutePlanner planner;

    @Before
    public void startTheApp() {
        // setup runs the activity through to resumed; the short idle lets posted work finish
        // before the map fragment is read.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(200);
        map = activity.mapFragment;
        // The first planner's station entries give the map coordinates that tap and the centre
        // checks use.
        planner = RoutePlannerHolder.getFirstPlanner();
    }

    @After
    public void clearTheFix() {
        // A static fix set by the location tests would otherwise be seen by the next test.
        FusedLocationProviderApi.currentFix = null;
    }

    /** Taps the map where the station is drawn. */
    void tap(String name) {
        StationInfo station = planner.getStationEntry(stationId(name));
        Rectangle visible = map.tileView.getVisibleRectangle();
        // Map coordinates become view pixels: subtract the visible rectangle's origin, then scale
        // by the pinch zoom; a station at x 1400 with origin x 1300 and zoom 2 lands at 200 px.
        float x = (station.x - visible.origin.x) * map.tileView.pinchZoom;
        float y = (station.y - visible.origin.y) * map.tileView.pinchZoom;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag; the long idle
        // lets the popup open.
        map.tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    StationInfoHoldFragment popup() {
        return (StationInfoHoldFragment) activity.getSupportFragmentManager().findFragmentByTag("StationInfoHoldFragment");
    }

    @Test
    public void theAppOpensOnTheMap() {
        assertTrue(map.isVisible());
        assertEquals("MXMapFragment", map.getTag());
        assertEquals(1300, map.tileView.getCentre().x);
        assertNotNull(map.tileView.getConfig());
        assertEquals("Barcelona Metro", activity.toolbar.getTitle().toString());
    }

    @Test
    public void tappingAStationOpensItsPopupAndPulsesIt() {
        tap("Diagonal");
        StationInfoHoldFragment popup = popup();
        assertNotNull(popup);
        assertEquals(stationId("Diagonal"), popup.stationId);
        assertTrue(popup.nameView.getText().toString().startsWith("Diagonal"));
        LineCoverageView lines = popup.getView().findViewById(R.id.station_info_line_coverage_view);
        assertEquals("L3", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("L5", ((TextView) lines.getChildAt(1)).getText().toString());
        assertNotNull(popup.getView().findViewById(R.id.aff_status_departures));

        SelectionOverlay selection = map.overlayView.getSelectedStationOverlay();
        assertEquals(planner.getStationEntry(stationId("Diagonal")).x, selection.getSelected().x);
        // The selected station's scale is read twice, 100 ms apart; a change shows the pulse
        // animation is running.
        int pulse = selection.getSelected().scale;
        idle(100);
        assertNotEquals(pulse, selection.getSelected().scale);
    }

    @Test
    public void swipingThePopupDownClosesItBackToTheMap() {
        tap("Liceu");
        View header = popup().headerLayout;
        long now = SystemClock.uptimeMillis();
        // The finger goes down near the header's top at y 10 and lifts at y 300, a 290 px downward
        // drag; after the idle the popup is gone and selectedStationId is back to -1.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(2000);
        assertNull(popup());
        assertTrue(map.isVisible());
        assertEquals(-1, map.selectedStationId);
    }

    @Test
    public void aClosedStationSaysSo() {
        tap("Poble Sec");
        // A closed station opens no popup, only a snackbar.
        assertNull(popup());
        assertEquals("This station is closed.", snackbarText(activity));
    }

    @Test
    public void searchFindsAStationByPartOfItsNameAndOpensIt() {
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_search));
        // The search is opened for a result, so its request is taken from the shadow to build
        // SearchActivity with the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), request.intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        EditText text = search.findViewById(R.id.search_text);
        ListView results = search.findViewById(R.id.search_results);
        // Blank text lists nothing, "sants" lists two, "ACEU" none and "lice" one, so the match
        // ignores case ("lice" finds Liceu).
        text.setText("   ");
        assertEquals(0, results.getAdapter().getCount());
        text.setText("sants");
        assertEquals(2, results.getAdapter().getCount());
        text.setText("ACEU");
        assertEquals(0, results.getAdapter().getCount());
        text.setText("lice");
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertTrue(search.isFinishing());

        // The two activities were built apart, so the search's result intent is handed to the home
        // activity by hand, as a finished request would return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle(1000);
        assertEquals(stationId("Liceu"), popup().stationId);
        assertEquals(planner.getStationEntry(stationId("Liceu")).x, map.tileView.getCentre().x);
    }

    @Test
    public void nearestSelectsTheStationClosestToTheFix() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine-location permission is granted and a fix is set near Passeig de Gràcia, so the
        // nearest action selects it, centres the map on it and shows no snackbar.
        FusedLocationProviderApi.currentFix = fix(41.3921, 2.1655);
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nearest));
        idle(100);
        assertEquals(stationId("Passeig de Gràcia"), map.selectedStationId);
        assertEquals(planner.getStationEntry(stationId("Passeig de Gràcia")).x, map.tileView.getCentre().x);
        assertNull(snackbarText(activity));
    }

    @Test
    public void aFixFarAwaySaysItIsOutsideTheArea() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FusedLocationProviderApi.currentFix = fix(41.9794, 2.8214); // Girona
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nearest));
        idle(100);
        // A fix well outside the map gets a snackbar instead of a selection.
        assertEquals("You are outside the area of the map.", snackbarText(activity));
    }

    @Test
    public void theWalkingOverlayTogglesTheWalkingLinks() {
        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_walking));
        // The walking toggle is a static flag, so a test ending with it on would leave it on for
        // the next; this one toggles it back off.
        assertTrue(StationMapFragment.walkingRouteActive);
        TileOverlay walks = (TileOverlay) map.overlayView.overlays.get(0);
        // While on, the first overlay holds two walking segments; toggling again empties the
        // overlay list after the idle.
        assertEquals(2, walks.segments.size());

        map.onOptionsItemSelected(new RoboMenuItem(R.id.menu_walking));
        idle(1000);
        assertFalse(StationMapFragment.walkingRouteActive);
        assertTrue(map.overlayView.overlays.isEmpty());
    }
}

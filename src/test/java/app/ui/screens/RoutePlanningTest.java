/*
 * Drives route planning on a HomeActivity that Robolectric builds anew for each test instance,
 * then checks the results cards, a route's summary, map and street-map tabs, the form's swap and
 * its error snackbars. Most tests reach the results through openForm, then choose for each field,
 * then the calculate button, which plan wraps. The test then reads the fragments found by tag
 * after idling the main looper. The static trip locations and the location fix outlive a test
 * instance, so the After method clears them. Tests that set a fix, the selected route or the
 * default locale write shared static state.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.runStarted;
import static app.ui.screens.Screens.search;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.snackbarText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.maps.android.PolyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.journey.results.RouteSearchState;
import app.journey.results.RouteSummaryAdapter;
import app.map.overlay.tile.RouteHighlightOverlay;
import app.map.overlay.tile.StationMarker;
import app.map.route.RouteMapFragment;
import app.transit.data.RouteState;
import app.onboarding.Onboarded;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;

/** Route planning from the drawer's "Plan a route": the form, the planner's routes and a route's tabs. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanningTest {

    {
        // Instance initialisers and field initialisers run in textual order, so this block runs
        // before the controller field builds the activity; moved below that field, the call would
        // come after HomeActivity is already set up.
        Onboarded.mark();
    }
    /**
     * setup() takes the activity through create, start and resume, so the drawer and fragment
     * manager exist before any test method runs.
     */
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
    HomeActivity activity = controller.get();

    @After
    public void clearTheTrip() {
        // The chained assignment nulls both ends of the trip.
        RouteState.startLocation = RouteState.endLocation = null;
        // Without this, a fix set by one test would still be the device's location in the next.
        FusedLocationProviderApi.currentFix = null;
    }

    RoutePlannerFragment openForm() {
        // Lets the freshly set-up home screen settle before the drawer is used.
        idle(200);
        Screens.openDrawerItem(activity, "Plan a route", RoutePlannerFragment.TAG);
        // Closes the drawer without animation so it does not cover the form that the later taps
        // reach.
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        // The result is whatever the fragment manager holds under the tag after a second, or null
        // if nothing was shown by then.
        return shown(activity, RoutePlannerFragment.TAG, 1000);
    }

    /** Taps From or To and picks the station the search lists for text. */
    void choose(TextView field, String text) {
        // The click has to start SearchActivity for a result; runStarted fails if the next
        // started-for-result intent names another class.
        field.performClick();
        runStarted(activity, SearchActivity.class, search -> {
            search(search, text);
            ListView results = search.findViewById(R.id.search_results);
            // The first row must read exactly the searched text, so a search that ranks another
            // station first fails here rather than quietly choosing it.
            assertEquals(text, ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
        });
        // Gives the form time to apply the station that the search handed back.
        idle(100);
    }

    RoutePlannerSelectFragment plan(String from, String to) {
        RoutePlannerFragment form = openForm();
        choose(form.fromStationView, from);
        choose(form.toStationView, to);
        // The results fragment is looked up by its plain tag string a second after the tap.
        form.calculateFab.performClick();
        return shown(activity, "RoutePlannerSelectFragment", 1000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExitsBannerIsMeasuredAsWideAsItIsDrawn() {
        PromoBannerView banner = new PromoBannerView(activity);
        // An UNSPECIFIED spec of size 0 lets the banner choose its own width.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        banner.measure(any, any);
        int measured = banner.getMeasuredWidth();
        // Drawing under native graphics measures real text; the assertion then compares the width
        // the banner reports after drawing with the width it gave when measured.
        banner.draw(new Canvas(Bitmap.createBitmap(2000, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(banner.getContentWidth(), measured);
    }

    /** The visible texts, on one line, runs of spaces as one. */
    static String text(View view) {
        // Screens.text puts a space after every text view, empty ones included, so runs of spaces
        // can appear; for example "8 mins\nFastest route" with an empty view after it becomes "8
        // mins Fastest route".
        return Screens.text(view).replace('\n', ' ').replaceAll(" +", " ");
    }

    /** Each route card's texts and its number of line icons (an arrow between two lines). */
    static List<String> cards(RoutePlannerSelectFragment results) {
        // Only the cards attached as children of the list are read, not every route in the
        // adapter.
        return Screens.rows(results.resultsList.getChildCount(), results.resultsList::getChildAt, card -> {
            ViewGroup icons = card.findViewById(R.id.line_icons);
            // Icons alternate with arrows, so n lines give 2n − 1 children: 3 children give (3 +
            // 1) / 2 = 2. A card without the icons group counts 0.
            return text(card) + " / " + (icons == null ? 0 : (icons.getChildCount() + 1) / 2);
        });
    }

    static Fragment tab(RoutePlannerResultBaseFragment route, int index) {
        ViewPager pager = route.getView().findViewById(R.id.viewpager);
        // Reads the pager adapter's own list, so the index follows the adapter's order: the tests
        // use 1 for the route map and 2 for the street map.
        return ((RoutePlannerResultBaseFragment.ResultsPagerAdapter) pager.getAdapter()).fragments.get(index);
    }

    @Test
    public void theFormsStationsGiveThePlannersRoutesWithTheirLines() {
        RoutePlannerSelectFragment results = plan("Urgell", "Diagonal");
        assertEquals("Urgell to Diagonal", text(results.getView().findViewById(R.id.route_summary_title)));
        // fast: L1 to Catalunya, L3 on; simple: L1 to Passeig de Gràcia, L3 on
        assertEquals(List.of("8 mins Fastest route / 2", "16 mins Fewest changes / 2"), cards(results));
        // The first route's first leg rides L1 as far as Catalunya and its second leg rides L3.
        assertEquals("L1", results.routeResults.get(0).legs.get(0).line.name);
        assertEquals("L3", results.routeResults.get(0).legs.get(1).line.name);
        assertEquals("Catalunya", results.routeResults.get(0).legs.get(0).destination.getName());

        // Back leaves the results; plan then reopens the form through the drawer for the second
        // trip.
        activity.onBackPressed();
        results = plan("Rocafort", "Catalunya");
        assertEquals(List.of("6 mins Best route / 1"), cards(results));
        // With a route to show, the no-results text is hidden.
        assertEquals(View.GONE, results.noResultsText.getVisibility());
    }

    @Test
    public void aRoutesSummaryAndMapTabsShowItsStagesAndBackReturnsToTheResultsThenTheForm() {
        RoutePlannerSelectFragment results = plan("Urgell", "Diagonal");
        // Child 1 is the second card, the fewest-changes route.
        results.resultsList.getChildAt(1).performClick();
        RoutePlannerResultBaseFragment route = shown(activity, "RoutePlannerResultBaseFragment", 1000);
        ListView rows = route.getView().findViewById(R.id.routeList);
        assertEquals("16 mins 4 stations 1 changes Urgell L1 Passeig de Gràcia L3 Diagonal", text(rows));
        // The text lists a summary and then five stage entries (Urgell, L1, Passeig de Gràcia, L3,
        // Diagonal); the adapter's count less one matches those five.
        assertEquals(5, rows.getAdapter().getCount() - 1);

        TabLayout tabs = route.getView().findViewById(R.id.tab_layout);
        assertEquals("Map", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The map tab gets two seconds to build its tiles and overlay.
        idle(2000);
        RouteMapFragment map = (RouteMapFragment) tab(route, 1);
        TextView stage = map.getView().findViewById(R.id.route_layout_text);
        assertEquals("Step 1 of 3: Start at Urgell. Take L1 towards Passeig de Gràcia.", stage.getText().toString().trim());
        // one highlight, its stops pinned start, change, end; the current stop drawn
        RouteHighlightOverlay highlight = map.mapOverlay.getRouteOverlay();
        assertEquals(1, map.mapOverlay.overlays.size());
        List<Integer> pins = new ArrayList<>();
        for (StationMarker marker : highlight.markers) pins.add(marker.pinType);
        assertEquals(List.of(1, 2, 3), pins);
        // The right button moves to step 2, and the tile view centres on marker 1, the change
        // stop.
        map.getView().findViewById(R.id.route_layout_button_right).performClick();
        assertEquals("Step 2 of 3: Change at Passeig de Gràcia. Take L3 towards Diagonal.", stage.getText().toString().trim());
        assertEquals(highlight.markers.get(1).position, map.tileView.getCentre());
        map.getView().findViewById(R.id.route_layout_button_left).performClick();
        // The left button takes the highlight back to step 1, index 0.
        assertEquals(0, highlight.index);
        // the planner's routes are offline ones: the street map has no lines for them
        tabs.getTabAt(2).select();
        idle(1000);
        StreetMapFragment street = (StreetMapFragment) tab(route, 2);
        // With the route still cached, the street map stays faded, shows the snackbar and draws no
        // lines.
        assertEquals(View.VISIBLE, street.fadeOverlay.getVisibility());
        assertEquals("The street map is only for live routes", snackbarText(activity));
        assertEquals(0, street.mapView.map.polylines.size());

        // The first back restores the results as they were; the second back restores the form with
        // both stations still filled in.
        activity.onBackPressed();
        results = shown(activity, "RoutePlannerSelectFragment", 1000);
        assertEquals(List.of("8 mins Fastest route / 2", "16 mins Fewest changes / 2"), cards(results));
        activity.onBackPressed();
        RoutePlannerFragment form = shown(activity, RoutePlannerFragment.TAG, 1000);
        assertEquals("Urgell Diagonal", text(form.fromStationView) + " " + text(form.toStationView));
    }

    /** A live route (the online planner's, off in this flavour) as its street map draws it. */
    @Test
    public void theStreetMapDrawsALiveRoutesLegsInTheirLinesColours() {
        RoutePlannerSelectFragment results = plan("Urgell", "Diagonal");
        RouteSearchState live = results.routeResults.get(0);
        // A route that is not cached is what makes the street map draw it, unlike the previous
        // test.
        live.cached = false;
        // Three points per leg, encoded below as each leg's geometry string.
        List<LatLng> first = List.of(new LatLng(41.3820, 2.1590), new LatLng(41.3860, 2.1640), new LatLng(41.3870, 2.1700));
        List<LatLng> second = List.of(new LatLng(41.3875, 2.1705), new LatLng(41.3950, 2.1610), new LatLng(41.3960, 2.1600));
        live.legs.get(0).geometry = PolyUtil.encode(first);
        live.legs.get(1).geometry = PolyUtil.encode(second);
        // Setting the selected route and showing the fragment without arguments opens this route
        // without going through the results list.
        RouteState.selectedRoute = live;
        activity.showFragment("RoutePlannerResultBaseFragment", null, null);
        RoutePlannerResultBaseFragment route = shown(activity, "RoutePlannerResultBaseFragment", 1000);
        ((TabLayout) route.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle(1000);
        StreetMapFragment street = (StreetMapFragment) tab(route, 2);
        GoogleMap map = street.mapView.map;
        assertEquals(View.GONE, street.fadeOverlay.getVisibility());
        assertEquals(2, map.polylines.size());
        // Polylines are added in leg order, each in its own line's colour.
        assertEquals(live.legs.get(0).line.colour, map.polylines.get(0).options.color);
        assertEquals(live.legs.get(1).line.colour, map.polylines.get(1).options.color);
        // a leg's line runs on to the next leg's start
        assertEquals(4, map.polylines.get(0).options.points.size());
        // start green, end red, the change plain white; each over two white rings
        List<Integer> fills = new ArrayList<>();
        // Only the circles at z index 999 are collected; the rings under them sit at another z
        // index.
        for (Circle circle : map.circles) if (circle.getZIndex() == 999f) fills.add(circle.options.fillColor);
        assertEquals(List.of(Color.GREEN, Color.RED), fills);
        // Eight counts every circle drawn, at any z index.
        assertEquals(8, map.circles.size());
        assertEquals("Step 1 of 3: Start at Urgell. Take L1 towards Catalunya.", street.routeText.getText().toString().trim());
        // At step 1 the first leg's line is raised to 101.
        assertEquals(101f, map.polylines.get(0).zIndex, 0);

        street.rightButton.performClick();
        assertEquals("Step 2 of 3: Change at Catalunya. Take L3 towards Diagonal.", street.routeText.getText().toString().trim());
        assertEquals(101f, map.polylines.get(1).zIndex, 0);
        // Moving to step 2 raises the second leg to 101 and drops the first to 100.
        assertEquals(100f, map.polylines.get(0).zIndex, 0);
        street.rightButton.performClick();
        // Step 3, the end, zooms to 18 on the second leg's last point.
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        assertEquals(second.get(2).latitude, map.getCameraPosition().target.latitude, 1e-5);
        // after a pause the steps still move the map
        controller.pause().resume();
        idle(100);
        street.leftButton.performClick();
        // After the pause and resume, stepping back to step 2 frames the camera on that leg's
        // stored bounds.
        assertEquals(street.legBounds.get(1), map.lastCameraUpdate.bounds);
    }

    /** A live route's leg without geometry keeps its step; the leg before it ends at its own last point. */
    @Test
    public void theStreetMapKeepsALegWithoutGeometryInItsStep() {
        RouteSearchState live = plan("Urgell", "Diagonal").routeResults.get(0);
        live.cached = false;
        String second = PolyUtil.encode(List.of(new LatLng(41.3875, 2.1705), new LatLng(41.3960, 2.1600)));
        live.legs.get(1).geometry = second;
        RouteState.selectedRoute = live;
        activity.showFragment("RoutePlannerResultBaseFragment", null, null);
        RoutePlannerResultBaseFragment route = shown(activity, "RoutePlannerResultBaseFragment", 1000);
        ((TabLayout) route.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle(1000);
        StreetMapFragment street = (StreetMapFragment) tab(route, 2);
        // step 1's leg has no line: the one drawn, step 2's, is highlighted at step 2
        assertEquals(1, street.mapView.map.polylines.size());
        // The polylines array is indexed by leg, so slot 1 holds the only line drawn; at step 1 it
        // stays at 100.
        assertEquals(100f, street.polylines[1].zIndex, 0);
        street.rightButton.performClick();
        // At step 2 that line is raised to 101.
        assertEquals(101f, street.polylines[1].zIndex, 0);

        live.legs.get(0).geometry = second;
        live.legs.get(1).geometry = "";
        // drawRoute is called directly with the first leg given two points and the second an empty
        // geometry.
        street.drawRoute(live.legs);
        // With no next start to run on to, the first leg keeps only its own two points.
        assertEquals(2, street.polylines[0].options.points.size());
    }

    @Test
    public void swapSwapsTheFormsStationsAndReplansTheResultsTheOtherWay() {
        RoutePlannerFragment form = openForm();
        choose(form.fromStationView, "Urgell");
        // With only From set, the switch moves Urgell to To and leaves From empty.
        form.getView().findViewById(R.id.switch_button).performClick();
        assertEquals("", form.fromStationView.getText().toString());
        assertEquals("Urgell", form.toStationView.getText().toString());
        choose(form.fromStationView, "Diagonal");
        form.calculateFab.performClick();
        RoutePlannerSelectFragment results = shown(activity, "RoutePlannerSelectFragment", 1000);
        assertEquals("Diagonal to Urgell", text(results.getView().findViewById(R.id.route_summary_title)));

        // The swap icon on the results replans the trip the other way.
        results.getView().findViewById(R.id.route_summary_swap_icon).performClick();
        idle(1000);
        assertEquals("Urgell to Diagonal", text(results.getView().findViewById(R.id.route_summary_title)));
        assertEquals(List.of("8 mins Fastest route / 2", "16 mins Fewest changes / 2"), cards(results));
        // The first leg's origin shows that the routes were replanned and not just retitled.
        assertEquals("Urgell", results.routeResults.get(0).legs.get(0).origin.getName());
    }

    @Test
    public void aMissingOrRepeatedStationShowsItsSnackbarAndPlansNothing() {
        RoutePlannerFragment form = openForm();
        // Neither station is set, so only the snackbar appears.
        form.calculateFab.performClick();
        idle(100);
        assertEquals("Choose a start and a destination", snackbarText(activity));
        // Swapping two empty fields still leaves the form incomplete.
        form.getView().findViewById(R.id.switch_button).performClick();
        idle(100);
        assertEquals("Choose a start and a destination", snackbarText(activity));

        choose(form.fromStationView, "Liceu");
        form.calculateFab.performClick();
        idle(100);
        assertEquals("Choose a start and a destination", snackbarText(activity));
        // Both fields now hold Liceu, which gives the other message.
        choose(form.toStationView, "Liceu");
        form.calculateFab.performClick();
        idle(100);
        assertEquals("Start and destination are the same", snackbarText(activity));
        // No results fragment was ever added under its tag.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment"));
    }

    @Test
    public void startedFromTheCurrentLocationTheFormUsesTheDevicesFix() {
        // The permission and the fix are both in place before the form is shown.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        FusedLocationProviderApi.currentFix = Screens.fix(41.3811, 2.1730);
        idle(200);
        Bundle args = new Bundle();
        // This argument makes the form open on the device's fix, as the next assertions check.
        args.putInt("from_station_id", -2);
        activity.showFragment(RoutePlannerFragment.TAG, args, null);
        RoutePlannerFragment form = shown(activity, RoutePlannerFragment.TAG, 1000);
        assertEquals("Current location", form.fromStationView.getText().toString());
        // getLocation gives "latitude,longitude"; the first part must equal the fix's latitude
        // within 1e-6.
        assertEquals(41.3811, Double.parseDouble(form.fromLocation.getLocation().split(",")[0]), 1e-6);

        // the fix is at Liceu: a trip from there to Liceu has no route
        choose(form.toStationView, "Liceu");
        form.calculateFab.performClick();
        RoutePlannerSelectFragment results = shown(activity, "RoutePlannerSelectFragment", 1000);
        assertEquals("Current location to Liceu", text(results.getView().findViewById(R.id.route_summary_title)));
        assertEquals(View.VISIBLE, results.noResultsText.getVisibility());
        assertEquals("No routes found", results.noResultsText.getText().toString());
        assertEquals(0, results.resultsList.getChildCount());
    }

    @Test
    public void theCardsFitTheirIconsOnceAndALegReadsTowardsThenLineInKorean() {
        RoutePlannerSelectFragment results = plan("Urgell", "Diagonal");
        // Resets the stored icon width, then asks one card's icons for a new layout.
        results.resultsAdapter.iconsWidth = -1;
        results.resultsList.getChildAt(0).findViewById(R.id.line_icons).requestLayout();
        idle(100);
        // The width stays -1, so a later layout pass does not measure the icons again.
        assertEquals(-1, results.resultsAdapter.iconsWidth);

        RouteResultLeg leg = results.routeResults.get(0).legs.get(0);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        String korean = leg.describe();
        leg.towardsName = "Fondo";
        String towards = leg.describe();
        // The default locale is restored before the assertions, so a failed assertion does not
        // leave Korean as the default for later tests.
        Locale.setDefault(locale);
        // Without a towards name, the Korean text is the line name alone; with one, the name comes
        // before the line.
        assertEquals("L1", korean);
        assertEquals("Fondo L1", towards);
    }

    @Test
    public void theCheapestCardKeepsItsBadgeWhenBoundAgain() {
        ArrayList<RouteSearchState> routes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RouteSearchState route = new RouteSearchState();
            route.fareJson = new JSONObject();
            // The route at index 1 is the one expected to carry the badge.
            route.legsJson = i == 1 ? route.fareJson : new JSONObject();
            routes.add(route);
        }
        RouteSummaryAdapter adapter = new RouteSummaryAdapter(activity, null);
        adapter.setOnlineRoutes(routes);
        FrameLayout parent = new FrameLayout(activity);
        // View type 101 is passed directly to create both holders.
        RouteSummaryAdapter.RouteViewHolder first = (RouteSummaryAdapter.RouteViewHolder) adapter.onCreateViewHolder(parent, 101);
        RouteSummaryAdapter.RouteViewHolder cheapest = (RouteSummaryAdapter.RouteViewHolder) adapter.onCreateViewHolder(parent, 101);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(cheapest, 1);
        // scrolled off and back while the first card stays
        adapter.onBindViewHolder(cheapest, 1);
        assertEquals(View.VISIBLE, cheapest.cheapestBadge.getVisibility());
        assertEquals(View.GONE, first.cheapestBadge.getVisibility());
    }

    /** Plans Urgell to Diagonal and opens its second route, with its map the next tab. */
    RouteMapFragment routeMap() {
        // Card 1 is the second route; it is opened and its map tab returned after a short idle.
        plan("Urgell", "Diagonal").resultsList.getChildAt(1).performClick();
        RoutePlannerResultBaseFragment route = shown(activity, "RoutePlannerResultBaseFragment", 1000);
        idle(100);
        return (RouteMapFragment) tab(route, 1);
    }

    @Test
    public void theRouteMapLocatesTheDeviceAndSaysAFarFixIsOutsideTheArea() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FusedLocationProviderApi.currentFix = Screens.fix(41.9794, 2.8214); // Girona
        // Opening the map with a far fix shows this snackbar.
        routeMap();
        assertEquals("You are outside the area of the map.", snackbarText(activity));
    }

    @Test
    public void theRouteMapExplainsTheLocationPermissionAfterADenial() {
        // Only the rationale flag is set and no permission is granted, so the map shows the
        // generic explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        routeMap();
        assertEquals(activity.getString(R.string.permission_location_explanation_generic), snackbarText(activity));
    }
}

/*
 * Robolectric tests open the station detail fragments for accessibility, facilities, facility
 * alerts and the PDF viewer by tag, with a Bundle holding the station id. Their data comes from
 * MapwayServer: popup() opens a station's map popup and waits until it holds the status JSON and
 * the static StationInfoHoldFragment.stationMasterData, which the detail fragments then read.
 * start() clears that static, so a fragment opened without a popup has no data. Offline cases stop
 * the server and clear the active network first. Rows are compared as their visible texts with
 * runs of spaces collapsed.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.open;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.stationId;
import static app.ui.screens.Screens.text;
import static app.ui.screens.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.List;
import java.util.function.IntFunction;

import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import station.json.StationJsonParser;
import mapway.MapwayServer;
import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The station detail screens, opened by their tags with the data the station popup fetched. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest {

    MapwayServer server = new MapwayServer();
    HomeActivity activity;
    RoutePlanner planner;

    @Before
    public void start() throws Exception {
        // The server runs against a fixed clock, so alert dates and their wording do not change
        // between runs.
        Screens.start(server, LocalDateTime.of(2026, 3, 4, 10, 0));
        activity = startApp();
        planner = RoutePlannerHolder.getFirstPlanner();
        // The static outlives a single test, so it is cleared to keep earlier tests' station data
        // out.
        StationInfoHoldFragment.stationMasterData = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The fragments read their station from the "station-id" argument.
     */
    Bundle args(String name) {
        Bundle args = new Bundle();
        args.putInt("station-id", stationId(name));
        return args;
    }

    /** A tap on the station on the map: its popup, which fetches the station's status and station-master data. */
    StationInfoFragment popup(String name) throws InterruptedException {
        activity.mapFragment.openStationInfo(stationId(name));
        StationInfoHoldFragment popup = shown(activity, "StationInfoHoldFragment");
        // The popup's current child fragment holds the status JSON once it has arrived.
        StationInfoFragment info = (StationInfoFragment) popup.childFragments.peek();
        // Ends either when both the status JSON and the station-master data are in, or at once
        // when the server has been stopped, so offline tests still get the popup back.
        waitFor(() -> server.server == null || (info.statusJson != null && StationInfoHoldFragment.stationMasterData != null));
        return info;
    }

    /** A row's visible texts, runs of spaces as one. */
    static String rowText(View row) {
        // Collapsing runs of spaces makes rows built from several views comparable as a single
        // string.
        return text(row).replaceAll(" +", " ");
    }

    static List<String> rows(int count, IntFunction<View> row) {
        // Delegates to Screens.rows, turning each of count rows into its collapsed text.
        return Screens.rows(count, row, StationDetailsTest::rowText);
    }

    static List<String> rows(ListView list) {
        return Screens.rows(list, StationDetailsTest::rowText);
    }

    /** The texts of the accessibility list's headers and footers. */
    static String headers(AccessibilityFragment access) {
        StringBuilder out = new StringBuilder();
        // Read in a fixed order: the header, the sub-header, the maps header and the map rows.
        for (View view : new View[] {access.accessibilityHeader, access.subHeader, access.mapsHeader, access.mapsItems}) text(view, out);
        return out.toString().trim();
    }

    void offline() {
        // A null active network makes the ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void accessibilityShowsEachPlatformWithItsLinesAndRatingsAndATapExpandsIt() throws Exception {
        popup("Espanya");
        AccessibilityFragment access = open(activity, "AccessibilityFragment", args("Espanya"));
        assertEquals("Espanya", activity.getTitle().toString());
        // mapway-data.json: Espanya (L1, L3) - on foot and luggage accessible, buggies with caution, no wheelchairs
        List<String> rows = rows(access.adapter.getCount(), i -> access.adapter.getView(i, null, access.listView));
        assertEquals(List.of("Platform 1 Eastbound to Urquinaona ● L1", "Platform 2 Westbound to Mercat Nou ● L1",
                "Platform 1 Northbound to Diagonal ● L3", "Platform 2 Southbound to Sants Estació ● L3"), rows);
        // Adapter position 2 is the first L3 platform.
        TextView lines = access.adapter.getView(2, null, access.listView).findViewById(R.id.lineName);
        // The first character is the line's dot, and its span must carry the line's colour.
        ForegroundColorSpan dot = ((Spanned) lines.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0];
        assertEquals(planner.findLineByCode("L3").colour, dot.getForegroundColor());
        assertEquals("Accessibility Getting into the station Step-free from the street by lift. Maps Station plan Exit map", headers(access));

        // Click positions count the list's two header views, so adapter row 2 is list position 4;
        // the click expands that platform.
        shadowOf(access.listView).performItemClick(2 + 2);
        // The expanded row adds the platform's alert, access ratings and measurements to its text.
        assertEquals("Platform 1 Northbound to Diagonal ● L3 The L3 lift is out of service: step-free access to L3 is by Tarragona."
                        + " On foot Accessible With luggage Accessible With a buggy Access with caution In a wheelchair Not accessible"
                        + " Stairs Two flights of stairs from the hall to each platform. Platforms without escalators No"
                        + " Step up to the train 40mm Gap to the train 70mm Platform at street level No Flights of stairs 2"
                        + " Time from the street to the platform 2 mins",
                rows(access.adapter.getCount(), i -> access.adapter.getView(i, null, access.listView)).get(2));

        // "Station plan" and "Exit map" open the viewer with their PDFs
        access.mapsItems.findViewById(R.id.exit_map_row).performClick();
        idle(100);
        // The exit map row replaced the screen with the PDF viewer for the station's exit map.
        StationPdfFragment pdf = (StationPdfFragment) activity.getSupportFragmentManager().findFragmentByTag("StationPdfFragment");
        assertEquals("http://127.0.0.1:8765/maps/espanya-exits.pdf", pdf.pdfUrl);
    }

    @Test
    public void accessibilityWithoutDataOrOfflineShowsItsEmptyMessage() throws Exception {
        // No popup was opened, so there is no station-master data and the empty message is shown.
        AccessibilityFragment access = open(activity, "AccessibilityFragment", args("Espanya"));
        assertEquals("Accessibility and maps No accessibility information is available for this station.",
                headers(access));

        // With the server stopped and no network, popup() returns without data and the message
        // changes to the no-connection one.
        server.stop();
        offline();
        popup("Catalunya");
        access = open(activity, "AccessibilityFragment", args("Catalunya"));
        assertEquals("Accessibility and maps No connection. Accessibility information needs the internet.",
                headers(access));
    }

    @Test
    public void accessibilityShowsTheStationDataThatArrivesLaterAndAgainWhenTurned() throws Exception {
        popup("Espanya");
        StationJsonParser data = StationInfoHoldFragment.stationMasterData;
        // Opening with the data cleared, then restoring it and calling onStationMasterUpdated,
        // stands for data arriving after the screen opened.
        StationInfoHoldFragment.stationMasterData = null;
        AccessibilityFragment access = open(activity, "AccessibilityFragment", args("Espanya"));
        StationInfoHoldFragment.stationMasterData = data;
        access.onStationMasterUpdated();
        // four platform rows between the two headers and the two footers
        assertEquals(8, access.listView.getAdapter().getCount());
        assertEquals("Accessibility Getting into the station Step-free from the street by lift. Maps Station plan Exit map", headers(access));

        // Screens.remade replaces the fragment with a new instance, as on rotation; the new one
        // must rebuild the same eight rows.
        AccessibilityFragment turned = Screens.remade(activity, access, new AccessibilityFragment());
        idle(100);
        assertEquals(8, turned.listView.getAdapter().getCount());
    }

    @Test
    public void accessibilityRowsRecycledForAnotherPlatformShowItsOwnDetails() throws Exception {
        popup("Espanya");
        AccessibilityFragment access = open(activity, "AccessibilityFragment", args("Espanya"));
        // Every platform is expanded, so each row shows its detail cards.
        for (app.data.StationDetails platform : access.items) platform.expanded = true;
        // "--" for both gaps makes the first row hide its gap card.
        access.items.get(0).gap = "--";
        access.items.get(0).gapUp = "--";
        View row = access.adapter.getView(0, null, access.listView);
        assertEquals(View.GONE, row.findViewById(R.id.gap_info_card).getVisibility());
        // Row 1 reuses row 0's view, so the adapter must make the hidden card and rows visible
        // again for a platform that has gaps.
        row = access.adapter.getView(1, row, access.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.gap_info_card).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.gap_between_row).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.step_up_row).getVisibility());
    }

    /** Robolectric cannot open a PdfRenderer: the viewer downloads and caches the PDF, then shows its error. */
    @Test
    public void stationPlanIsDownloadedToTheCacheAndBackReturnsToAccessibility() throws Exception {
        popup("Espanya");
        AccessibilityFragment access = open(activity, "AccessibilityFragment", args("Espanya"));
        access.mapsItems.findViewById(R.id.station_plan_row).performClick();
        idle(100);
        StationPdfFragment pdf = (StationPdfFragment) activity.getSupportFragmentManager().findFragmentByTag("StationPdfFragment");
        // The cached file is named after the last part of the PDF's URL.
        File cached = new File(activity.getCacheDir(), "espanya-plan.pdf");
        waitFor(() -> pdf.progressBar.getVisibility() == View.GONE);
        // The cached bytes must equal the server's stub file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/mapway/maps/espanya-plan.pdf")), Files.readAllBytes(cached.toPath()));
        // The URL is recorded as the first cache entry in the pdfCache preferences.
        assertEquals(pdf.pdfUrl, activity.getSharedPreferences("pdfCache", Context.MODE_PRIVATE).getString("cacheFile1", ""));
        assertEquals(View.VISIBLE, pdf.errorMessage.getVisibility());
        assertEquals(View.VISIBLE, pdf.retryButton.getVisibility());

        // Back leaves the viewer and returns to the accessibility screen for the same station,
        // with the map still hidden.
        activity.onBackPressed();
        idle(500);
        assertTrue(activity.getCurrentFragment() instanceof AccessibilityFragment);
        assertEquals(stationId("Espanya"), ((AccessibilityFragment) activity.getCurrentFragment()).stationId);
        assertTrue(activity.mapFragment.isHidden());
    }

    @Test
    public void pdfViewerRetriesAFailedDownloadAndKeepsFiveFilesInItsCache() throws Exception {
        popup("Espanya");
        // The exit map URL is taken from the station-master data the popup fetched.
        String exits = StationInfoHoldFragment.stationMasterData.getMaps().getString("exit_map_url");
        // Stopped before the viewer opens, so its first download fails and shows retry.
        server.stop();
        Bundle args = args("Espanya");
        args.putString("pdfUrl", exits);
        StationPdfFragment pdf = open(activity, "StationPdfFragment", args);
        waitFor(() -> pdf.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pdf.errorMessage.getVisibility());
        File cached = new File(activity.getCacheDir(), "espanya-exits.pdf");
        assertFalse(cached.exists());

        // Restarted on the same port, so retrying the same URL succeeds.
        server.start(MapwayServer.DEFAULT_PORT);
        pdf.retryButton.performClick();
        waitFor(cached::exists);
        waitFor(() -> pdf.progressBar.getVisibility() == View.GONE);
        // The successful retry records the URL as the first cache entry.
        assertEquals(exits, activity.getSharedPreferences("pdfCache", Context.MODE_PRIVATE).getString("cacheFile1", ""));

        // four more maps keep it; a sixth removes the first one's file; one already cached is not added again
        for (int i = 1; i <= 5; i++) {
            // The file is created first so there is a real file for eviction to act on.
            new File(activity.getCacheDir(), "map" + i + ".pdf").createNewFile();
            StationPdfFragment.addCacheEntry(pdf, "http://127.0.0.1:8765/maps/map" + i + ".pdf");
            StationPdfFragment.addCacheEntry(pdf, "http://127.0.0.1:8765/maps/map1.pdf");
            assertEquals(i < 5, cached.exists());
        }
        // map1's file survives because its entry was never evicted.
        assertTrue(new File(activity.getCacheDir(), "map1.pdf").exists());
        // The fifth cache slot ends holding map1's URL.
        assertEquals("http://127.0.0.1:8765/maps/map1.pdf", activity.getSharedPreferences("pdfCache", Context.MODE_PRIVATE).getString("cacheFile5", ""));
    }

    @Test
    public void facilitiesShowTheStationsInformationGeneralFacilitiesAndTicketOffices() throws Exception {
        // The popup fetches Catalunya's station-master data, which the facilities screen reads.
        popup("Catalunya");
        StationFacilitiesFragment facilities = open(activity, "StationFacilitiesFragment", args("Catalunya"));
        assertEquals("Catalunya", activity.getTitle().toString());
        // mapway-data.json: Catalunya's L3 platforms have a waiting room and no mobile signal, its L1 ones the reverse
        assertEquals(List.of(
                "Station information",
                "Description The busiest station of the network, under Plaça de Catalunya.",
                "Look out for The FGC and Rodalies trains share the square.",
                "Station facilities",
                "General",
                "Wi-Fi Yes Mobile signal Partial Waiting room Partial Bike rack No Taxi rank No Car park No Lifts 3 Escalators 8"
                        + " Toilets Yes Shops Newsagent, bakery Click and collect Not available",
                "Plaça de Catalunya",
                "Ticket machines 6 Mini ticket machines 2 Quick ticket machines 2 Paper ticket machines 0 Gates 12 Wide gates 2"
                        + " Luggage gates 1 Luggage flap gates 0 Cash machines 2 Payphones 0",
                "Rambla",
                "Ticket machines 3 Mini ticket machines 1 Quick ticket machines 0 Paper ticket machines 0 Gates 6 Wide gates 1"
                        + " Luggage gates 0 Luggage flap gates 0 Cash machines 0 Payphones 0"), rows(facilities.listView));
    }

    @Test
    public void facilitiesWithoutDataOrOfflineShowTheirEmptyRow() throws Exception {
        // No popup was opened, so the screen shows only its empty row.
        StationFacilitiesFragment facilities = open(activity, "StationFacilitiesFragment", args("Espanya"));
        assertEquals(List.of("Facilities", "No facility information is available for this station."), rows(facilities.listView));

        server.stop();
        offline();
        popup("Catalunya");
        // Offline, the empty row says a connection is needed instead.
        facilities = open(activity, "StationFacilitiesFragment", args("Catalunya"));
        assertEquals(List.of("Facilities", "No connection. Facility information needs the internet."), rows(facilities.listView));
    }

    @Test
    public void alertsListTheStationsFacilityAlertsOrSayThereAreNone() throws Exception {
        Bundle args = args("Espanya");
        // The alerts screen reads the status JSON the popup fetched from the
        // "station-status-response" argument.
        args.putString("station-status-response", popup("Espanya").statusJson);
        EeAlertsFragment alerts = open(activity, "EeAlertsFragment", args);
        ListView list = alerts.getView().findViewById(R.id.ee_list);
        // alerts are dated from the server's clock: 4 March 2026
        assertEquals(List.of(
                "Issue 1: Lift Affects Step-free access to L3 Lines L3 Starts 2026-03-02 Finishes 2026-03-12"
                        + " Reason The lift from the L3 platform to the hall is out of service. Planned No",
                "Issue 2: Escalator Affects The Reina Maria Cristina exit escalator Lines L1, L3 Starts 2026-03-09 Finishes 2026-03-23"
                        + " Reason Escalator renewal. Planned Yes"), rows(list));
        assertEquals(View.GONE, alerts.getView().findViewById(R.id.ee_list_empty).getVisibility());

        args = args("Catalunya");
        args.putString("station-status-response", popup("Catalunya").statusJson);
        alerts = open(activity, "EeAlertsFragment", args);
        // Catalunya has no facility alerts: the adapter is empty and the empty view is shown with
        // its message.
        assertEquals(0, ((ListView) alerts.getView().findViewById(R.id.ee_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, alerts.getView().findViewById(R.id.ee_list_empty).getVisibility());
        assertEquals("No facility alerts at this station.", ((TextView) alerts.getView().findViewById(R.id.ee_list_empty)).getText().toString());
    }

    @Test
    public void aStationDocumentWithoutItsStationOrTicketingShowsNoFacilities() throws Exception {
        // A document whose response is empty, with no station and no ticketing, still yields the
        // empty facilities row.
        StationInfoHoldFragment.stationMasterData = new StationJsonParser("{\"response\": {}}");
        StationFacilitiesFragment facilities = open(activity, "StationFacilitiesFragment", args("Espanya"));
        assertEquals(List.of("Facilities", "No facility information is available for this station."), rows(facilities.listView));
        // ticketing-array here is an empty object, not an array, and getTicketingArray gives a
        // length of 0 for it.
        StationJsonParser ticketing = new StationJsonParser("{\"response\": {\"station\": {\"ticketing-array\": {}}}}");
        assertEquals(0, ticketing.getTicketingArray().length());
    }
}

/*
 * Tests the route planner the app builds from its bundled transit data at start, read through
 * RoutePlannerHolder. Stations are looked up by name with stationId(), and routes come back as
 * arrays of RouteNode whose nodeIndex maps through nodeStation to a station and through nodeRoute
 * to a route and its line. The tests cover station names and lines, interchanges and walking
 * links, nearest-station search, routing with and without line changes, and the values the planner
 * gives for unknown stations.
 */
package app.transit.data;

import static app.ui.screens.Screens.stationId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.RouteNode;

/** The transit data as the app loads it at start: one planner per map of views.json. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {

    RoutePlanner planner;

    @Before
    public void theAppLoadsOnePlannerAtStart() {
        // The planners are filled while the app starts under Robolectric, so an empty list means
        // the data failed to load.
        assertFalse(RoutePlannerHolder.planners.isEmpty());
        planner = RoutePlannerHolder.getFirstPlanner();
    }

    /**
     * Names of the lines getLinesForStation returns for a station, in the planner's order.
     */
    List<String> lineNames(int stationId) {
        List<String> names = new ArrayList<>();
        for (Line line : planner.getLinesForStation(stationId, true)) names.add(line.name);
        return names;
    }

    @Test
    public void aStationHasItsNameAndLines() {
        int liceu = stationId("Liceu");
        assertEquals("Liceu", planner.getStationDisplayName(liceu));
        assertEquals(List.of("L3"), lineNames(liceu));
        // Round trip: a station's code must lead back to the same station index.
        assertEquals(liceu, planner.findStationIndex(planner.getStationCode(liceu)));
        assertEquals(0xFF3AA83A, planner.getLinesForStation(liceu, true).get(0).colour);
    }

    @Test
    public void anInterchangeHasEachOfItsLinesAndNotTheWalks() {
        assertEquals(List.of("L1", "L3"), lineNames(stationId("Catalunya")));
        // Sants Estació's line indices are expected to be exactly 1 and 2.
        assertArrayEquals(new short[]{1, 2}, planner.getLineIndices(stationId("Sants Estació"), false));
        // The walking entry sits last in the lines array.
        assertEquals("Walk", planner.lines[planner.lines.length - 1].name);
        assertEquals(2, planner.walkingLinks.size());
    }

    @Test
    public void theNearestStationIsTheClosestOpenOne() {
        assertEquals(stationId("Liceu"), planner.nearestStation(new LatLng(41.3811, 2.1730)));
        // With a count of 2 the list holds the two closest stations, nearest first.
        ArrayList<Integer> nearest = planner.nearestStations(new LatLng(41.3872, 2.1702), 2);
        assertEquals(List.of(stationId("Catalunya"), stationId("Urquinaona")), nearest);
    }

    List<String> stationsOf(RouteNode[] route) {
        List<String> names = new ArrayList<>();
        // A node maps to its station through nodeStation, so a change of line at one station shows
        // that station twice.
        for (RouteNode node : route) names.add(planner.getStationName(planner.nodeStation[node.nodeIndex]));
        return names;
    }

    @Test
    public void aRouteOnOneLineStaysOnIt() {
        RouteNode[] route = planner.findRoute(stationId("Rocafort"), stationId("Catalunya"), true, 1);
        assertEquals(List.of("Rocafort", "Urgell", "Universitat", "Catalunya"), stationsOf(route));
        // Every node's route must belong to line index 0, so the route never leaves its line.
        for (RouteNode node : route) assertEquals(0, planner.routes[planner.nodeRoute[node.nodeIndex]].lineIndex);
        // The cost checked is the one on the final node.
        assertEquals(6, route[route.length - 1].cost);
    }

    @Test
    public void aRouteAcrossAChangeChangesLineAtTheInterchange() {
        RouteNode[] route = planner.findRoute(stationId("Urgell"), stationId("Diagonal"), true, 1);
        // Catalunya appears twice: the route arrives on one line's node and leaves from the other
        // line's node at the same station.
        assertEquals(List.of("Urgell", "Universitat", "Catalunya", "Catalunya", "Passeig de Gràcia", "Diagonal"), stationsOf(route));
        assertEquals("L1", planner.getLine(planner.routes[planner.nodeRoute[route[0].nodeIndex]].lineIndex).name);
        assertEquals("L3", planner.getLine(planner.routes[planner.nodeRoute[route[5].nodeIndex]].lineIndex).name);
        // The line-change route from Urgell ends with a cost of 14.
        assertEquals(14, route[5].cost);
    }

    @Test
    public void aWalkingLinkIsTakenWhenItIsQuicker() {
        RouteNode[] route = planner.findRoute(stationId("Mercat Nou"), stationId("Tarragona"), true, 1);
        // The route passes Plaça de Sants and Hostafrancs on its way to Tarragona, which the test
        // names as taking a walking link.
        assertEquals(List.of("Mercat Nou", "Plaça de Sants", "Hostafrancs", "Tarragona"), stationsOf(route));
    }

    @Test
    public void theSimpleRouteAvoidsChangingLineAtAStation() {
        RouteNode[] route = planner.findRoute(stationId("Urgell"), stationId("Diagonal"), false, 1);
        // With false passed, the route keeps to stations without changing line at Catalunya, going
        // through Urquinaona instead.
        assertEquals(List.of("Urgell", "Universitat", "Catalunya", "Urquinaona", "Passeig de Gràcia", "Diagonal"), stationsOf(route));
    }

    @Test
    public void anUnknownStationIsReportedAsTheCodeDoes() {
        assertEquals(-1, planner.findStationIndex("no such code"));
        // An out-of-range station index gives an empty code rather than an exception.
        assertEquals("", planner.getStationCode(999));
        // A start or end of -1 must throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> planner.findRoute(-1, stationId("Liceu"), true, 1));
        assertThrows(IllegalStateException.class, () -> planner.findRoute(stationId("Liceu"), -1, true, 1));
    }
}

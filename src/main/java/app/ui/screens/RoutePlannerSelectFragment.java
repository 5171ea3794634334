/*
 * Shows route planner results for one origin and destination, drawn from three sources: routes
 * computed offline from the local route graph, live single-mode and multimodal journeys fetched
 * over HTTP, and "alternatives" (bus, ride-hail, walk) built from the live ticket data.
 * onCreateView reads the fragment arguments into the static start and end locations. It restores
 * any cached RouteState lists, computes the offline routes and, when needed, starts the live
 * requests. Each HTTP reply returns through onSuccess or onError. A reply is parsed by
 * handleRealtimeResponse, parseLines and parseJourney, then turned into alternatives by
 * applyOnlineResults, and every list is finally pushed into the shared RouteSummaryAdapter. A
 * finished single-mode reply starts the multimodal request.
 */
package app.ui.screens;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.FeatureFlags;
import app.journey.results.RouteResultsAdapter;
import app.journey.results.RouteSearchState;
import app.journey.results.RouteSummaryAdapter;
import app.network.servertest.AppLog;
import app.network.servertest.ScreenTracker;
import app.transit.data.DataManager;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteState;
import app.transit.data.StationInfo;
import app.transit.leg.BusLeg;
import app.transit.leg.Leg;
import app.transit.leg.UberLeg;
import app.transit.leg.UndergroundLeg;
import app.transit.leg.WalkLeg;
import app.common.HomeWorkStore;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.UberManager;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.datamanager.RouteNode;
import uk.co.teldera.isubway.model.datamanager.RouteNodeBase;
import uk.co.teldera.isubway.model.routeplanner.RoutePlannerAlternative;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.isubway.utils.Utils;

/**
 * Acts as the HTTP listener for both live requests, the swipe-refresh listener, and the callback
 * target of both result adapters. The four result lists it owns are handed to the adapter by
 * reference.
 */
public class RoutePlannerSelectFragment extends BaseFragment implements HttpRequest.RequestListener, SwipeRefreshLayout.OnRefreshListener, RouteSummaryAdapter.RouteSelectionListener, RouteResultsAdapter.RouteResultsCallback {

    /**
     * Static, so every instance and the nested listeners see the same search ends. onCreateView
     * fills them from the "start" and "end" arguments before loadRoutes, buildRouteResult,
     * parseJourney and requestOnlineResults read them.
     */
    public static SearchableLocation startLocation;
    public static SearchableLocation endLocation;
    /**
     * Static mode switches. Nothing in this class sets them to true. onCreateView can only clear
     * them, when the matching feature flag is off. When both are false, no live request is made.
     */
    public static boolean singleModeEnabled;
    public static boolean multiModeEnabled;

    /**
     * Created in onCreateView with the tags "single" and "multi". handleRealtimeResponse compares
     * against these tags to decide which list a reply fills.
     */
    public HttpRequest singleRequest;
    public HttpRequest multiRequest;
    public RoutePlanner dataGraph;

    /**
     * routeResults holds the offline graph routes from loadRoutes, singleResults the parsed
     * single-mode journeys, alternatives the bus/ride/walk options, and multiResults the parsed
     * multimodal journeys. With the repopulate argument, onCreateView can swap the last three for
     * the RouteState lists themselves.
     */
    public ArrayList<RouteSearchState> routeResults;
    public ArrayList<RouteSearchState> singleResults;
    public ArrayList<RoutePlannerAlternative> alternatives;
    public ArrayList<RouteSearchState> multiResults;
    /**
     * Query text built by requestOnlineResults and kept here, so the multimodal request can be
     * started later once the single-mode reply has been handled.
     */
    public String multiModalQuery;

    public LinearLayout fastestCheapestBar;
    public ImageView barShadow;
    public TextView noResultsText;
    public ImageButton swapButton;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView resultsList;
    public RouteSummaryAdapter resultsAdapter;
    public UberManager.UberLabel uberPromotion;

    /**
     * Starts at 1 and is replaced by the "source" argument when one is present. showMapFragment
     * treats 2 as "return to favourites"; any other value returns to the planner.
     */
    public int sourceType;

    /**
     * Copied from RouteState in onCreateView, not from a live reply. Both are passed to parseLines
     * and Leg.create, and both are counted in the result analytics.
     */
    public JSONObject ticketDataJson;
    public JSONObject journeyDataJson;

    /**
     * Scroll totals read by sendPageAnalytics to compute the percentage of the list scrolled, then
     * reset to zero there.
     */
    public int scrollDistance;
    public int scrollExtent;

    /**
     * Set when the screen is created and again after page analytics are sent. The live handlers
     * subtract it from the current time to report "LiveLoadTime".
     */
    public Long requestStartTime;
    public int clickCount;
    public int viewCount;
    /**
     * While true, the next single-mode reply pushes routeResults to the adapter again and then
     * clears the flag.
     */
    public boolean pendingRefresh;
    public String resultTime;
    /**
     * Set by parseJourney when any parsed journey carries a "ticket" object. Once it is set,
     * applyOnlineResults no longer copies the cheapest ticket cost into the single results.
     */
    public boolean ticketFound;
    public LinearLayout thinkingLayout;

    /**
     * Defaults used until onCreateView runs: an empty multimodal query, no pending refresh, no
     * ticket seen, and source type 1.
     */
    public RoutePlannerSelectFragment() {
        multiModalQuery = "";
        pendingRefresh = false;
        ticketFound = false;
        sourceType = 1;
    }

    /**
     * The "start", "end", "timezone", "repopulate" and "source" keys written here are the ones
     * onCreateView and loadRoutes read back. startOffset is passed to the route finder unchanged.
     */
    public static RoutePlannerSelectFragment newInstance(SearchableLocation start, SearchableLocation end, int startOffset, boolean repopulate, int source) {
        // place the values into a bundle
        RoutePlannerSelectFragment fragment = new RoutePlannerSelectFragment();
        Bundle args = new Bundle();
        args.putParcelable("start", start);
        args.putParcelable("end", end);
        args.putInt("timezone", startOffset);
        args.putBoolean("repopulate", repopulate);
        args.putInt("source", source);
        args.putInt("routePlan", source);

        // attach the arguments to the fragment and return it
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no single results, or a single result made of one walking leg, there is nothing to
     * scroll past, so the swap button is enabled at once. Otherwise, after 800 ms the list scrolls
     * down by the first row's height times the offline route count, plus padding. For example, 200
     * px rows, two routes and 16 px padding scroll 416 px. The row height is saved so onCreateView
     * can reuse it.
     */
    public final void scrollToResults()
    {
        if ((singleResults.size() == 0) || (singleResults.size() == 1 && singleResults.get(0).legs != null && singleResults.get(0).legs.size() == 1 && singleResults.get(0).legs.get(0).mode == RouteResultLeg.JourneyPlannerResultLegMode.Walking)) {
            swapButton.setEnabled(true);
        } else {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached or the list empty by the time the delayed task
                    // runs, so it stops early rather than touch missing views or resources.
                    if (!isAdded()) return;
                    if (resultsList == null || resultsAdapter == null ||
                            resultsList.getChildAt(0) == null) return;
                    int scrollSize = resultsList.getChildAt(0).getHeight() * routeResults.size() + (int) getResources().getDimension(R.dimen.journey_results_top_bottom_padding);
                    resultsList.smoothScrollBy(0,scrollSize);
                    swapButton.setEnabled(true);
                    saveHeight(resultsList.getChildAt(0).getHeight());
                }
            }, 800);
        }
    }

    // load up the results from memory before getting new results from server
    public final void loadRoutes(Bundle args) {
        int startOffset = args.getInt("timezone");

        int startStationId = HomeWorkStore.findStationIndex(startLocation, dataGraph);
        int endStationId = HomeWorkStore.findStationIndex(endLocation, dataGraph);
        if (startStationId != -1 && endStationId != -1) {
            RouteNode[] route;
            ArrayList<RouteNode> nodes;
            try {
                route = RoutePlannerHolder.getPlanner(0).findRoute(startStationId, endStationId, true, startOffset);
                nodes = new ArrayList<>(Arrays.asList(route));
            } catch (RuntimeException ex) {
                AppLog.warn("PathFinder", "Failed to load route.");
                nodes = new ArrayList<>(0);
            }
            RouteSearchState fastestRoute = buildRouteResult(nodes);
            if (fastestRoute != null) {
                fastestRoute.notice = getString(R.string.fast_route);
                routeResults.add(fastestRoute);
            }

            RouteNode[] route2;
            ArrayList<RouteNode> nodes2;
            try {
                route2 = RoutePlannerHolder.getPlanner(0).findRoute(startStationId, endStationId, false, startOffset);
                nodes2 = new ArrayList<>(Arrays.asList(route2));
            } catch (RuntimeException ex) {
                AppLog.warn("PathFinder", "Failed to load route.");
                nodes2 = new ArrayList<>(0);
            }
            RouteSearchState fewestRoute = buildRouteResult(nodes2);

            // The second route is shown only when both routes exist and differ in duration, leg
            // count or station count. For example, 20 min with 2 legs against 24 min with 1 leg
            // shows both. Identical routes keep only the first route.
            if (fewestRoute != null && fastestRoute != null && ((fewestRoute.durationMinutes != fastestRoute.durationMinutes) || (fewestRoute.legs.size() != fastestRoute.legs.size()) || (fewestRoute.sections.size() != fastestRoute.sections.size()))) {
                fewestRoute.notice = getString(R.string.simple_route);
                routeResults.add(fewestRoute);
            } else {
                // When only the first route was added, its label is replaced with popular_route,
                // because there is no second route to compare it with.
                if (routeResults.size() == 1) routeResults.get(0).notice = getString(R.string.popular_route);
                AppLog.info("RoutePlannerSelectFragment", "fewest route skipped as same");
            }
        }
    }

    /**
     * The "no results" text appears only when all four lists are empty. In that case the spinner
     * is hidden and the swap button is enabled as well, since no further data will end the loading
     * state.
     */
    public final void updateEmptyState() {
        if (routeResults.size() == 0 && singleResults.size() == 0 && alternatives.size() == 0 && multiResults.size() == 0) {
            thinkingLayout.setVisibility(View.GONE);
            swapButton.setEnabled(true);
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            noResultsText.setVisibility(View.GONE);
        }
    }

    /**
     * The server can send "ticket_list" either as an array or as a single object, so both forms
     * are normalised to an array. If the first entry of "journey_list" has mode_key "WALK", that
     * journey's first leg is appended too, so Leg.create sees it alongside the tickets.
     */
    public final JSONArray getTicketArray(JSONObject stationJson) {
        JSONArray ticketArray = stationJson.optJSONArray("ticket_list");
        JSONArray journeyArray = stationJson.optJSONArray("journey_list");

        if (ticketArray == null) {
            ticketArray = new JSONArray();
            final JSONObject ticketObject = stationJson.optJSONObject("ticket_list");
            if (ticketObject != null) ticketArray.put(ticketObject);
        }

        if (journeyArray != null) {
            JSONObject journeyObj = journeyArray.optJSONObject(0);
            try {
                if (Objects.equals(journeyObj.getString("mode_key"), "WALK")) {
                    ticketArray.put(journeyObj.getJSONArray("leg_list").getJSONObject(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ticketArray;
    }

    /**
     * Same normalisation for any key. {"k": {...}} becomes a one-element array, an array is
     * returned as is, and a missing key gives an empty array, so callers can loop without null
     * checks.
     */
    public final JSONArray getJsonArray(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            final JSONObject ticketObject = object.optJSONObject(name);
            if (ticketObject != null) array.put(ticketObject);
        }
        return array;
    }

    /**
     * handleRealtimeResponse passes, in order: the offline route count, the single count, the
     * alternatives count, the multimodal count, and how many of the two data objects are non-null.
     */
    public final void logJourneyResults(String resultTime, String onlineOnly, int offline, int online, int alternatives, int labs, int shortcuts) {
        Bundle bundle = new Bundle();
        bundle.putString("result_time", resultTime);
        bundle.putString("is_online", onlineOnly);
        bundle.putInt("offline_count", offline);
        bundle.putInt("online_count", online);
        bundle.putInt("alternative_count", alternatives);
        bundle.putInt("labs_count", labs);
        bundle.putInt("shortcut_count", shortcuts);
        Analytics.logFirebaseEventWithBundle("JourneyPlan_Result", bundle);
    }

    /* find the first nodes of that route as well as the required leg info */
    public final RouteSearchState buildRouteResult(ArrayList<RouteNode> nodes) {
        ArrayList<Integer> legNodes = new ArrayList<>();
        ArrayList<Integer> legLines = new ArrayList<>();
        ArrayList<Integer> stationNodes = new ArrayList<>();
        ArrayList<StationInfo> stations = new ArrayList<>();
        ArrayList<RouteNodeBase> nodeList = new ArrayList<>();
        ArrayList<String> legDirection = new ArrayList<>();
        int stationCount = 0;
        int journeyCost = 0;

        for (int i = 0; i < nodes.size(); i++) {
            RouteNodeBase node = nodes.get(i);

            // Each node maps to a graph route, which carries the line index, and separately to a
            // station id.
            int currentRoute = dataGraph.nodeRoute[node.nodeIndex];
            short currentLine = dataGraph.routes[currentRoute].lineIndex;
            short currentStationId = dataGraph.nodeStation[node.nodeIndex];

            boolean uniqueStation = false;
            if (i == 0) {
                uniqueStation = true;
            } else {
                // Comparing with the last recorded station collapses consecutive nodes at one
                // station, such as interchange nodes, into a single section.
                StationInfo prevStationId = stations.get(stationCount - 1);
                if ((int) prevStationId.id != currentStationId) {
                    uniqueStation = true;
                }
            }

            // keep track of the stations
            if (uniqueStation) {
                stations.add(dataGraph.getStationEntry(currentStationId));
                stationNodes.add((int) currentStationId);
                stationCount++;
            }

            // legLines receives one entry per boundary except the last one, so it ends one shorter
            // than legNodes. The leg loop below depends on this.
            if (i == 0) {
                // first node of the route must be the boarding station
                legNodes.add((int) currentStationId);
                legLines.add((int) currentLine);
                nodeList.add(node);
            } else if (i == nodes.size() - 1) {
                // if the station route is at the end then use this one as the destination
                journeyCost += dataGraph.linkCost[node.prevLinkIndex];
                legNodes.add((int) currentStationId);
                nodeList.add(node);
            } else {
                short prevRoute = (short) dataGraph.nodeRoute[node.nodeIndex];
                short nextRoute = (short) dataGraph.nodeRoute[nodes.get(i - 1).nodeIndex];
                // A change of graph route between the previous node and this one marks a new leg.
                // The previous node is stored so its incoming link can give the direction of
                // travel.
                if (prevRoute != nextRoute) {
                    journeyCost += dataGraph.linkCost[node.prevLinkIndex];
                    // the route has changed since the last node so the previous node must be the end of the leg
                    legNodes.add((int) currentStationId);
                    legLines.add((int) currentLine);
                    nodeList.add(nodes.get(i - 1));
                } else {
                    journeyCost += dataGraph.linkCost[node.prevLinkIndex];
                }
            }
        }

        // Fewer than two distinct stations means there is no journey, so the method returns null.
        // This covers empty input and a path that never leaves one station.
        boolean betterResult = (stations.size() - 1) > 0 && legNodes.size() > 0;
        if (!betterResult) {
            return null;
        }

        if (nodes.size() > 1) {
            // Each boundary after the first gets a direction name. Entry i-1 of legDirection ends
            // up describing the leg that finishes at boundary i.
            for (int i = 1; i < legNodes.size(); i++) {
                short legNodeId = legNodes.get(i).shortValue();
                // indexOf finds the first visit of the boundary station, and the entry before it
                // is the station passed just before reaching it.
                short prevNodeId = stationNodes.get(stationNodes.indexOf((int) legNodeId) - 1).shortValue();
                RouteNodeBase midNode = nodeList.get(i);
                int direction = 0;
                short nextLinkIndex = midNode.prevLinkIndex;
                // If the stored node's incoming link runs from the previous station to the
                // boundary, its direction value is used as is. If it runs the other way, the value
                // is negated. If it matches neither way, 0 is used.
                if (prevNodeId == dataGraph.nodeStation[dataGraph.linkFromNode[nextLinkIndex]] && legNodeId == dataGraph.nodeStation[dataGraph.linkToNode[nextLinkIndex]]) {
                    direction = dataGraph.linkDirection[nextLinkIndex];
                } else if (legNodeId == dataGraph.nodeStation[dataGraph.linkFromNode[nextLinkIndex]] && prevNodeId == dataGraph.nodeStation[dataGraph.linkToNode[nextLinkIndex]]) {
                    direction = -dataGraph.linkDirection[nextLinkIndex];
                }

                String directionName = "";
                // A linear search for the first index equal to the direction value. With no table,
                // or no match, the name stays empty.
                if (dataGraph.directionIndexes != null) {
                    for (int j = 0; j < dataGraph.directionIndexes.length; j++) {
                        if (dataGraph.directionIndexes[j] == direction) {
                            directionName = dataGraph.directionNames[j];
                            break;
                        }
                    }
                }
                legDirection.add(directionName);
            }
        } else {
            legDirection.add("");
        }

        // cached=true and dirty=false mark the route as computed offline. parseJourney sets
        // cached=false for server journeys.
        RouteSearchState route = new RouteSearchState();
        route.origin = startLocation;
        route.destination = endLocation;
        route.sections = stations;
        route.durationMinutes = journeyCost;
        route.cached = true;
        route.dirty = false;
        ArrayList<RouteResultLeg> legs = new ArrayList<>();
        for (int x = 0; x < legNodes.size(); x++) {
            if (x < legNodes.size() - 1) {
                RouteResultLeg leg = new RouteResultLeg();
                short startNode = legNodes.get(x).shortValue();
                leg.origin = new StationSearchResult(dataGraph.getStationDisplayName(startNode), startNode, SearchableLocation.Type.STATION);
                short endNode = legNodes.get(x + 1).shortValue();
                leg.destination = new StationSearchResult(dataGraph.getStationDisplayName(endNode), endNode, SearchableLocation.Type.STATION);
                short lineId = legLines.get(x).shortValue();
                leg.line = dataGraph.getLine(lineId);
                // The last entry in the line table is the footpath line, so a leg on it is shown
                // as walking instead of subway.
                boolean footPath = lineId == dataGraph.lines.length - 1;
                leg.mode = footPath ? RouteResultLeg.JourneyPlannerResultLegMode.Walking : RouteResultLeg.JourneyPlannerResultLegMode.Subway;
                String lineName = leg.line.name;
                leg.isLineLeg = true;
                leg.towardsName = legDirection.get(x);
                legs.add(leg);
            }
        }
        route.legs = legs;
        route.origin = startLocation;
        route.destination = endLocation;
        return route;
    }

    /**
     * Opens the bus London app to show the selected route, or its store page if it is not installed
     */
    public final void openBusLondon() {
        final Context context = getContext();
        final SearchableLocation origin = RoutePlannerSelectFragment.startLocation;
        final SearchableLocation destination = RoutePlannerSelectFragment.endLocation;
        boolean hasBTL = Utils.isAppInstalled("com.teldera.buslondon");

        if (hasBTL) {
            Analytics.logFlurryEvent("Open Bus London From Route Results");
            LatLng originPos = HomeWorkStore.toLatLng(origin);
            LatLng destinationPos = HomeWorkStore.toLatLng(destination);
            if (context != null) {
                // Place names are concatenated into the query string as they are. The coordinates
                // come from HomeWorkStore.toLatLng.
                String strUri = "buslondon://routeplan?origintitle="
                        + origin.getName() + "&originlat=" + originPos.latitude + "&originlng=" + originPos.longitude
                        + "&desttitle=" + destination.getName() + "&destlat=" + destinationPos.latitude + "&destlng="
                        + destinationPos.longitude;

                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage( "com.teldera.buslondon" );
                if (intent != null) {
                    String arg = "route/status";
                    // Uri.withAppendedPath keeps the query and adds "route/status" as the path
                    // after the "routeplan" authority.
                    intent.setData(Uri.withAppendedPath(Uri.parse(strUri), arg));
                    intent.setAction(Intent.ACTION_VIEW);
                }
                context.startActivity(intent);
            }
        } else {
            Analytics.logFlurryEvent("RouteSummaryNoBTLTapBTL");
            // show install message
            final String destStoreUrl = "https://play.google.com/store/apps/details?id=com.teldera.buslondon&referrer=utm_source%3Dtubemapandroid%26utm_medium%3Ddeeplink%26utm_campaign%3Dtubemapandroid";
            Utils.openUrl(context, destStoreUrl);
        }
    }

    /**
     * Parse the result of a single or multi mode request
     * @param response json data returned from request
     * @param requestType text from request identifying request type
     */
    public final void handleRealtimeResponse(String response, String requestType) {
        final String[] LIVE_SERVER_KEYS = { "msptl_response", "server_response" };
        JSONObject mspResponse;
        try {

            mspResponse = new JSONObject(response);

            int count = 0;
            while (count < LIVE_SERVER_KEYS.length) {
                // Each key is applied to the object from the previous step. The body must
                // therefore nest as {"msptl_response": {"server_response": {...}}}, and a missing
                // level throws JSONException.
                mspResponse = mspResponse.getJSONObject(LIVE_SERVER_KEYS[count]);
                count++;
            }

            if (requestType.equals("single")) {
                parseLines(ticketDataJson, journeyDataJson, mspResponse, singleResults, requestType);
                ArrayList<Leg> legs = new ArrayList<Leg>();
                JSONObject stationJson = ticketDataJson;
                JSONObject journeyJson = journeyDataJson;

                if (mspResponse != null) {
                    try {
                        // One try covers the whole ticket loop. A leg that fails stops the loop,
                        // but the legs built before it are still applied below.
                        JSONArray ticketList = getTicketArray(mspResponse);
                        for (int i = 0; i < ticketList.length(); i++) {
                            Leg leg = Leg.create(stationJson, journeyJson, ticketList.getJSONObject(i));
                            legs.add(leg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                applyOnlineResults(legs);
                stationJson = ticketDataJson;
                resultsAdapter.setOfflineRoutes(singleResults);
                resultsAdapter.setAlternatives(alternatives);
                if (pendingRefresh) {
                    resultsAdapter.setOnlineRoutes(routeResults);
                    pendingRefresh = false;
                }

                // The item count must exceed 1 before load time is logged and the list scrolls, so
                // a reply that adds nothing does not move the list.
                if (resultsAdapter.getItemCount() > 1) {
                    HashMap<String, String> results = new HashMap<>();
                    results.put("LiveLoadTime", String.valueOf(System.currentTimeMillis() - requestStartTime));
                    Analytics.logFlurryEventWithParams("RouteSummaryLiveLoadTime", results);
                    if (singleResults != null) scrollToResults();
                }

                // The multimodal request starts only here, after the single-mode reply has been
                // handled, using the query saved by requestOnlineResults and a 30-second timeout.
                // If multimodal mode is off, loading ends here.
                if (multiModeEnabled) {
                    String url = BaseUrlHelper.buildUrl("multimodalroute", multiModalQuery);
                    multiRequest.start(url,30000);
                } else {
                    // only single mode is enabled
                    thinkingLayout.setVisibility(View.GONE);
                    swapButton.setEnabled(true);
                }
            } else if (requestType.equals("multi")) {
                // The multimodal reply is the last step of the chain, so it unconditionally hides
                // the spinner and re-enables swapping before showing the routes.
                parseLines(ticketDataJson, journeyDataJson, mspResponse, multiResults, requestType);

                //Set thinkingLayout to gone
                thinkingLayout.setVisibility(View.GONE);
                swapButton.setEnabled(true);
                resultsAdapter.setMultiModalRoutes(multiResults);

                if (resultsAdapter.getItemCount() > 1) {
                    HashMap<String, String> results = new HashMap<>();
                    results.put("LiveLoadTime", String.valueOf(System.currentTimeMillis() - requestStartTime));
                    Analytics.logFlurryEventWithParams("RouteSummaryLiveLoadTime", results);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            updateEmptyState();
        }

        updateEmptyState();

        // Counts how many of the ticket and journey data objects are present, from 0 to 2. This
        // count is logged as the last argument.
        int good = 0;

        if (ticketDataJson != null) ++good;
        if (journeyDataJson != null) ++good;

        int routes = routeResults.size();
        int singles = singleResults.size();
        int multies = multiResults.size();

        logJourneyResults(resultTime, "true", routes, singles, alternatives.size(), multies, good);
    }

    /**
     * Parse the server response and create routing result objects. The same parsing is carried out on multimodal results.
     * @param stationJson - station data from server
     * @param journeyJson - route data from server
     * @param mspResponse - routing planner response
     * @param results - array to put parsed result into
     * @param requestType - type of request (single/multi)
     */
    public final void parseLines(JSONObject stationJson, JSONObject journeyJson, JSONObject mspResponse, ArrayList<RouteSearchState> results, String requestType) {
        try {
            if (mspResponse != null) {
                results.clear();

                // create a result for each journey returned without an error code
                JSONArray journeyList = getJsonArray(mspResponse, "journey_list");
                for (int j = 0; j < journeyList.length(); j++) {
                    JSONObject journey = journeyList.getJSONObject(j);
                    // Journeys with a non-empty "error_code" are skipped. Journeys whose legs all
                    // failed to parse come back with no legs and are dropped too.
                    if (journey.optString("error_code").length() <= 0) {
                        RouteSearchState result = parseJourney(stationJson, journeyJson, journey, requestType);
                        if (result.legs.size() > 0) results.add(result);
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.error("RoutePlannerSelectFragment", "Error: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds one result from a journey's "leg_list". For each leg it reads times, duration,
     * geometry, headsign and service colours, resolves the start and end locations, records
     * intermediate stops as sections, maps the mode, and picks a Line. Any exception empties the
     * leg list, which parseLines treats as a journey to drop. Duration and ticket cost are filled
     * in afterwards.
     */
    public final RouteSearchState parseJourney(JSONObject stationJson, JSONObject journeyJson, JSONObject journey, String requestType) {
        DataManager dataManager = RoutePlannerHolder.getFirstPlanner();
        // start building up an alternative route for this journey
        ArrayList<RouteResultLeg> journeyLegs = new ArrayList<>();
        ArrayList<StationInfo> stationList = new ArrayList<>();
        try {
            if (journey.has("leg_list")) {
                JSONArray legList = journey.getJSONArray("leg_list");

                for (int i = 0; i < legList.length(); i++) {
                    final JSONObject journeyLeg = legList.getJSONObject(i);
                    final JSONObject start = journeyLeg.getJSONObject("start");
                    final JSONObject end = journeyLeg.getJSONObject("end");
                    final JSONObject service = journeyLeg.optJSONObject("service");

                    RouteResultLeg resultLeg = new RouteResultLeg();
                    resultLeg.departureTime = HomeWorkStore.parseTime(start);
                    resultLeg.arrivalTime = HomeWorkStore.parseTime(end);
                    // "duration" is a millisecond string, so "600000" becomes 10 minutes. The
                    // value is also shown in the instruction as "(10 min)".
                    resultLeg.waitMinutes = Integer.parseInt(journeyLeg.getString("duration")) / 1000 / 60;
                    resultLeg.instruction = "(" + resultLeg.waitMinutes + " min)";
                    resultLeg.geometry = journeyLeg.has("geometry") ? journeyLeg.optJSONObject("geometry").optString("coords") : null;
                    boolean suppress = journeyLeg.optBoolean("suppress_in_summary", false);
                    resultLeg.towardsName = journeyLeg.optString("headsign", null);
                    if (service != null) {
                        resultLeg.serviceCode = service.optString("code", null);
                        resultLeg.busName = service.optString("short_name", null);
                        service.optString("long_name", null);
                        resultLeg.lineColour = service.optString("line_background_color", null);
                        service.optString("line_content_color", null);
                        resultLeg.iconColour = service.optString("line_background_color", null);
                        resultLeg.iconTextColour = service.optString("line_content_color", null);
                    }
                    SearchableLocation startLocation = HomeWorkStore.findStation(start, stationList);
                    // If the leg's own start matches no station, the previous leg's end is tried.
                    // The next leg's start is used the same way as a fallback for the end location
                    // below.
                    if (startLocation == null && i > 0) {
                        final JSONObject prevLeg = legList.getJSONObject(i - 1);
                        if (prevLeg.has("end")) {
                            startLocation = HomeWorkStore.findStation(prevLeg.optJSONObject("end"), stationList);
                        }
                    }

                    // add the intermediate stops of the leg to the station list
                    DataManager dm = RoutePlannerHolder.getFirstPlanner();
                    JSONArray intermediates = journeyLeg.optJSONArray("intermediate_stops");
                    if (intermediates != null) {
                        for (int k = 0; k < intermediates.length(); k++) {
                            try {
                                JSONObject intermediate = intermediates.getJSONObject(k);
                                // Each intermediate stop is looked up on its own, so one stop that
                                // cannot be resolved is skipped without dropping the leg.
                                int stationIndex = dm.findStationIndex(HomeWorkStore.stationIdFromJson(intermediate));
                                StationInfo entry = dm.getStationEntry((short) stationIndex);
                                stationList.add(entry);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    SearchableLocation endLocation = HomeWorkStore.findStation(end, stationList);
                    if (endLocation == null && i < legList.length() - 1) {
                        final JSONObject nextLeg = legList.getJSONObject(i + 1);
                        if (nextLeg.has("start")) {
                            endLocation = HomeWorkStore.findStation(nextLeg.optJSONObject("start"), stationList);
                        }
                    }

                    String legMode = journeyLeg.optString("mode");
                    String type = legMode;
                    // A non-walking leg whose service code names an active line in the local data
                    // is handled as SUBWAY, whatever mode the server reported. For example, a
                    // "BUS" leg with service code "X" is treated as subway when the local data has
                    // an active line named "X".
                    if (!type.equals("WALK") && resultLeg.serviceCode != null && dataManager.findActiveLineByName(resultLeg.serviceCode) != null) {
                        type = "SUBWAY";
                    }

                    // Subway is the default, and SUBWAY, UNDERGROUND, TRANSIT and TRAIN keep it.
                    // Any type not listed, including FERRY, leaves the mode null.
                    resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Subway;
                    switch (type) {
                        case "SUBWAY":
                        case "UNDERGROUND":
                        case "TRANSIT":
                        case "TRAIN":
                            break;
                        case "BUS":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Bus;
                            break;
                        case "CAR":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Car;
                            break;
                        case "RAIL":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Rail;
                            break;
                        case "TRAM":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Tram;
                            break;
                        case "WAIT":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Wait;
                            break;
                        case "WALK":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Walking;
                            break;
                        case "BICYCLE":
                            resultLeg.mode = RouteResultLeg.JourneyPlannerResultLegMode.Bicycle;
                            break;
                        default:
                            resultLeg.mode = null;
                            break;
                    }

                    // For these types, a missing station is replaced by a location parsed for that
                    // mode, and the Line is built from the service colour. Color.parseColor throws
                    // on a missing or malformed colour, and the outer catch then drops the whole
                    // journey.
                    if (type.equals("BUS") || type.equals("TRAM") || type.equals("RAIL")) {
                        if (startLocation == null)  {
                            startLocation = HomeWorkStore.parseLocationForMode(start, type);
                        }
                        if (endLocation == null) {
                            endLocation = HomeWorkStore.parseLocationForMode(end, type);
                        }

                        Line line = null;
                        if (type.equals("BUS")) {
                            // The icon key is "shuttle" only when the service code starts with
                            // "Logan-" and the short name is exactly "Shuttle". Every other bus
                            // uses "bus".
                            if (resultLeg.serviceCode.startsWith("Logan-") && resultLeg.busName.equals("Shuttle")) {
                                line = new Line("Bus", -1, Color.parseColor(resultLeg.lineColour), -1, false, false, false, 2, "shuttle", -1, "BUS");
                            } else {
                                line = new Line("Bus", -1, Color.parseColor(resultLeg.lineColour), -1, false, false, false, 2, "bus", -1, "BUS");
                            }
                        } else if (type.equals("RAIL")) {
                            line = new Line("Train", -1, Color.parseColor(resultLeg.lineColour), -1, false, false, false, 2, "rail", -1, "RAIL");
                        } else if (type.equals("TRAM")) {
                            // trams have no line
                        }
                        resultLeg.line = line;
                    } else if (type.equals("SUBWAY") || type.equals("UNDERGROUND") || type.equals("TRANSIT") || type.equals("TRAIN")) {
                        // "mxd_line_code" is preferred, with "service_code" as the fallback. If
                        // the code contains "mxd" in any letter case, the lookup is by key and not
                        // by active line name. A code that resolves to no line throws when its
                        // name is read, which drops the journey.
                        String lineCode = journeyLeg.optString("mxd_line_code");
                        if (lineCode.length() == 0) {
                            lineCode = journeyLeg.optString("service_code");
                        }
                        Line line = dataManager.findActiveLineByName(lineCode);
                        if (lineCode.toLowerCase(Locale.UK).contains("mxd")) {
                            line = dataManager.findLineByKey(lineCode);
                        }
                        String lineName = line.name;
                        resultLeg.line = line;
                    } else if (type.equals("WALK") || type.equals("BICYCLE") || type.equals("CAR") || type.equals("FERRY")) {
                        if (startLocation == null) startLocation = HomeWorkStore.parseLocation(start);
                        if (endLocation == null) endLocation = HomeWorkStore.parseLocation(end);
                        Line dummyLine = null;
                        if (type.equals("WALK")) {
                            // The walking line is looked up by the key "WALK", then by "walking",
                            // to cover both spellings in the local data.
                            dummyLine = dataManager.findLineByKey("WALK");
                            if (dummyLine == null) dummyLine = dataManager.findLineByKey("walking");
                        } else if (type.equals("BICYCLE")) {
                            dummyLine = new Line("Bicycle", -1, Color.BLACK, -1, false, false, false, 2, "bicycle", -1, "BICYCLE");
                        } else if (type.equals("CAR")) {
                            dummyLine = new Line("Car", -1, Color.BLACK, -1, false, false, false, 2, "car", -1, "CAR");
                        } else if (type.equals("FERRY")) {
                            String lineCode = journeyLeg.optString("mxd_line_code");
                            if (lineCode.length() == 0) {
                                lineCode = journeyLeg.optString("service_code");
                            }
                            dummyLine = dataManager.findActiveLineByName(lineCode);
                            if (lineCode.toLowerCase(Locale.UK).contains("mxd")) {
                                dummyLine = dataManager.findLineByKey(lineCode);
                            }
                            String lineName = dummyLine.name;
                            resultLeg.line = dummyLine;
                        }
                        // This assignment runs after every branch of this group, so it is the one
                        // that counts for ferry legs as well.
                        resultLeg.line = dummyLine;
                    }

                    // A one-leg journey takes both search ends. Otherwise the first leg starts at
                    // the search origin and the last leg ends at the search destination, and the
                    // middle legs keep their resolved locations. For example, with three legs, leg
                    // 0 runs from the global start to its own end, leg 1 uses its own ends, and
                    // leg 2 runs from its own start to the global end.
                    if (i == 0 && (RoutePlannerSelectFragment.startLocation != null && i == legList.length() - 1) && RoutePlannerSelectFragment.endLocation != null) {
                        resultLeg.origin = RoutePlannerSelectFragment.startLocation;
                        resultLeg.destination = RoutePlannerSelectFragment.endLocation;
                    } else if (i == 0 && RoutePlannerSelectFragment.startLocation != null) {
                        resultLeg.origin = RoutePlannerSelectFragment.startLocation;
                        resultLeg.destination = endLocation;
                    } else if (i == legList.length() - 1) {
                        resultLeg.origin = startLocation;
                        resultLeg.destination = RoutePlannerSelectFragment.endLocation;
                    } else {
                        resultLeg.origin = startLocation;
                        resultLeg.destination = endLocation;
                    }

                    journeyLegs.add(resultLeg);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // a journey missing a leg is not shown
            journeyLegs.clear();
        }

        RouteSearchState result = new RouteSearchState();
        result.fareJson = journey;
        result.routeJson = stationJson;
        result.legsJson = journeyJson;
        // Outside the leg loop these names refer to the static search ends, not to the per-leg
        // locals.
        result.origin = startLocation;
        result.destination = endLocation;
        result.cached = false;
        result.sections = stationList;
        result.legs = journeyLegs;

        if (journey.has("ticket")) {
            try {
                // The flag is set before "exact_cost" is read, so it stays set even when that read
                // fails.
                ticketFound = true;
                result.exactCost = journey.getJSONObject("ticket").getInt("exact_cost");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Multimodal results are marked dirty, while single-mode results keep the default.
        if (requestType.equals("multi")) {
            result.dirty = true;
        }

        if (journeyLegs.size() > 0) {
            Date startTime = journeyLegs.get(0).departureTime;
            Date endTime = journeyLegs.get(journeyLegs.size() - 1).arrivalTime;
            if (startTime != null && endTime != null) {
                // Duration runs from the first leg's departure to the last leg's arrival. For
                // example, 08:00 to 08:45 is 2,700,000 ms, which gives 45 minutes. It stays unset
                // if either time is missing.
                result.durationMinutes = (int) (endTime.getTime() - startTime.getTime()) / 1000 / 60;
            }
        }

        return result;
    }
    
    /**
     * Sends the live requests for the current search ends. It stores the request time in
     * preferences and resets the selection count first. Any exception, such as a missing search
     * end, is logged, and no request is sent.
     */
    public final void requestOnlineResults() {
        AppLog.info("RoutePlannerSelectFragment", "refresh online results");

        if (!singleModeEnabled && !multiModeEnabled) {
            AppLog.info("RoutePlannerSelectFragment", "flavour does not have online support");
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.UK);

            //The zone gives the offset depending on daylight saving
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
            sdf.setTimeZone(calendar.getTimeZone());
            resultTime = String.valueOf(calendar.getTimeInMillis());

            // store the result time
            if (getContext() != null) {
                SharedPreferences.Editor editor = getContext().getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE).edit();
                editor.putString("ResultTime", resultTime);
                editor.apply();
                Utils.setResultSelectCount(getContext(), 0);
            }

            // request results from five minutes ahead
            calendar.add(Calendar.MINUTE, 5);
            String time = sdf.format(calendar.getTime());

            // stations are sent to the server by name and locality
            String origin;
            String destination;

            // Stations are described as "name,locality" taken from the local graph. Other location
            // types send their own location string.
            if (startLocation.getType() == SearchableLocation.Type.STATION)  {
                origin =  dataGraph.getStationName(startLocation.getId()) + "," + dataGraph.getStationLocality(startLocation.getId());
            } else {
                origin = startLocation.getLocation();
            }

            if (endLocation.getType() == SearchableLocation.Type.STATION)  {
                destination =  dataGraph.getStationName(endLocation.getId()) + "," + dataGraph.getStationLocality(endLocation.getId());
            } else {
                destination = endLocation.getLocation();
            }

            if (singleModeEnabled) {
                // The query is a list of key:value pairs separated by semicolons. It holds both
                // ends as text and their ids, and has a 15-second timeout.
                String url = BaseUrlHelper.buildUrl("routeplanning", "origin:" + origin + ";dest:" + destination + ";_ptocid:" + startLocation.getId() + ";_ptdcid:" + endLocation.getId() + ";time:" + time);
                singleRequest.start(url, 15000);
            }

            if (multiModeEnabled) {

                // The multimodal query has no time or ids and names every mode the parser handles.
                // It is stored so the single-mode reply handler can send it again.
                multiModalQuery = "origin:" + origin + ";dest:" + destination + ";modes:SUBWAY,TRAM,RAIL,BUS,CAR,BICYCLE,WALK";
                requestMultiModal();
            }
        } catch (Exception ex) {
            AppLog.info("RoutePlannerSelectFragment", "Request Failed: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the multimodal request only when the "MultiModalEnabled" preference is true. The
     * spinner is shown and swapping is locked until a reply or error arrives, and the adapter's
     * old multimodal rows are cleared so stale routes are not shown during the load.
     */
    public final void requestMultiModal()
    {
        if (getContext() != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE);
            boolean enabled = prefs.getBoolean("MultiModalEnabled", false);
            if (enabled) {
                thinkingLayout.setVisibility(View.VISIBLE);
                swapButton.setEnabled(false);
                String url = BaseUrlHelper.buildUrl("multimodalroute", multiModalQuery);
                multiRequest.start(url, 30000);
                resultsAdapter.setMultiModalRoutes(new ArrayList<RouteSearchState>());
            }
        }
    }

    /**
     * Ends the timed page event and logs the scroll depth. For example, 300 px scrolled of a 1200
     * px extent logs 25.0. It then logs the journey-details view counter, resets it in
     * preferences, and resets the in-memory counters and start time so the next visit counts from
     * zero.
     */
    public final void sendPageAnalytics() {
        if (getActivity() != null) {
            final SharedPreferences analyticsPrefs = getActivity().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            Analytics.endTimedEvent("RouteSummaryTimeOnPage");
            double scrollPercent = 0.0;
            if (scrollDistance != 0 && scrollExtent != 0) {
                scrollPercent = ((double) scrollDistance / scrollExtent) * 100;
            }

            HashMap<String, String> analyticsResults = new HashMap<>();
            analyticsResults.put("RouteSummaryScrollLength", String.valueOf(scrollPercent));
            Analytics.logFlurryEventWithParams("RouteSummaryScrollLength", analyticsResults);

            HashMap<String, String> analyticsResults3 = new HashMap<>();
            analyticsResults3.put("RouteSummaryNumberOfJourneyDetailsViewed", String.valueOf(analyticsPrefs.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0)));
            Analytics.logFlurryEventWithParams("RouteSummaryNumberOfJourneyDetailsViewed", analyticsResults3);
            analyticsPrefs.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", 0).apply(); //Reset the value
            scrollExtent = 0;
            scrollDistance = 0;

            requestStartTime = System.currentTimeMillis();
            viewCount = 0;
            clickCount = 0;
        }
    }

    /**
     * A dialog listing the prices in uberPrices, with a custom header. The caller must assign
     * uberPrices before showing it, as showUberPrices does. Tapping a row goes to
     * UberOptionClickListener.
     */
    public static class UberPriceListDialog extends DialogFragment {

        public ArrayList<UberManager.UberPrice> uberPrices;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

            builder.setAdapter(new UberPriceAdapter(getActivity(), uberPrices), new UberOptionClickListener(this));

            builder.setCustomTitle(getActivity().getLayoutInflater().inflate(R.layout.uber_dialog_header, null));

            if (builder.create() == null) {
                setShowsDialog(false);
            } else {
                setShowsDialog(true);
            }
            return builder.create();
        }

        /**
         * Row view cache stored in each row's tag, so findViewById runs once per inflated row.
         */
        public class ViewHolder {
            public TextView nameView;
            public TextView priceView;
        }

        public class UberPriceAdapter extends ArrayAdapter<UberManager.UberPrice> {

            public final List<UberManager.UberPrice> prices;

            public UberPriceAdapter(Context context, List<UberManager.UberPrice> prices) {
                super(context, R.layout.aff_uber_price_list_item, prices);
                this.prices = prices;
            }

            /**
             * A recycled row is reused only if it carries a holder tag. Otherwise a new row is
             * inflated and tagged. Positions beyond the list, and null price entries, leave the
             * row as it was.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView != null && convertView.getTag() != null) {
                    holder = (ViewHolder)convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.aff_uber_price_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.nameView = (TextView)convertView.findViewById(R.id.uber_list_name_text);
                    holder.priceView = (TextView)convertView.findViewById(R.id.uber_list_price_text);
                    convertView.setTag(holder);
                }

                if (prices != null && prices.size() > position) {
                    UberManager.UberPrice price = prices.get(position);

                    // The text is built with append, so both views are emptied first. Without
                    // this, a recycled row would keep the previous row's text.
                    holder.priceView.setText("");
                    holder.nameView.setText("");

                    String name = null;
                    if (price != null) {
                        name = price.displayName;
                        SpannableString s = new SpannableString(name);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
                        holder.nameView.append(s);

                        // A multiplier above 1.0 adds the uber_surge text in brackets. For
                        // example, 1.5 with estimate "£12" shows " £12 (...)", while exactly 1.0
                        // shows just " £12".
                        if (price.surgeMultiplier > 1.0f) {
                            final String priceText = " " + price.estimate + " (" + getString(R.string.uber_surge) + ")";
                            SpannableString priceStr = new SpannableString(priceText);
                            priceStr.setSpan(new ForegroundColorSpan(getActivity().getColor(R.color.text_on_background_colour)), 0, priceStr.length(), 0);
                            holder.priceView.append(priceStr);
                        }
                        else {
                            final String priceText = " " + price.estimate;
                            SpannableString priceStr = new SpannableString(priceText);
                            priceStr.setSpan(new ForegroundColorSpan(getActivity().getColor(R.color.text_on_background_colour)), 0, priceStr.length(), 0);
                            holder.priceView.append(priceStr);
                        }
                    }
                }

                return convertView;
            }
        }
    }

    /**
     * Does nothing without an activity or prices. If the app is installed, the list dialog is
     * shown through the home activity's framework FragmentManager, because the dialog is an
     * android.app DialogFragment. If not, the first price, after the sort in applyOnlineResults,
     * is passed to onRouteClicked with both ends.
     */
    public final void showUberPrices() {
        if (getActivity() != null) {
            ArrayList<UberManager.UberPrice> prices = UberManager.getInstance().uberPrices;
            if (prices != null && prices.size() > 0) {
                if (UberManager.isUberInstalled()) {
                    final UberPriceListDialog dialog = new UberPriceListDialog();
                    dialog.uberPrices = prices;
                    dialog.show(getHomeActivity().getFragmentManager(), "UberPriceListDialog");
                } else {
                    LatLng originPos = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.startLocation);
                    LatLng destinationPos = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.endLocation);
                    UberManager.getInstance().onRouteClicked(prices.get(0), originPos, RoutePlannerSelectFragment.startLocation.getName(),
                            destinationPos, RoutePlannerSelectFragment.endLocation.getName());
                }
            }
        }
    }

    /**
     * Stores the measured row height so onCreateView can compute its first scroll before any rows
     * are laid out.
     */
    protected void saveHeight(int height) {
        Context context = getContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("RouteSummaryChildHeight", Context.MODE_PRIVATE);
            preferences.edit().putInt("ChildHeight", height).apply();
        }
    }

    /**
     * Scans the live ticket legs. It keeps the cheapest qualifying underground ticket and the last
     * adult bus leg and last walk leg. Ride-hail legs become either a promotion label or price
     * entries. The cheapest ticket cost is then copied into the single results, and the
     * alternatives list is rebuilt from what was found.
     */
    public final void applyOnlineResults(ArrayList<Leg> legs) {
        RoutePlannerAlternative alternateBus = null;
        RoutePlannerAlternative alternateWalk = null;
        UndergroundLeg cheapestTicket = null;
        if (legs != null) {
            // The shared price list is emptied first, so prices from an earlier reply do not carry
            // over.
            UberManager.getInstance().uberPrices.clear();
            Iterator legIterator = legs.iterator();
            while (legIterator.hasNext()) {
                Leg leg = (Leg) legIterator.next();
                if (leg instanceof UndergroundLeg) {
                    final UndergroundLeg ugLeg = (UndergroundLeg) leg;
                    // Only adult, pay-as-you-go tickets that are not off-peak qualify, and strict
                    // "greater than" keeps the first of equal costs. For example, qualifying costs
                    // 280 then 240 keep 240.
                    final boolean cheapTicket = ugLeg.passengerType.equalsIgnoreCase("adult") && !ugLeg.ticketTime.equalsIgnoreCase("off peak") && ugLeg.ticketType.equalsIgnoreCase("pay as you go");
                    if (cheapTicket && (cheapestTicket == null || cheapestTicket.exactCost > ugLeg.exactCost)) {
                        cheapestTicket = ugLeg;
                    }
                }

                if (leg instanceof BusLeg) {
                    BusLeg busLeg = (BusLeg) leg;
                    if (busLeg.passengerType.equalsIgnoreCase("Adult")) {
                        alternateBus = new RoutePlannerAlternative();
                        alternateBus.iconResId = R.drawable.bus_times_london_logo;
                        alternateBus.name = getString(R.string.bus_london_title);
                        alternateBus.rawData = leg.journey;
                        alternateBus.details = leg.rawJson;

                        if (Utils.isAppInstalled("com.teldera.buslondon")) {
                            alternateBus.sourceId = getString(R.string.check_for_bus_times);
                        } else {
                            alternateBus.sourceId = getString(R.string.get_bus_times);
                        }

                        // Bus duration is divided by 60 and walk duration by 60000, so the bus
                        // value is read as seconds and the walk value as milliseconds. For
                        // example, 1500 shows "25" followed by a line break and the "mins" text.
                        String time = "" + (busLeg.duration / 60) + "\n" + SubwayApplication.getAppContext().getApplicationContext().getString(R.string.mins);
                        alternateBus.subtitle = time;
                        DecimalFormat df = new DecimalFormat("#.00");
                        // estimatedCost is in pence. For example, 175 becomes "£1.75". With the
                        // "#.00" pattern, 50 becomes "£.50".
                        alternateBus.summary = "£" + df.format(busLeg.estimatedCost / 100.0);
                        alternateBus.type = RoutePlannerAlternative.Type.BUS;
                    }
                }

                if (leg instanceof WalkLeg) {
                    final WalkLeg walkLeg = (WalkLeg) leg;
                    alternateWalk = new RoutePlannerAlternative();
                    alternateWalk.iconResId = R.drawable.walk_icon;
                    alternateWalk.name = getString(R.string.route_summary_walk);
                    alternateWalk.details = leg.rawJson;
                    alternateWalk.sourceId = getString(R.string.route_summary_street_map);

                    String time = "" + (walkLeg.duration / 60000) + "\n" + SubwayApplication.getAppContext().getApplicationContext().getString(R.string.mins);
                    alternateWalk.subtitle = time;
                    alternateWalk.type = RoutePlannerAlternative.Type.WALK;
                }

                // A promotion leg only sets the label shown under the ride alternative. This
                // happens only when the ride preference is supported and the app is not installed.
                if (leg instanceof UberLeg && ((UberLeg)leg).passengerType.equalsIgnoreCase("__PROMOTION__") && UberManager.isUberPreferenceSupported() && !UberManager.isUberInstalled()) {
                    final UberLeg uberLeg = (UberLeg) leg; // should only ever be a promotion

                    UberManager.UberLabel promotion = new UberManager.UberLabel();
                    promotion.text = uberLeg.json.optJSONObject("supplier_info").optString("display_text");
                    uberLeg.json.optJSONObject("supplier_info").optString("localized_value");
                    uberLeg.json.optJSONObject("supplier_info").optString("type");

                    uberPromotion = promotion;
                }

                if (leg instanceof UberLeg && !((UberLeg)leg).passengerType.equalsIgnoreCase("__PROMOTION__")) {
                    final UberLeg uberLeg = (UberLeg) leg;

                    final ArrayList<UberManager.UberPrice> uberPrices = UberManager.getInstance().uberPrices;
                    UberManager.UberPrice uberPrice = new UberManager.UberPrice();
                    uberLeg.json.optString("passenger_type");
                    uberPrice.duration = uberLeg.json.optInt("duration");
                    // Estimates arrive in minor units and are cut by integer division, so 1250
                    // becomes "12". If low and high are equal, one figure is shown, otherwise
                    // "low-high". A server "estimated_cost" replaces both forms.
                    uberPrice.lowEstimate = "" + uberLeg.json.optInt("estimate_low") / 100;
                    uberPrice.highEstimate = "" + uberLeg.json.optInt("estimate_high") / 100;
                    uberPrice.displayName = uberLeg.json.optString("passenger_type");
                    uberPrice.productId = uberLeg.json.optJSONObject("supplier_info").optString("product_id");
                    final double distance = uberLeg.json.optDouble("distance");
                    uberPrice.surgeMultiplier = (float)uberLeg.json.optDouble("surge_multiplier");

                    uberPrice.currencyCode = uberLeg.json.optString("currency");
                    String costText = (uberPrice.lowEstimate.equalsIgnoreCase(uberPrice.highEstimate)) ?
                            uberLeg.currencySymbol(uberPrice.currencyCode) + uberPrice.lowEstimate :
                            uberLeg.currencySymbol(uberPrice.currencyCode) + uberPrice.lowEstimate + "-" + uberPrice.highEstimate;
                    costText = uberLeg.json.optString("estimated_cost", costText);
                    uberPrice.estimate = costText;

                    uberPrices.add(uberPrice);
                }
            }
        }

        if (cheapestTicket != null) {
            AppLog.info("RoutePlannerSelectFragment", "ticket cost available for online results");

            Iterator iterator = singleResults.iterator();
            while (iterator.hasNext()) {
                RouteSearchState jp = (RouteSearchState) iterator.next();
                // Don't update the tickets for walking routes
                if (jp.legs.size() == 1 && jp.legs.get(0).mode == RouteResultLeg.JourneyPlannerResultLegMode.Walking) continue;
                if (!ticketFound) jp.exactCost = cheapestTicket.exactCost;
            }
        }

        RoutePlannerAlternative alternateUber = null;
        final UberManager mgr = UberManager.getInstance();
        // Sorting first means the fallback below, the first price, follows the manager's
        // comparator order.
        Collections.sort(mgr.uberPrices, mgr.priceComparator);

        if (UberManager.isUberPreferenceSupported()){
            final ArrayList<UberManager.UberPrice> uberPrices = UberManager.getInstance().uberPrices;
            // if we have uber prices then add the route/alternative
            if (uberPrices.size() != 0) {
                UberManager.UberPrice uberX = uberPrices.get(0);
                for (int i = 0; i < uberPrices.size(); ++i) {
                    final UberManager.UberPrice uP = uberPrices.get(i);
                    // The entry named "uberX" is preferred for the summary. If none has that name,
                    // the first sorted entry is used.
                    if (uP.displayName.equals("uberX")) {
                        uberX = uP;
                        break;
                    }
                }
                alternateUber = new RoutePlannerAlternative();
                alternateUber.name = getString(R.string.uber_title);
                alternateUber.rawData = journeyDataJson;

                // The division is on whole seconds before Math.ceil, so 430 seconds shows "7".
                String time = "" + (int) Math.ceil(uberX.duration / 60);
                alternateUber.subtitle = String.format(time + " " + getString(R.string.mins), time);
                alternateUber.summary = uberX.estimate;
                if (uberPromotion != null) {
                    alternateUber.sourceId = uberPromotion.text;
                } else {
                    alternateUber.sourceId = getString(R.string.uber_time_subtitle);
                }

                alternateUber.iconResId = R.drawable.uber_icon;
                alternateUber.type = RoutePlannerAlternative.Type.UBER;
            }
        }

        // Rebuilt from scratch on each reply, in the order bus, ride, walk. Anything not found
        // this time disappears.
        alternatives.clear();
        if (alternateBus != null) {
            AppLog.info("RoutePlannerSelectFragment", "alternate bus created");
            alternatives.add(alternateBus);
        }

        if (alternateUber != null) {
            AppLog.info("RoutePlannerSelectFragment", "alternate uber created");
            alternatives.add(alternateUber);
        }

        if (alternateWalk != null) {
            AppLog.info("RoutePlannerSelectFragment", "alternate walk created");
            alternatives.add(alternateWalk);
        }
    }

    /**
     * A swipe resends the live requests. The refresh indicator is turned off in onSuccess or
     * onError.
     */
    @Override
    public void onRefresh() {
        requestOnlineResults();
    }

    /**
     * A failed request leaves the offline graph routes on screen. A single-mode failure also
     * clears single results and alternatives. A multimodal failure keeps them, because they were
     * already shown before the multimodal request began. Multimodal results are cleared in both
     * cases. The try guards against the views being gone once the screen has closed.
     */
    @Override
    public void onError(HttpRequest request, Exception e) {
        Analytics.logFlurryEvent("RouteSummaryOfflineOnly");

        int good = 0;
        if (getContext() != null) {
            if (!Utils.isOnline(getContext())) {
                // Logged only when the device reports no connection. Both live counts are zero,
                // and so is the data count.
                logJourneyResults(resultTime, "false", routeResults.size(), good, 0,0, good);
            }
        }

        try {
            refreshLayout.setRefreshing(false);
            thinkingLayout.setVisibility(View.GONE);
            swapButton.setEnabled(true);
            fastestCheapestBar.setVisibility(View.GONE);
            barShadow.setVisibility(View.GONE);
            // The adapter's items are cleared before every list is set again, so rows from the
            // failed load do not remain.
            resultsAdapter.items.clear();
            if (request != multiRequest) {
                // a failed multimodal request keeps the single mode results already loaded
                singleResults.clear();
                alternatives.clear();
            }
            multiResults.clear();
            resultsAdapter.setOfflineRoutes(singleResults);
            resultsAdapter.setAlternatives(alternatives);
            resultsAdapter.setMultiModalRoutes(multiResults);
            resultsAdapter.setOnlineRoutes(routeResults);
            resultsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AppLog.error("RoutePlannerSelectFragment", "Exception requesting realtime results. Screen probably closed");
            e.printStackTrace();
            ex.printStackTrace();
        }

    }

    /**
     * Get an update in with the latest results
     * @param request http request
     * @param response response data
     */
    @Override
    public void onSuccess(HttpRequest request, String response) {
        try {
            String tag = request.tag;
            handleRealtimeResponse(response, tag);
            refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            AppLog.error("RoutePlannerSelectFragment", "Exception in response received. Screen probably closed before response received");
            AppLog.error("RoutePlannerSelectFragment", e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * Refresh the results when the configuration changes
     * @param newConfig - app configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rebinds the rows so the adapter can lay them out for the new configuration.
        super.onConfigurationChanged(newConfig);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The route graph must be loaded before loadRoutes, buildRouteResult or
        // requestOnlineResults run.
        dataGraph = RoutePlannerHolder.getPlanner(0);
        getHomeActivity().setDrawerEnabled(false);

        // update the title
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.route_summary_title));
            getActivity().invalidateOptionsMenu();
        }

        Analytics.logFlurryEvent("RouteSummaryTimeOnPage");

        // Page counters and the journey-details counter start at zero for each view, which
        // sendPageAnalytics relies on.
        requestStartTime = System.currentTimeMillis();
        viewCount = 0;
        clickCount = 0;
        scrollExtent = 0;
        scrollDistance = 0;
        if (getActivity() != null) {
            final SharedPreferences analyticsPrefs = getActivity().getSharedPreferences("RouteSummaryAnalytics", Context.MODE_PRIVATE);
            analyticsPrefs.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", 0).apply(); // reset the viewed count
        }

        singleRequest = new HttpRequest(this);
        singleRequest.tag = "single";
        multiRequest = new HttpRequest(this);
        multiRequest.tag = "multi";

        // The lists are created fresh each time the view is built. The repopulate branch below may
        // replace them with the cached RouteState lists.
        routeResults = new ArrayList<>();
        singleResults = new ArrayList<>();
        alternatives = new ArrayList<>();
        multiResults = new ArrayList<>();

        View view = inflater.inflate(R.layout.planner_fragment_select_layout, container, false);
        // The top padding matches the toolbar height, and the listener updates it if the toolbar
        // is laid out again.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());
        getHomeActivity().toolbar.addOnLayoutChangeListener(new LayoutPaddingListener(this, view));

        Bundle args = getArguments();
        if (args != null) {
            // The static search ends are set here, before the heading, loadRoutes and any request
            // read them.
            startLocation = args.getParcelable("start");
            endLocation = args.getParcelable("end");

        }

        resultsList = (RecyclerView)view.findViewById(R.id.route_select_list);
        fastestCheapestBar = (LinearLayout)view.findViewById(R.id.route_summary_fastest_cheapest_bar);
        fastestCheapestBar.setVisibility(View.GONE);
        barShadow = (ImageView)view.findViewById(R.id.route_summary_bar_shadow);
        barShadow.setVisibility(View.GONE);
        noResultsText = (TextView)view.findViewById(R.id.route_summary_no_results);
        noResultsText.setVisibility(View.GONE);
        thinkingLayout = (LinearLayout)view.findViewById(R.id.route_summary_thinking_layout);
        TextView thinkingText = view.findViewById(R.id.route_summary_thinking_text);
        TextView headingText = (TextView)view.findViewById(R.id.route_summary_title);
        String start = startLocation.getName();
        headingText.append(Utils.formatLocation(start));
        headingText.append(" " + getString(R.string.to) + " ");
        String end = endLocation.getName();
        headingText.append(Utils.formatLocation(end));
        swapButton = (ImageButton)view.findViewById(R.id.route_summary_swap_icon);
        // Swapping stays locked until results arrive or loading is known to be over, so the ends
        // cannot change during a request.
        swapButton.setEnabled(false);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.route_results_swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.accent_colour);
        refreshLayout.setRefreshing(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(layoutManager);
        resultsAdapter = new RouteSummaryAdapter(getActivity(), this);
        // RouteResultsAdapter wraps RouteSummaryAdapter, so this fragment updates the summary
        // adapter while the list displays the wrapper.
        final RouteResultsAdapter plannerAdapter = new RouteResultsAdapter(getActivity(), resultsAdapter, this);
        resultsList.setAdapter(plannerAdapter);
        
        // swap the start and end of the route
        swapButton.setOnClickListener(new SwapDirectionListener(this, headingText, args));

        // fastest and cheapest bar
        Button overflowBarButton = (Button) view.findViewById(R.id.route_summary_fastest_button);
        overflowBarButton.setText(R.string.route_summary_fastest_bar);
        overflowBarButton.setOnClickListener(new ShortcutFastestClickListener(this));

        Button premiumBarButton = (Button) view.findViewById(R.id.route_summary_cheapest_button);
        premiumBarButton.setText(R.string.route_summary_cheapest_bar);
        premiumBarButton.setOnClickListener(new ShortcutCheapestClickListener(this));


        // Feature flags can only switch a mode off here; they never switch one on.
        if (singleModeEnabled && !FeatureFlags.getInstance().isEnabled("route_planner_single_mode")) {
            singleModeEnabled = false;
        }

        if (multiModeEnabled && !FeatureFlags.getInstance().isEnabled("route_planner_multi_mode")) {
            multiModeEnabled = false;
        }

        if (args != null) {
            int arg = args.getInt("source", -1);
            if (arg != -1) {
                sourceType = args.getInt("source");
            }
            // Sources 1 and 3 reuse the data cached in RouteState. A request is sent only if a
            // required cache entry is missing. The single-mode path shows the spinner itself,
            // while the multimodal path leaves that to requestMultiModal.
            if (args.getInt("source", -1) == 1 || args.getInt("source", -1) == 3) {
                swapButton.setEnabled(true);
                thinkingLayout.setVisibility(View.GONE);
                ticketDataJson = RouteState.ticketDataJson;
                journeyDataJson = RouteState.journeyDataJson;

                if (singleModeEnabled) {
                    if (RouteState.singleResults == null || RouteState.alternatives == null ||
                            RouteState.ticketDataJson == null || RouteState.journeyDataJson == null) {
                        thinkingLayout.setVisibility(View.VISIBLE);
                        requestOnlineResults();
                    }
                } else if (multiModeEnabled) {
                    if (RouteState.multiResults == null || RouteState.alternatives == null ||
                            RouteState.ticketDataJson == null || RouteState.journeyDataJson == null) {
                        requestOnlineResults();
                    }
                }

                // The fastest/cheapest bar appears only in single mode, and only when both cached
                // data objects are present.
                if (ticketDataJson != null && journeyDataJson != null) {
                    if (singleModeEnabled) {
                        fastestCheapestBar.setVisibility(View.VISIBLE);
                        barShadow.setVisibility(View.VISIBLE);
                    }
                }
            }

            int height = 0;
            Context context = getContext();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("RouteSummaryChildHeight", Context.MODE_PRIVATE);
                height = prefs.getInt("ChildHeight",0);
            }
            // Uses the row height saved by an earlier visit, because no rows have been measured
            // yet when the view is first created.
            int scrollSize = (height * routeResults.size()) + (int) getResources().getDimension(R.dimen.journey_results_top_bottom_padding);
            resultsList.smoothScrollBy(0,scrollSize);

        } else if (singleModeEnabled || multiModeEnabled) {
            thinkingLayout.setVisibility(View.VISIBLE);
            requestOnlineResults();
        } else {
            swapButton.setEnabled(true);
            thinkingLayout.setVisibility(View.GONE);
        }

        // With no live mode and no ride support there is nothing to refresh, so pull-to-refresh is
        // disabled. Otherwise the adapter sections matching the enabled modes are turned on, and
        // alternatives are always turned on.
        if (!singleModeEnabled && !multiModeEnabled && !isUberAvailable()) {
            // disable swipe refresh
            refreshLayout.setEnabled(false);
            thinkingLayout.setVisibility(View.GONE);
            swapButton.setEnabled(true);
        } else if (!singleModeEnabled && !multiModeEnabled && !isUberAvailable()) {
            refreshLayout.setEnabled(false);
        } else {
            if (singleModeEnabled) resultsAdapter.offlineEnabled = true;
            if (multiModeEnabled) resultsAdapter.multiModalActive = true;
            resultsAdapter.alternativesActive = true;
        }

        if (args != null) {
            // With repopulate, the cached RouteState lists themselves become this fragment's
            // lists, so later parsing updates the cache objects as well.
            if (args.getBoolean("repopulate")) {
                if (RouteState.singleResults != null) {
                    singleResults = RouteState.singleResults;
                    resultsAdapter.setOfflineRoutes(RouteState.singleResults);
                }

                if (RouteState.alternatives != null) {
                    alternatives = RouteState.alternatives;
                    resultsAdapter.setAlternatives(RouteState.alternatives);
                }

                if (RouteState.multiResults != null) {
                    multiResults = RouteState.multiResults;
                    resultsAdapter.setMultiModalRoutes(RouteState.multiResults);
                }

                if (RouteState.ticketDataJson != null) {
                    ticketDataJson = RouteState.ticketDataJson;
                }

                if (RouteState.journeyDataJson != null) {
                    journeyDataJson = RouteState.journeyDataJson;
                }
            }

            // Offline routes are computed last and pushed together with the cached lists, so one
            // notify shows everything.
            loadRoutes(args);
        }

        resultsAdapter.setOnlineRoutes(routeResults);
        resultsAdapter.notifyDataSetChanged();
        updateEmptyState();

        // track scrolling of the results
        resultsList.addOnScrollListener(new RecyclerScrollListener(this));
        return view;
    }

    // reloads the Uber settings before checking whether Uber is supported
    private boolean isUberAvailable() {
        return UberManager.isUberPreferenceSupported();
    }

    @Override
    public void onPause() {
        singleRequest.cancel();
        Analytics.endTimedEvent("Route Planner Select Route");
        multiRequest.cancel();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getHomeActivity().refreshMenu();
        Analytics.setCurrentScreen(this, "Menu - JP - Results");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The graph is fetched again on every start so the fragment uses the planner currently
        // held.
        dataGraph = RoutePlannerHolder.getPlanner(0);
    }

    @Override
    public boolean shouldIndex()
    {
        showMapFragment();
        return true;
    }

    @Override
    public void showMapFragment()
    {
        ScreenTracker.trackScreen(getActivity(), "RoutePlannerSelectFragment");

        sendPageAnalytics();

        if (sourceType == 2) {
            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                final FragmentManager manager = getActivity().getSupportFragmentManager();
                final FragmentTransaction trans = manager.beginTransaction();
                getHomeActivity().setFragmentAnimations(trans);
                trans.add(R.id.home_fragment_holder, FavouritesFragment.newInstance(2), "FavouritesFragment");
                trans.commit();
            }
        } else {
            // The ends are captured first. Only the cached result lists and data are cleared, so
            // the next results screen opened with source 1 or 3 finds the cache incomplete and
            // fetches fresh results.
            Object[] data = new Object[] {RouteState.startLocation, RouteState.endLocation};

            RouteState.alternatives = null;
            RouteState.singleResults = null;
            RouteState.multiResults = null;
            RouteState.ticketDataJson = null;
            RouteState.journeyDataJson = null;

            getHomeActivity().showFragment(RoutePlannerFragment.TAG, null, data);
        }
    }
}

/*
 * Map screen for a planned route. It turns the selected route state into a route highlight overlay
 * that holds one station marker per step and one label per stage. It also drives a bottom panel
 * whose previous and next buttons step through those markers. computeCentre builds the overlay
 * when none with markers exists and returns the point to centre on, and updateRouteLayout keeps
 * the panel in step with the overlay's index.
 */
package app.map.route;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.analytics.Analytics;
import app.data.ConfigManager;
import app.journey.results.RouteSearchState;
import app.map.overlay.tile.RouteHighlightOverlay;
import app.map.overlay.tile.StationMarker;
import app.network.servertest.AppLog;
import app.onboarding.OnboardingPrefs;
import app.transit.data.DataManager;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteState;
import app.ui.screens.RoutePlannerResultBaseFragment;

import org.json.JSONArray;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.utils.Utils;

public class RouteMapFragment extends RouteMapBaseFragment {
    /**
     * Both step listeners hold this fragment and are attached to the panel's left and right
     * buttons in onCreateView.
     */
    public final View.OnClickListener previousClickListener = new PreviousStepClickListener(this);
    public final View.OnClickListener nextClickListener = new NextStepClickListener(this);

    /**
     * Parent results screen that showMapFragment forwards to; the call is skipped while this is
     * null.
     */
    public RoutePlannerResultBaseFragment listener;

    /**
     * Created in onCreateView and used by setUserVisibleHint to post delayed recentring, so it is
     * null until the view has been created.
     */
    public Handler recentreHandler;

    /**
     * The given map coordinates are scaled for the device's tile resolution and stored as the
     * marker's x and y. They are also stored as its position, with the tile view's current zoom as
     * z, and pinLayer becomes the pin type.
     */
    public final StationMarker createStep(int positionX, int positionY, int stationId, int pinLayer) {
        StationMarker step = new StationMarker();
        step.pinType = pinLayer;

        positionX = scaleForResolution(positionX);
        positionY = scaleForResolution(positionY);
        MapPoint tileLoc = new MapPoint(positionX, positionY, tileView.getZoomLevel());
        step.position = tileLoc;

        MapPoint pos = tileLoc;
        step.x = pos.x;
        step.y = pos.y;

        return step;
    }

    /**
     * Shows the bottom panel when a route layer exists and hides it otherwise. With a route, it
     * animates to the current step and shows that step's label. On the final marker it swaps the
     * right button to the last-step icon, and on the first marker it hides the left button. Any
     * exception is printed, leaving the panel partly updated.
     */
    public final void updateRouteLayout() {
        RouteHighlightOverlay overlay = mapOverlay.getRouteOverlay();
        if (overlay != null) {
            ImageButton button;
            try {
                RelativeLayout layout = rootView.findViewById(R.id.map_route_bottom_layout);
                layout.setVisibility(View.VISIBLE);
                animateTo(overlay.getCurrentPosition());

                TextView text = rootView.findViewById(R.id.route_layout_text);
                // labels shares the index used for markers; computeCentre adds legs + 1 of each.
                text.setText((String) overlay.labels.get(overlay.index));

                button = rootView.findViewById(R.id.route_layout_button_right);
                boolean isLast = overlay.index == overlay.markers.size() - 1;
                if (isLast) {
                    button.setImageDrawable(Utils.getTintedDrawable(
                        R.drawable.route_step_last, R.color.inverse_base_colour));
                } else {
                    button.setImageDrawable(Utils.getTintedDrawable(
                        R.drawable.route_step_next, R.color.inverse_base_colour));
                }

                button = rootView.findViewById(R.id.route_layout_button_left);
                boolean isFirst = overlay.index == 0;
                if (isFirst) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    button.setVisibility(View.INVISIBLE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    button.setImageDrawable(Utils.getTintedDrawable(
                        R.drawable.route_step_previous, R.color.inverse_base_colour));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rootView.findViewById(R.id.map_route_bottom_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int mapIndex;
        recentreHandler = new Handler();

        // With no selected route there is nothing to draw, so the plain map fragment is requested
        // and a bare layout is returned without any wiring.
        RouteSearchState state = RouteState.selectedRoute;
        if (state == null) {
            getHomeActivity().showFragment("MXMapFragment", null, null);
            return rootView = inflater.inflate(R.layout.mxmap_activity_layout, container, false);
        }

        if (state.cached) {
            activeMap = 0;
        } else {
            activeMap = 0;
        }

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.route_planner_result_title));
        }

        rootView = inflater.inflate(R.layout.mxmap_activity_layout, container, false);

        containerLayout = rootView.findViewById(R.id.content_frame);
        tileView = rootView.findViewById(R.id.mapview);
        MapOverlayView overlay = mapOverlay = rootView.findViewById(R.id.overlay_view);
        tileView.setOverlay(overlay);

        circularRevealView = rootView.findViewById(R.id.circular_reveal_view);
        mapIndex = activeMap;
        MapPoint tileLoc = tileView.getCentre();
        if (circularRevealView.isAttachedToWindow() && touchDisabled) {
            circularRevealView.bringToFront();
            circularRevealView.setVisibility(View.GONE);

            if (getContext() != null) {
                View view;
                if (mapIndex != 1) {
                    view = circularRevealView;
                    Context context = getContext();
                    view.setBackgroundColor(context.getColor(R.color.background_colour));
                } else {
                    view = circularRevealView;
                    Context context = getContext();
                    view.setBackgroundColor(context.getColor(R.color.night_map_base_colour));
                }
            }

            JSONArray array = ConfigManager.getInstance().mapsConfig;
            int len = array != null ? array.length() : 1;

            int left = circularRevealView.getLeft();
            // Example: with left 0, right 300, map index 0 and 2 configured maps, this gives 300 *
            // 1 / 3 = 100.
            int revealX = (circularRevealView.getRight() + left) * (mapIndex + 1) / (len + 1);
            throw null;
        }
        recentreForMap(setActiveMap(mapIndex), tileLoc, mapIndex, mapIndex);
        circularRevealView.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.route_layout_button_left).setOnClickListener(previousClickListener);
        rootView.findViewById(R.id.route_layout_button_right).setOnClickListener(nextClickListener);
        // Touches go straight to the tile view's own handler, and its return value decides whether
        // the event is consumed.
        tileView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return tileView.onTouch(view, event);
            }
        });

        containerLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        containerLayout.setLayoutParams(params);
        containerLayout.setPadding(0, 0, 0, 0);

        HomeActivity.routeMapShown = true;

        return rootView;
    }

    @Override
    public void onResume() {
        updateTag(true);
        isSupportedDevice();

        AppLog.log("RouteMapBaseFragment", "onResume()");
        Analytics.setCurrentScreen(this, "Map");
        // Timed screen events open here. The map event is chosen by activeMap: 0 is standard, 1 is
        // night, and any other value is secondary.
        if (HomeActivity.screenTracking) {
            Analytics.logFlurryEventTimed("Map Screen", true);
            int idx = activeMap;
            if (idx == 0) {
                Analytics.logFlurryEventTimed("Map Standard", true);
            } else if (idx == 1) {
                Analytics.logFlurryEventTimed("Map Night", true);
            } else {
                Analytics.logFlurryEventTimed("Map Secondary", true);
            }
        }

        if (getHomeActivity() != null) {
            // Location permission is asked for on at most three resumes, because the counter is
            // raised before the check. It is asked only while OnboardingPrefs.purchaseChecked is
            // false.
            if (!OnboardingPrefs.purchaseChecked && !hasLocationPermission()) {
                permissionRequestCount++;
                if (permissionRequestCount <= 3) {
                    Activity act = getActivity();
                    // When the system says a rationale should be shown,
                    // refreshPermissionRequest(0) runs instead of the direct request, which uses
                    // request code 8.
                    if (!act.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        String[] perms = new String[] { "android.permission.ACCESS_FINE_LOCATION" };
                        ActivityCompat.requestPermissions(getActivity(), perms, 8);
                    }
                    else {
                        refreshPermissionRequest(0);
                    }
                }
            }
        }

        computeCentre();
        if (touchDisabled) { refreshLayout(0); }
        refreshLayout(0);
        applyCentre(computeCentre());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        MapOverlayView view = mapOverlay;
        if (view != null) {
            RouteHighlightOverlay overlay = view.getRouteOverlay();
            if (overlay != null) {
                // Stores the current step index under current_route_step; nothing is stored when
                // there is no overlay view or route layer.
                bundle.putInt("current_route_step", overlay.index);
            }
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Recentring runs 1.5 seconds after the fragment becomes visible, and any exception it
            // throws is printed instead of propagating.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        applyCentre(computeCentre());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            long delay = 1500;
            recentreHandler.postDelayed(task, delay);
        }
    }

    @Override
    public void showMapFragment() {
        RoutePlannerResultBaseFragment f = listener;
        if(f != null)
            f.showMapFragment();
    }

    /**
     * Returns the point to centre on, or null when the overlay or tile view is missing. It first
     * stops the overlay's animations. An existing route layer with markers is reused as it is.
     * Otherwise a new layer is built from RouteState.selectedRoute and the planner for activeMap,
     * and it replaces every overlay layer. Pinch zoom is then set by tile resolution and the panel
     * is refreshed.
     */
    @Override
    public MapPoint computeCentre() {
        MapOverlayView overlay = mapOverlay;
        if(overlay != null && tileView != null) {
            overlay.stopAnimations();
            if(mapOverlay != null) {
                RouteHighlightOverlay routeOverlay = mapOverlay.getRouteOverlay();
                // Reusing the existing layer keeps the step index chosen with the previous and
                // next buttons.
                if(routeOverlay != null && routeOverlay.markers != null && routeOverlay.markers.size() > 0) {
                    mapOverlay.redraw();
                    return mapOverlay.getRouteOverlay().getCurrentPosition();
                }
            }

            SearchableLocation.Type stationType = SearchableLocation.Type.STATION;
            DataManager dataManager = RoutePlannerHolder.getPlanner(activeMap);
            RouteSearchState searchState = RouteState.selectedRoute;
            RouteHighlightOverlay highlightOverlay = new RouteHighlightOverlay();
            highlightOverlay.attach(mapOverlay);
            MapPoint point;
            ArrayList<RouteResultLeg> legs = searchState.legs;
            try {
                // i starts at -1, so leg 0 is visited twice. Pass -1 marks the route start and
                // each later pass marks the end of leg i, giving legs + 1 markers. Each pass
                // prefers whichever end of the leg is a station.
                for (int i = -1; i < legs.size(); i++) {
                    RouteResultLeg routeResultLeg = legs.get((i >= 0) ? i : 0);
                    int stationId;
                    if (i < 0) {
                        stationId = ((routeResultLeg.origin.getType() == stationType) ? routeResultLeg.origin : routeResultLeg.destination).getId();
                    } else {
                        stationId = ((routeResultLeg.destination.getType() == stationType) ? routeResultLeg.destination : routeResultLeg.origin).getId();
                    }
                    int stationX = dataManager.getStationX(stationId);
                    int stationY = dataManager.getStationY(stationId);
                    // Fall back to a neighbouring leg's station when this one has no map position.
                    if (stationId < 0 || (stationX == 0 && stationY == 0)) {
                        // The start pass falls back to leg 0's origin, and any pass above 0 falls
                        // back to the previous leg's destination. For i equal to 0 the same
                        // station is looked up again.
                        if (i < 0 && i < legs.size() - 1) {
                            stationId = legs.get(i + 1).origin.getId();
                        } else if (i > 0) {
                            stationId = legs.get(i - 1).destination.getId();
                        }
                        stationX = dataManager.getStationX(stationId);
                        stationY = dataManager.getStationY(stationId);
                    }
                    // A negative id still gets a marker, placed at 0,0 with pin type -1, so the
                    // marker count keeps pace with the stage labels.
                    if (stationId < 0) {
                        StationMarker stationMarker = createStep(0, 0, stationId, -1);
                        highlightOverlay.markers.add(stationMarker);
                    } else {
                        // Pin type is 1 for the start, 3 for the last leg's end and 2 in between.
                        // For example, with 3 legs the passes -1, 0, 1 and 2 give 1, 2, 2 and 3.
                        StationMarker stationMarker = createStep(stationX, stationY, stationId, i < 0 ? 1 : i == legs.size() - 1 ? 3 : 2);
                        highlightOverlay.markers.add(stationMarker);
                    }
                }
            } catch (Exception e2) {
                // An exception ends marker building early, which can leave fewer markers than
                // labels.
                e2.printStackTrace();
            }

            FragmentActivity activity = getActivity();
            ArrayList<String> stageList = new ArrayList<>();
            // One label per stage, from stage 0 through legs.size(), so the count matches the legs
            // + 1 markers.
            for (int stage = 0; stage <= searchState.legs.size(); stage++) {
                String stageText = RouteHighlightOverlay.buildStageText(activity, stage, searchState);
                stageList.add(stageText);
            }
            highlightOverlay.labels = stageList;
            mapOverlay.clearLayers();
            mapOverlay.addLayer(highlightOverlay);

            Utils.TileResolution resolution = Utils.getTileResolution(getResources(), null);
            if (resolution == Utils.TileResolution.XXHIGH_RES) {
                tileView.setPinchZoom(1.05f);
            } else {
                tileView.setPinchZoom(2.15f);
            }

            // The panel is refreshed only after the new layer has been added, because
            // updateRouteLayout looks the route layer up through mapOverlay.
            updateRouteLayout();

            point = highlightOverlay.getCurrentPosition();
            mapOverlay.redraw();
            return point;
        }
        return null;
    }
}

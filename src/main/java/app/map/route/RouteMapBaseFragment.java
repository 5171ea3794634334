/*
 * Drives a tiled transit map screen: it answers the TileView's listener callbacks (tile names,
 * tile size, bounds, zoom rules) from per-resolution map JSON chosen by getMapData for the current
 * activeMap. Station centring flows from scrollToStation or a search result into animateTo, which
 * either jumps or steps the centre frame by frame through animationRunnable on the fragment's
 * Handler. Location follows a fixed chain: onStart builds a GoogleApiClient, onConnected calls
 * requestLocationUpdates, permission or settings prompts may intervene, and a single fix reaches
 * onLocationChanged, which selects and scrolls to the nearest station. Mutable fields such as
 * activeMap, selectedStation, the animation points and the static walkingRouteActive and
 * animationSteps are shared by all these paths.
 */
package app.map.route;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import app.analytics.Analytics;
import app.data.ConfigManager;
import app.transit.data.DataManager;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.StationInfo;
import app.ui.screens.BaseFragment;
import app.map.overlay.tile.TileCache;
import app.network.servertest.AppLog;
import app.network.servertest.AppState;

import app.ads.AdConfig;

import app.common.HomeWorkStore;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.ui.map.TileView;
import uk.co.teldera.isubway.utils.Utils;

public class RouteMapBaseFragment extends BaseFragment
        implements TileView.TileListener
        , LocationListener
        , GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = "RouteMapBaseFragment";

    /**
     * Bundle key for the analytics parameter naming the screen an event came from; this class only
     * ever stores "search" under it.
     */
    public static final String PARAM_SOURCE_SCREEN = "source";

    /**
     * Latest top inset reported by the HomeActivity handler registered in onCreate.
     */
    public int topInset = 0;
    /**
     * Set true once StationInfoHoldFragment is shown from a search result; while true, onTabsShow
     * skips the menu refresh.
     */
    public boolean stationInfoShown = false;
    /**
     * Built and connected in onStart only when HomeWorkStore reports GPS and an activity is
     * attached, and disconnected in onStop; it stays null otherwise, which requestLocationUpdates
     * checks for.
     */
    public GoogleApiClient googleApiClient;
    /**
     * True while the enable-location dialog is on screen; every dialog exit path resets it, and it
     * survives recreation through the "enable_location_displayed" key.
     */
    public boolean locationPromptShown = false;
    // location permission requests made on resume
    public int permissionRequestCount = 0;

    /**
     * Overlay whose animations are stopped and which is redrawn after a location fix, and tinted
     * in recentreForMap while a walking route is active.
     */
    public MapOverlayView mapOverlay;

    /**
     * Station id currently selected, or -1 for none; set by search results and location fixes,
     * cleared by recentreForMap.
     */
    public int selectedStation = -1;
    public int offsetY = 0;

    /**
     * Definition of animated movement between two screen coordinates
     */
    public static int animationSteps = 30;
    /**
     * animStart is the centre when an animation begins, targetCentre is where it must end, and
     * animCentre is a fresh copy of the target handed to tileView.animateCentre on each frame.
     */
    public MapPoint animCentre, animStart, targetCentre;
    /**
     * Per-frame movement in map pixels, found by integer division in prepareAnimation, so it may
     * fall short of the full distance; the last frame snaps to the exact target instead.
     */
    public int stepX = 0, stepY = 0;
    /**
     * Frame counter for animationRunnable, running from 0 to animationSteps inclusive.
     */
    public int frame = 0;

    /**
     * Handler bound to the looper of the thread that constructed the fragment; animationRunnable
     * is posted here.
     */
    public Handler handler = new Handler();
    /**
     * Static, so its value is shared by every instance; onLocationChanged clears it on the first
     * fix.
     */
    public static boolean walkingRouteActive = false;

    public TileView tileView;
    public View rootView;

    /**
     * Map id passed to getMapData and RoutePlannerHolder.getPlanner; the analytics event names are
     * also chosen from it.
     */
    public int activeMap = 0;
    /**
     * When true, setActiveMap removes the tile view's touch listener.
     */
    public boolean touchDisabled = true;
    /**
     * Layout whose bottom padding refreshLayout adjusts.
     */
    public RelativeLayout containerLayout;
    public boolean mapEnabled = true;
    public View circularRevealView;

    /**
     * Animates only when no activity is attached or the device is a tablet; otherwise, with a tile
     * view present, the centre jumps straight to the target.
     */
    public void animateTo(MapPoint targetCentre) {

        if (getActivity() == null || Utils.isTablet(this.getActivity())) {

            MapPoint startCentre = tileView.getCentre();
            this.targetCentre = targetCentre;

            // Absolute differences on each axis, taken by choosing the larger coordinate first.
            double xDist = (startCentre.x > targetCentre.x) ? startCentre.x - targetCentre.x : targetCentre.x - startCentre.x;
            double yDist = (startCentre.y > targetCentre.y) ? startCentre.y - targetCentre.y : targetCentre.y - startCentre.y;

            // Use Pythagoras to find distance. Use this for number of animation steps.
            double dist = Math.sqrt((xDist * xDist) + (yDist * yDist));

            // Each step is 80 pixels.
            int steps = Math.max((int) (dist / 80), 1);

            // Make sure steps are less than 30 and greater than 5.
            if (steps < 30 && steps > 5) {
                animationSteps = steps;
            } else {
                // Out-of-range counts are clamped: 2 steps (about 200 px) becomes 5, exactly 30 or
                // 50 steps becomes 30, and 6 steps (a 400 by 300 move, 500 px) stays 6;
                // animationSteps is static, so this count is shared by all instances.
                if (steps < 30) {
                    animationSteps = 5;
                } else {
                    animationSteps = 30;
                }
            }

            // Copies the coordinates into a new point so the start is unaffected by later changes
            // to the object getCentre returned.
            this.animStart = new MapPoint(startCentre.x, startCentre.y, startCentre.z);

            // prepareAnimation needs animStart and targetCentre set first; frame is reset before
            // the first post so the runnable starts exactly at the start point.
            prepareAnimation();
            this.frame = 0;
            handler.post(animationRunnable);
        } else {
            if (tileView != null) {
                applyCentre(targetCentre);
            }
        }

    }

    /**
     * Sets a fixed pinch zoom for the tile resolution, converts the station's planner coordinates
     * to that resolution, shifts y by getOffsetY, and animates there at the current zoom level.
     */
    public final void scrollToStation(int stationId) {

        MapPoint target = null;

        if (tileView != null) {

            Utils.TileResolution res = Utils.getTileResolution(getResources(), null);

            if( res == Utils.TileResolution.XXHIGH_RES ) {
                tileView.setPinchZoom(1.4f);
            } else if (res == Utils.TileResolution.XHIGH_RES) {
                tileView.setPinchZoom(1.8f);
            } else {
                tileView.setPinchZoom(2.6f);
            }

            tileView.invalidate();

            // Station coordinates come from the planner for activeMap and are stored at the base
            // scale, hence scaleForResolution below.
            DataManager planner = RoutePlannerHolder.getPlanner(activeMap);

            int x = planner.getStationX(stationId);
            int y = planner.getStationY(stationId);
            x = scaleForResolution(x);
            y = scaleForResolution(y);
            int offset = getOffsetY();

            AppLog.debug(LOG_TAG, "Offset ["+offset+"]");

            // Centre on the object.
            int centredY = y + offset;

            AppLog.debug(LOG_TAG, "1: x[" + x + "] y[" + y + "] y+centre[" + centredY + "]");

            target = new MapPoint(x, centredY, tileView.getZoomLevel());

        }

        // target stays null only when there was no tile view.
        if (tileView != null && target != null) {
            animateTo(target);
        }

    }

    /**
     * A null point or missing tile view is ignored; postInvalidate schedules the redraw so this
     * may be called off the UI thread.
     */
    public final void applyCentre(MapPoint newCentre) {
        if( newCentre != null && tileView != null ) {
            tileView.setCentre(newCentre);
            tileView.postInvalidate();
        }
    }

    /**
     * Called again on every frame by animationRunnable, so the step sizes are recomputed from
     * animStart and the current animationSteps each time. Example: a move of 400 px over 6 steps
     * gives 66 px per frame, 396 px by frame 6, which is why the final frame uses the target
     * itself.
     */
    public final void prepareAnimation() {
        if (tileView != null && targetCentre != null && animStart != null) {
            animCentre = new MapPoint(targetCentre);
            tileView.animateCentre(animCentre);
            stepX = (animCentre.x - animStart.x) / animationSteps;
            stepY = (animCentre.y - animStart.y) / animationSteps;
        }
    }

    /**
     * Applies one centre per run and reposts itself with no delay until frame passes
     * animationSteps; with 6 steps it runs 7 times, frames 0 to 6, and frame 6 lands exactly on
     * targetCentre.
     */
    public Runnable animationRunnable = new Runnable() {

        @Override
        public void run() {
            prepareAnimation();
            MapPoint currentCentre = new MapPoint();
            if (frame == animationSteps) {
                currentCentre.x = targetCentre.x;
                currentCentre.y = targetCentre.y;
                currentCentre.z = targetCentre.z;
            } else {
                currentCentre.x = animStart.x + (stepX * frame);
                currentCentre.y = animStart.y + (stepY * frame);
                currentCentre.z = animCentre.z;
            }
            if (tileView != null) {
                applyCentre(currentCentre);
            }

            // Incrementing before the comparison is what stops the loop after the frame equal to
            // animationSteps.
            if (++frame <= animationSteps) {
                if (tileView != null && handler != null && animationRunnable != null) {
                    handler.postDelayed(animationRunnable, 0);
                }
            }

        }
    };

    /**
     * Scans every station of the given map for the smallest Manhattan distance to (x, y); on ties
     * the first station iterated wins. Returns -1 when nothing lies within 40 units and
     * forceLookup is false, -2 when the nearest station has info and is closed, otherwise its id.
     * Example: a point (100,100) with the nearest station at (120,130) is 50 away, so it yields -1
     * unless forced.
     */
    public final int findNearestStation(int x, int y, boolean forceLookup, int mapId) {
        int match = -1;
        DataManager planner = RoutePlannerHolder.getPlanner(mapId);
        float proximity = Float.MAX_VALUE;
        int foundId = -1;
        Collection<StationInfo> stationIds = planner.stations.values();
        for (StationInfo e : stationIds) {
            float dist = Math.abs((float)x - e.x) + Math.abs((float)y - e.y);
            if (dist < proximity) {
                foundId = e.id;
                proximity = dist;
            }
        }
        if (!forceLookup && proximity > 40) {
            match = -1;
        } else {
            if( planner.getStationEntry(foundId).hasInfo && !planner.getStationEntry(foundId).isOpen ) {
                match = -2;
            } else {
                match = foundId;
            }
        }

        return match;
    }

    /**
     * We load all tiles using names built from map configuration.
     */
    @Override
    public ArrayList<String> getTileNames(TileView iface, Rectangle rect, int level, MapPoint start, Size tiles) {
        // Any failure, such as a missing key in the map data, is printed and null is returned; on
        // success buildTileUrls also writes the draw origin into start and the grid size into
        // tiles.
        try {
            JSONObject mapData = getMapData(activeMap);
            return buildTileUrls(mapData, rect, start, tiles, level);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Moves to level z-1 only when canZoomOut allows it, that is from a level above 1, doubling x
     * and y because each level down has twice the pixel size per getMapBounds; for example
     * (300,200,2) becomes (600,400,1). Otherwise an unchanged copy is returned.
     */
    @Override
    public MapPoint adjustCentreZoomOut(TileView tileView, MapPoint oldCentre) {

        MapPoint newCentre = new MapPoint();
        newCentre.copyFrom(oldCentre);
        if (canZoomOut(tileView, newCentre.z)) {
            newCentre.z--;
            newCentre.x = oldCentre.x * 2;
            newCentre.y = oldCentre.y * 2;
        }
        return newCentre;

    }

    /**
     * canZoomIn only allows levels below 1, so from level 1 this returns an unchanged copy; when
     * allowed, z rises by one and x and y are halved, e.g. (600,400,0) becomes (300,200,1).
     */
    @Override
    public MapPoint adjustCentreZoomIn(TileView iface, MapPoint centre) {

        MapPoint newCentre = new MapPoint();
        newCentre.copyFrom(centre);
        if (canZoomIn(iface, newCentre.z)) {
            newCentre.z++;
            newCentre.x = centre.x / 2;
            newCentre.y = centre.y / 2;
        }
        return newCentre;

    }

    /**
     * An empty Size is returned if the map data or its tile keys cannot be read.
     */
    @Override
    public Size getTileSize(TileView tileView) {
        try {
            JSONObject mapData = getMapData(activeMap);
            return new Size(mapData.getInt("tileWidth"), mapData.getInt("tileHeight"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Size();
    }

    @Override
    public void onTileTapped(TileView tileView, int x, int y, int zoom) {

    }

    /**
     * Map size shrinks by 2^(level-1); levels at or below 1 use a divisor of 1 (level 0 gives 0.5,
     * cast to 0, then clamped). Example: a 4000-wide map at level 3 reports width 1000. A zero
     * rectangle is returned on failure.
     */
    @Override
    public Rectangle getMapBounds(TileView view, int level) {
        try {
            JSONObject mapData = getMapData(activeMap);
            int divisor = (int) Math.pow(2, level - 1);
            if( divisor < 1 ) {
                divisor = 1;
            }
            return new Rectangle(0, 0, mapData.getInt("mapWidth") / divisor, mapData.getInt("mapHeight") / divisor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new Rectangle(0, 0, 0, 0);
    }

    /**
     * True only below level 1, so together with canZoomOut no move is allowed away from level 1.
     */
    @Override
    public boolean canZoomIn(TileView iface, int level) {
        return level < 1;
    }

    /**
     * True only above level 1.
     */
    @Override
    public boolean canZoomOut(TileView iface, int level) {
        return level > 1;
    }

    /**
     * Result comes from computeCentre.
     */
    @Override
    public MapPoint refreshOverlays() {
        return computeCentre();
    }

    @Override
    public void onTabsHide() {

    }

    /**
     * The menu is refreshed only while no station info panel is marked as shown.
     */
    @Override
    public void onTabsShow() {
        if (!this.stationInfoShown) {
            getHomeActivity().refreshMenu();
        }
    }

    /**
     * Converts base coordinates to the active tile resolution with integer arithmetic: 301 becomes
     * 150 at LOW_RES, 451 at XHIGH_RES and 602 at XXHIGH_RES; other resolutions leave it
     * unchanged. Requires tileView to be set, since its config is read.
     */
    public int scaleForResolution(int input) {

        int result = input;

        Utils.TileResolution resolution = Utils.getTileResolution(getResources(), tileView.getConfig());

        if (resolution == Utils.TileResolution.LOW_RES) {
            result = result / 2;
        } else if (resolution == Utils.TileResolution.XHIGH_RES) {
            result = (result * 3) / 2;
        } else if (resolution == Utils.TileResolution.XXHIGH_RES) {
            result = result * 2;
        }

        return result;
    }

    /**
     * Throws NullPointerException on every call as written here; refreshOverlays and
     * recentreForMap both reach it, so their behaviour depends on an override.
     */
    public MapPoint computeCentre() {
        throw new NullPointerException();
    }

    /**
     * Location is only requested once the Play services client reports a connection.
     */
    @Override
    public void onConnected(Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * With a resolution available, Play services is asked to resolve it under request code 1001;
     * otherwise its standard error dialog is shown with request code 0, only while an activity is
     * attached.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this.getActivity(), 1001);
            } catch (IntentSender.SendIntentException exc) {
                exc.printStackTrace();
            }
        } else {
            if (getActivity() != null) {
                GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
            }
        }

    }

    /**
     * A third of the visible rectangle's height, or 150 when the view has no visible rectangle;
     * e.g. origin y 200 and bottom 1100 give 300.
     */
    public final int getOffsetY() {

        Rectangle rectangle = tileView.getVisibleRectangle();
        int offset = 150;

        if (rectangle != null) {
            AppLog.debug(LOG_TAG, "visible originY[" + rectangle.origin.y + "] bottom[" + rectangle.getBottom() + "]");
            offset = (rectangle.getBottom() - rectangle.origin.y) / 3;
        }

        return offset;

    }

    /**
     * False when detached; only fine location is checked.
     */
    public final boolean hasLocationPermission() {
        return getActivity() != null && ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Clears the selection and, unless keepCentre, carries the view across maps through the
     * station nearest the old centre, looked up on the source map with forceLookup so the 40-unit
     * limit does not apply. A -1 or -2 result leaves the centre alone. computeCentre and a menu
     * refresh always follow.
     */
    public final void recentreForMap(boolean keepCentre, MapPoint centre, int fromMap, int toMap) {

        selectedStation = -1;

        if (!keepCentre) {

            int stationId = findNearestStation(centre.x, centre.y, true, fromMap);

            if (stationId != -1 && stationId != -2) {

                StationInfo station = RoutePlannerHolder.getPlanner(toMap).getStationEntry(stationId);

                if (walkingRouteActive && mapOverlay != null && getActivity() != null) {
                    mapOverlay.setBackgroundColor(getActivity().getColor(R.color.transparent_white));
                }

                // The same station id on the target map gives the new centre directly, at level 1.
                if (station != null) {
                    applyCentre(new MapPoint(station.x, station.y, 1));
                } else {

                    // No such station on the new map: scale the centre by the ratio of the map sizes.
                    JSONObject fromData = getMapData(fromMap);
                    JSONObject toData = getMapData(toMap);
                    double fromWidth = fromData.optInt("mapWidth");
                    double fromHeight = fromData.optInt("mapHeight");
                    double toWidth = toData.optInt("mapWidth");
                    double toHeight = toData.optInt("mapHeight");

                    // Scaling is skipped when any size is missing or zero, as optInt yields 0 for
                    // a missing key. Example: centre (1000,500) on a 2000x1000 map moved to a
                    // 3000x1500 map becomes (1500,750); a scaled point beyond the target size is
                    // discarded and the old centre is applied as is.
                    if (toWidth > 0 && fromWidth > 0 && toHeight > 0 && fromHeight > 0) {
                        int scaledX = (int) (centre.x * (toWidth / fromWidth));
                        int scaledY = (int) (centre.y * (toHeight / fromHeight));
                        if (scaledX <= toWidth && scaledY <= toHeight) {
                            centre = new MapPoint(scaledX, scaledY, 1);
                        }
                    }

                    applyCentre(centre);
                }
            }
        }

        computeCentre();

        if (getHomeActivity() != null) {
            getHomeActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Restores locationPromptShown under the key onSaveInstanceState writes, then registers a
     * handler that keeps topInset current and asks the activity to apply its insets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        isSupportedDevice();

        if (savedInstanceState != null) {
            this.locationPromptShown = savedInstanceState.getBoolean("enable_location_displayed");
        }

        if (getHomeActivity() != null) {

            getHomeActivity().topInsetHandlers.add(new HomeActivity.TopInsetHandler() {

                @Override
                public void onTopInsetChanged(int i) {
                    topInset = i;
                }

                @Override
                public void onTopInsetCleared(int i) {

                }

            });

            getHomeActivity().applyTopInsets();

        }

    }

    /**
     * TileCache.getInstance is called for the shared cache instance before any tiles are
     * requested. The client's connect call returns at once; onConnected or onConnectionFailed
     * follows later.
     */
    @Override
    public void onStart() {

        AppLog.info(LOG_TAG, "onStart()");

        super.onStart();

        TileCache.getInstance();

        if (HomeWorkStore.isGpsAvailable(getActivity()) && getActivity() != null) {
            this.googleApiClient = new GoogleApiClient.Builder(this.getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .build();
            this.googleApiClient.connect();
        }

        AppLog.warn("MAP", "Started.");

    }

    /**
     * Sets activeMap before handing the config to the tile view, so any listener callback the view
     * makes afterwards reads the new map's data. Only when the view's centre is still (0,0) is a
     * default centre applied, from "centerPoint" if present, else the map's middle, at level 1;
     * the return value reports whether that happened. Map 0 starts the "Map Standard" timed event,
     * any other id "Map Secondary".
     */
    public final boolean setActiveMap(int mapId) {

        boolean centered = false;

        JSONObject mapData = getMapData(mapId);
        activeMap = mapId;
        this.tileView.setConfig(this, mapData);

        if (touchDisabled) {
            tileView.setOnTouchListener(null);
        }

        if (tileView.getCentre().x == 0 && tileView.getCentre().y == 0) {

            if (mapData.has("centerPoint")) {
                JSONObject centerPoint = mapData.optJSONObject("centerPoint");
                tileView.setCentre(new MapPoint(centerPoint.optInt("defaultXPos"), centerPoint.optInt("defaultYPos"), 1));
            } else {
                tileView.setCentre(new MapPoint(mapData.optInt("mapWidth") / 2, mapData.optInt("mapHeight") / 2, 1));
            }

            centered = true;

        }

        if (activeMap == 0) {
            Analytics.logFlurryEventTimed("Map Standard", true);
        } else {
            Analytics.logFlurryEventTimed("Map Secondary", true);
        }

        return centered;
    }

    /**
     * Shows the rationale snackbar for timeoutMs only when fine location is missing and the system
     * says a rationale should be shown; its Allow action requests the permission under code 8,
     * whose denial brings onRequestPermissionsResult back here with 10000 ms. Any exception, e.g.
     * from a missing root view, is printed and ignored.
     */
    public final void refreshPermissionRequest(int timeoutMs) {

        try {

            if( getActivity() != null && hasLocationPermission() == false && getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ) {

                Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.snack_bar_layout), R.string.permission_location_explanation_generic, timeoutMs);

                if( this.getContext() != null ) {
                    snackbar.setActionTextColor(this.getContext().getColor(R.color.accent_colour));
                }

                snackbar.setAction(R.string.allow, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if( hasLocationPermission() == false ) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8);
                        }
                    }
                });

                snackbar.show();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * False only on a device whose Build.DEVICE is "htc_a16ul" when this instance is a
     * RouteMapFragment.
     */
    public boolean isSupportedDevice() {
        return Build.DEVICE.equals("htc_a16ul") == false || this instanceof RouteMapFragment == false;
    }

    /**
     * Handles only RESULT_OK for request code 3463. A station result forces portrait, selects and
     * scrolls to the station, opens its info panel when the planner reports it accessible, and
     * logs a favourite-place event for the "home" or "work" tags. A USER_LOGIN result refreshes
     * the account and menu and logs the upsell event.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            SearchableLocation.Type type;
            SearchableLocation result = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");

            if (requestCode == 3463) {

                // type is assigned inside the condition so the USER_LOGIN check below can reuse
                // it; a null type matches neither branch.
                if ((type = data.getParcelableExtra("SEARCH_RESULT_TYPE")) == SearchableLocation.Type.STATION) {

                    StationSearchResult searchResult = (StationSearchResult) result;

                    AppLog.info(LOG_TAG, "Location Selected");
                    if (!getHomeActivity().isPortrait()) {
                        getHomeActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    int stationId = searchResult.getStationId();

                    selectedStation = stationId;
                    scrollToStation(selectedStation);

                    DataManager dataManager = RoutePlannerHolder.getPlanner(activeMap);

                    if (dataManager.isStationAccessible(stationId)) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("station-id", stationId);
                        bundle.putInt("active-map", activeMap);

                        getHomeActivity().showFragment("StationInfoHoldFragment", bundle, null);

                        stationInfoShown = true;
                    }

                    String locationTag = data.getStringExtra("SEARCH_LOCATION_TAG");

                    Bundle parameters = new Bundle();
                    parameters.putString(PARAM_SOURCE_SCREEN, "search");

                    if (locationTag != null) {

                        if (locationTag.equals("home")) {
                            parameters.putString("place", "home");
                            Analytics.logFirebaseEventLogged("Favourite_place_selected", parameters);
                        } else if (locationTag.equals("work")) {
                            parameters.putString("place", "work");
                            Analytics.logFirebaseEventLogged("Favourite_place_selected", parameters);
                        }

                    }

                }

                if (type == SearchableLocation.Type.USER_LOGIN) {

                    if (getHomeActivity() != null) {
                        getHomeActivity().refreshAccount();
                        getHomeActivity().refreshMenu();

                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_SOURCE_SCREEN, "search");
                        Analytics.logFirebaseEventLogged("Favourite_place_upsell_selected", bundle);

                    }

                }

            }
        }

    }

    /**
     * margin is 0 here, so refreshLayout returns before changing any padding; only the options
     * menu is refreshed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {

        super.onConfigurationChanged(configuration);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        getHomeActivity();

        int margin = 0;

        refreshLayout(margin);

    }

    /**
     * For a positive margin, compares the current zoom level's height minus the selected station
     * overlay's y with 400: below 400 the container gets bottom padding of margin/1.2 (240 gives
     * 200), otherwise padding is cleared. Any exception is printed and ignored.
     */
    public void refreshLayout(int margin) {

        int height = 0;

        try {

            Rectangle bounds = tileView.getRectangleForZoom(tileView.getZoomLevel());

            if( margin <= 0 ) {
                return;
            }

            if( this.mapOverlay != null ) {
                height = this.mapOverlay.getSelectedStationOverlay().getSelected().y;
            }

            if( bounds.size.height - height < 400 ) {
                containerLayout.setPadding(0, 0, 0, (int) (margin / 1.2));
            } else {
                containerLayout.setPadding(0, 0, 0, 0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Code 6 comes from requestLocationUpdates: a grant retries the request, a denial or empty
     * result shows the explanation snackbar. Code 8 comes from the rationale snackbar: a denial
     * shows it again for 10 seconds, while an empty result is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] requestResult) {

        AppLog.info(LOG_TAG, "permission results received");
        AppLog.info(LOG_TAG, "permission request results received");

        if (requestCode == 6) {

            if (requestResult.length > 0 && requestResult[0] == PackageManager.PERMISSION_GRANTED) {

                requestLocationUpdates();

            } else {

                try {

                    Snackbar.make(rootView.findViewById(R.id.snack_bar_layout), R.string.permission_location_explanation, Snackbar.LENGTH_LONG).show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (requestCode == 8 && requestResult.length > 0 && requestResult[0] != PackageManager.PERMISSION_GRANTED) {
            refreshPermissionRequest(10000);
        }


    }

    /**
     * Called from onConnected and after a permission grant. With neither GPS nor network provider
     * enabled it shows the settings prompt; otherwise, with a connected client and an attached
     * activity, it either requests fine location (code 6) or asks for one high-accuracy fix,
     * delivered to onLocationChanged.
     */
    public final void requestLocationUpdates() {

        AppLog.info(LOG_TAG, "requesting location");

        LocationManager locationManager = (LocationManager) SubwayApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            showLocationSettingsPrompt();

        } else {

            if (this.googleApiClient != null && this.googleApiClient.isConnected() && getActivity() != null) {

                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

                    LocationRequest locationRequest = new LocationRequest();
                    // setNumUpdates(1) ends the request after one fix.
                    locationRequest.setNumUpdates(1);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                    if (getActivity() == null ||
                            (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) ||
                                    (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                    }

                } else {
                    ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6);
                }
            }
        }
    }

    /**
     * The dialog's Yes opens the system location settings; Yes, No and cancel each reset
     * locationPromptShown. The dialog is shown and the flag set on the UI thread.
     */
    public final void showLocationSettingsPrompt() {

        if (getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

            builder.setTitle(getString(R.string.enable_location_title));
            builder.setMessage(getString(R.string.enable_location_message));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            locationPromptShown = false;
                        }

                    }
            );

            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            locationPromptShown = false;
                        }

                    }
            );

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                            locationPromptShown = false;
                        }

                    }
            );
            final AlertDialog alert = builder.create();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.show();
                    locationPromptShown = true;
                }
            });

        }

    }

    /**
     * Ends any walking route, stores the fix in AdConfig.lastLocation, and picks the station
     * nearest by HomeWorkStore.distanceBetween; -1 as the running minimum makes the first station
     * always win the first comparison. If parsing a station's coordinates fails, locationId stays
     * -1. The station is then selected, the overlay redrawn and the map scrolled to it.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (location != null) {

            if (this.walkingRouteActive) {
                this.walkingRouteActive = false;
                if( getActivity() != null ) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            int locationId = -1;
            AdConfig.lastLocation = location;

            try {

                DataManager planner = RoutePlannerHolder.getPlanner(activeMap);
                int nearestId = -1;
                int minimum = -1;

                for (int stationId : planner.getStationIds()) {

                    StationInfo stationInfo = planner.getStationEntry(stationId);
                    int distance = HomeWorkStore.distanceBetween(location.getLatitude(), location.getLongitude(), Double.parseDouble(stationInfo.latitude), Double.parseDouble(stationInfo.longitude));

                    if (minimum == -1 || distance < minimum) {
                        minimum = distance;
                        nearestId = stationId;
                    }

                }

                locationId = nearestId;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            DataManager planner = RoutePlannerHolder.getPlanner(activeMap);
            selectedStation = locationId;

            mapOverlay.stopAnimations();
            RoutePlannerHolder.getPlanner(activeMap);
            mapOverlay.redraw();

            scrollToStation(locationId);

            StationInfo locateStation = planner.getStationEntry(locationId);
            Location locatedLocation = new Location("station location");
            locatedLocation.setLatitude(Double.parseDouble(locateStation.latitude));
            locatedLocation.setLongitude(Double.parseDouble(locateStation.longitude));

            // Location.distanceTo returns metres, so the outside-area snackbar appears when the
            // device is over 10 km from the chosen station.
            if (location.distanceTo(locatedLocation) > 10000f) {

                Snackbar.make(rootView.findViewById(R.id.snack_bar_layout), R.string.outside_area_message, Snackbar.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Stops overlay animations and disconnects the location client started in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppLog.warn(LOG_TAG, "onStop()");

        if( mapOverlay != null ) {
            mapOverlay.stopAnimations();
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        AppLog.warn("MAP", "Stopped.");

        super.onStop();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        AppLog.warn(LOG_TAG, "onDestroy()");

    }

    /**
     * On hide, ends the "Map Screen" timed event and the event for the current map (0 Standard, 1
     * Night, any other Secondary) and clears AppState.isForeground; on show, restarts "Map Screen"
     * plus Standard for map 0 or Secondary for any other id.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (hidden) {

            Analytics.endTimedEvent("Map Screen");

            if (this.activeMap == 0) {
                Analytics.endTimedEvent("Map Standard");
            } else if (activeMap == 1) {
                Analytics.endTimedEvent("Map Night");
            } else {
                Analytics.endTimedEvent("Map Secondary");
            }

            AppState.isForeground = false;
        } else {

            Analytics.logFlurryEventTimed("Map Screen", true);

            if (this.activeMap == 0) {
                Analytics.logFlurryEventTimed("Map Standard", true);
            } else {
                Analytics.logFlurryEventTimed("Map Secondary", true);
            }

        }

        super.onHiddenChanged(hidden);
    }

    /**
     * Ends the same timed events as hiding, but only when HomeActivity.screenTracking is set.
     */
    @Override
    public void onPause() {

        if (HomeActivity.screenTracking) {
            Analytics.endTimedEvent("Map Screen");
            if (activeMap == 0) {
                Analytics.endTimedEvent("Map Standard");
            } else if (activeMap == 1) {
                Analytics.endTimedEvent("Map Night");
            } else {
                Analytics.endTimedEvent("Map Secondary");
            }
        }

        super.onPause();
    }

    /**
     * The "enable_location_displayed" flag written here is read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getActivity() != null) {
            outState.putInt("orientation", getActivity().getChangingConfigurations());
        }
        outState.putBoolean("enable_location_displayed", this.locationPromptShown);
        super.onSaveInstanceState(outState);
    }

    // helpers

    public final JSONObject getMapData(int mapId) {

        // Starts from the "highRes" block and switches to "XhighRes" or "XXhighRes" for those
        // resolutions; any other resolution, LOW_RES included, uses "highRes". optJSONObject
        // yields null when the chosen key is absent, and the callers' reads then fail into their
        // catch blocks.
        JSONObject mapConfig = ConfigManager.getInstance().getMap(mapId), mapData = mapConfig.optJSONObject("highRes");
        Utils.TileResolution resolution = Utils.getTileResolution(getResources(), mapConfig);

        if (resolution == Utils.TileResolution.XHIGH_RES) {
            mapData = mapConfig.optJSONObject("XhighRes");
        } else if (resolution == Utils.TileResolution.XXHIGH_RES) {
            mapData = mapConfig.optJSONObject("XXhighRes");
        }
        return mapData;
    }

    /**
     * Lists tile file names covering rect, padded by a tile on each side and clamped to the map's
     * grid at this level, and writes the grid size into tilesAcross and the draw offset into
     * origin. Example: 250 px tiles, level 1, a 1000x750 map and rect at (300,100) size 500x400
     * give columns 0 to 5 and rows 0 to 3, tilesAcross 6 by 4, origin (300,100).
     */
    public final ArrayList<String> buildTileUrls(JSONObject mapData, Rectangle rect, MapPoint origin, Size tilesAcross, int level) throws JSONException {

        String tiledImages = mapData.getString("tileNamePrefix");
        String tileSuffix = mapData.optString("tileNameSuffix");

        int tileWidth = mapData.getInt("tileWidth");
        int tileHeight = mapData.getInt("tileHeight");
        // Same 2^(level-1) scale as getMapBounds; it shrinks the grid size and the size number in
        // each file name.
        int precision = (int) Math.pow(2, level - 1);
        int firstTileX = (int) Math.floor((rect.origin.x - tileWidth) / (double) tileWidth);
        int lastTileX = (int) Math.ceil((rect.origin.x + rect.size.width) / (double) tileWidth);
        int firstTileY = (int) Math.floor((rect.origin.y - tileHeight) / (double) tileHeight);
        int lastTileY = (int) Math.ceil((rect.origin.y + rect.size.height) / (double) tileHeight);
        // Tile counts per row and column at this level plus one; the row width here also serves as
        // the stride for tile indexes.
        int maxTileWidth = (int) Math.floor(mapData.getInt("mapWidth") / (tileWidth * precision)) + 1;
        int maxTileHeight = (int) Math.floor(mapData.getInt("mapHeight") / (tileHeight * precision)) + 1;
        int adjustedMaxTileWidth = lastTileX + 1 < maxTileWidth ? lastTileX + 1 : maxTileWidth;
        int adjustedMaxTileHeight = lastTileY + 1 <= maxTileHeight ? lastTileY + 1 : maxTileHeight;


        // One more tile is added before the first visible one; negative starts become 0.
        firstTileX = firstTileX > 0 ? firstTileX - 1 : 0;
        firstTileY = firstTileY > 0 ? firstTileY - 1 : 0;

        tilesAcross.height = (adjustedMaxTileHeight - firstTileY) + 1;
        tilesAcross.width = (adjustedMaxTileWidth - firstTileX) + 1;
        double drawOriginX = rect.origin.x;
        double drawOriginY = rect.origin.y;

        origin.x = (int) ((drawOriginX / (double) tileWidth - firstTileX) * tileWidth);
        origin.y = (int) ((drawOriginY / (double) tileHeight - firstTileY) * tileHeight);

        ArrayList<String> tileSources = new ArrayList<String>();

        // Size number in the file name, e.g. 500 at level 1 and 250 at level 2.
        int maxImageSize = 500 / precision;

        for (int y = firstTileY; y <= adjustedMaxTileHeight; y++) {
            for (int x = firstTileX; x <= adjustedMaxTileWidth; x++) {
                // Row-major index, e.g. column 2 of row 1 with a stride of 5 is tile 7, formatted
                // as "_007"; Locale.UK keeps the digits the same whatever the device locale.
                int tile = x + (y * maxTileWidth);
                if (tileSuffix != null) {
                    tileSources.add(String.format(Locale.UK, "%s_%d_%03d" + tileSuffix + ".png", tiledImages, maxImageSize, tile));
                } else {
                    tileSources.add(String.format(Locale.UK, "%s_%d_%03d.png", tiledImages, (maxImageSize), tile));
                }
            }
        }


        return tileSources;

    }

}

/*
 * Shows the selected route on a map view, stage by stage. onCreateView reads
 * RouteState.selectedRoute and wires the next and previous buttons. Once the map is ready,
 * drawRoute turns each leg's encoded geometry into a polyline, marker circles and a bounds box,
 * then focusCurrentLeg frames the stage in routeIndex, which the button listeners and
 * updateNavigationControls also read. A missing or cached route gets no drawing, no gestures and a
 * fade overlay, and a cached one also gets a not-available notice. The map reference is dropped on
 * pause and fetched again on resume.
 */
package app.ui.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.journey.results.RouteSearchState;
import app.transit.data.RouteState;
import app.network.servertest.AppLog;
import app.map.overlay.tile.RouteHighlightOverlay;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;

public class StreetMapFragment extends BaseFragment implements OnMapReadyCallback {
    public MapView mapView;
    public TextView routeText;
    public ImageButton rightButton;
    public ImageButton leftButton;

    /**
     * Current stage: values 0 to route.legs.size() - 1 select a leg, and route.legs.size() itself
     * is the finish stage shown with the finish arrow.
     */
    public int routeIndex = 0;
    /**
     * One entry per leg in leg order, null for a leg without geometry, so an index here matches
     * the leg index.
     */
    public ArrayList<LatLngBounds> legBounds;
    /**
     * Every circle added by addRouteMarker, kept so the camera listener can resize them when the
     * zoom changes.
     */
    public final ArrayList<Circle> markerCircles = new ArrayList<>();
    public RouteSearchState route;
    public GoogleMap googleMap;
    /**
     * Indexed like the legs; slots for legs without geometry stay null.
     */
    public Polyline polylines[];
    public View snackBarLayout;
    public View fadeOverlay;

    public final GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            float zoom = cameraPosition.zoom;

            // Radii shrink as zoom grows. At zoom 12 the scale is 144 / 10 = 14.4, giving radii of
            // about 69.4, 69.3 and 69.2. This repeats the formula in addRouteMarker, so a new
            // circle and a resized one come out the same.
            float zoomScale = (zoom * zoom) / (22f - zoom);
            float outerRadius = 1000f / zoomScale;
            float middleRadius = 998f / zoomScale;
            float innerRadius = 996f / zoomScale;
            for (Circle c : markerCircles) {
                // The z-index tells the rings apart: 997 is the outer white ring, 998 the middle
                // white ring and 999 the coloured core, as addRouteMarker sets them.
                if (c.getZIndex() == 997f) {
                    c.setRadius(outerRadius);
                    continue;
                }
                if (c.getZIndex() == 998f) {
                    c.setRadius(middleRadius);
                    continue;
                }
                if (c.getZIndex() == 999f) {
                    c.setRadius(innerRadius);
                }
            }
        }
    };

    public final View.OnClickListener previousClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (legBounds != null && legBounds.size() > 0) {
                // Steps back one stage and stops at 0 instead of wrapping.
                routeIndex--;
                if (routeIndex < 0) {
                    routeIndex = 0;
                }

                focusCurrentLeg();
                updateNavigationControls();
            }
        }
    };

    public final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (legBounds != null && legBounds.size() > 0
                    && route != null && route.legs != null) {
                // Steps forward, wrapping from the finish stage to the first leg; with 3 legs the
                // order is 0, 1, 2, 3 for finish, then 0.
                routeIndex++;
                if (routeIndex > route.legs.size()) {
                    routeIndex = 0;
                }

                focusCurrentLeg();
                updateNavigationControls();
            }
        }
    };

    /**
     * Draws a marker as stacked circles at latLng: two white ones and, unless colour is 0, a
     * coloured core with a white stroke. Radii come from the current camera zoom, so googleMap
     * must already be set; a null point adds nothing.
     */
    public final void addRouteMarker(LatLng latLng, int colour) {
        if (latLng == null) {
            return;
        }

        float zoom = googleMap.getCameraPosition().zoom;

        float zoomScale = (zoom * zoom) / (22f - zoom);
        float outerRadius = 1000f / zoomScale;
        float middleRadius = 998f / zoomScale;
        float innerRadius = 996f / zoomScale;
        markerCircles.add(googleMap.addCircle(new CircleOptions()
                .center(latLng)
                .fillColor(Color.WHITE)
                .radius(outerRadius)
                .zIndex(997)));
        markerCircles.add(googleMap.addCircle(new CircleOptions()
                .center(latLng)
                .fillColor(Color.WHITE)
                .radius(middleRadius)
                .zIndex(998)));
        // Colour 0 gives a plain white marker, which drawRoute uses at the start of each middle
        // leg.
        if (colour != 0) {
            markerCircles.add(googleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .fillColor(colour)
                    .radius(innerRadius)
                    .strokeColor(Color.WHITE)
                    .strokeWidth(5)
                    .zIndex(999)));
        }
    }

    /**
     * Moves the camera to the stage in routeIndex and raises that leg's line. Any exception here
     * is printed and not rethrown.
     */
    public final void focusCurrentLeg() {
        try {
            // Finish stage: no leg has this index, so the camera zooms to 18 on the last point of
            // the last leg, or fits the last leg's bounds when that geometry decodes to no points.
            if (routeIndex == route.legs.size() && googleMap != null) {
                List<LatLng> points = PolyUtil.decode(route.legs.get(route.legs.size() - 1).geometry);

                if (points.size() > 0) {
                    LatLng position = points.get(points.size() - 1);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 18));
                } else {
                    LatLngBounds bounds = legBounds.get(routeIndex - 1);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 88));
                }
            } else {
                // Null for a leg without geometry; the camera then stays put, but the highlighting
                // below still runs.
                LatLngBounds bounds = legBounds.get(routeIndex);
                if (googleMap != null && bounds != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 88));
                }

                // The current leg's line goes to z 101 above the others at 100, so it draws on top
                // where legs overlap. The finish stage skips this loop, so the last highlight
                // remains.
                for (int i = 0; i < polylines.length; i++) {
                    Polyline line = polylines[i];
                    if (line == null) {
                        continue;
                    }
                    if (i == routeIndex) {
                        line.setZIndex(101f);
                    } else {
                        line.setZIndex(100f);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets legBounds and polylines to one slot per leg, draws every leg, then frames the current
     * stage. Marker circles are appended to markerCircles without clearing earlier ones.
     */
    public final void drawRoute(ArrayList<RouteResultLeg> legs) {
        legBounds = new ArrayList<>();
        polylines = new Polyline[legs.size()];

        int counter = 0;
        for (RouteResultLeg leg : legs) {
            // This local builder shadows the field; this.legBounds is the list of finished bounds.
            LatLngBounds.Builder legBounds = new LatLngBounds.Builder();

            if (TextUtils.isEmpty(leg.geometry)) {
                // a leg without geometry keeps its place, so the legs after it keep their indices
                this.legBounds.add(null);
                counter++;
                continue;
            }

            int colour = leg.line.colour;

            // geometry is an encoded polyline string that PolyUtil decodes into points.
            List<LatLng> points = PolyUtil.decode(leg.geometry);
            PolylineOptions options = new PolylineOptions();
            options.width(15);
            options.color(colour);

            int pointCounter = 0;
            for (LatLng point : points) {
                options.add(point);
                legBounds.include(point);

                // Green marker at the route start, red at the route end, plain marker at each other leg start
                if (counter == 0 && pointCounter == 0) {
                    addRouteMarker(point, Color.GREEN);
                } else if (counter == legs.size() - 1 && pointCounter == points.size() - 1) {
                    addRouteMarker(point, Color.RED);
                } else {
                    if (pointCounter == 0) {
                        addRouteMarker(point, 0);
                    }
                }

                // Adds the next leg's first point to this leg's line so consecutive legs join
                // without a gap, skipped for the last leg or when the next leg has no geometry.
                // Example: if leg 0 ends at A and leg 1 starts at B, leg 0's line runs through A
                // and on to B.
                if (counter != legs.size() - 1 && pointCounter == points.size() - 1 && !TextUtils.isEmpty(legs.get(counter + 1).geometry)) {
                    List<LatLng> nextPoints = PolyUtil.decode(legs.get(counter + 1).geometry);
                    options.add(nextPoints.get(0));
                }
                pointCounter++;
            }

            Polyline polyline = googleMap.addPolyline(options);
            // Every line starts at z 100, the unselected level that focusCurrentLeg uses.
            polyline.setZIndex(100f);
            polylines[counter] = polyline;

            // LatLngBounds.Builder.build() throws IllegalStateException when no point was
            // included, and that exception leaves drawRoute for onMapReady to catch.
            LatLngBounds built = legBounds.build();
            this.legBounds.add(built);

            counter++;
        }

        focusCurrentLeg();
    }

    /**
     * Refreshes the stage text and the arrows for routeIndex. The right arrow shows the finish
     * icon at the finish stage; the left arrow is hidden at stage 0 but keeps its space.
     */
    public final void updateNavigationControls() {
        if (route.cached || route.legs.size() != 0) {
            routeText.setText(RouteHighlightOverlay.buildStageText(getActivity(), routeIndex, route));

            if (routeIndex == route.legs.size()) {
                rightButton.setImageResource(R.drawable.navigate_arrow_finish);
            } else {
                rightButton.setImageResource(R.drawable.navigate_arrow_next);
            }

            if (routeIndex == 0) {
                leftButton.setVisibility(View.INVISIBLE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_street_map, container, false);

        // The route is read only here, so later changes to RouteState.selectedRoute do not reach
        // this fragment.
        route = RouteState.selectedRoute;

        mapView = (MapView) v.findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        // onMapReady fires later, so drawing waits for the map while the controls below are set up
        // now.
        mapView.getMapAsync(this);

        snackBarLayout = v.findViewById(R.id.snack_bar_layout);
        fadeOverlay = v.findViewById(R.id.street_map_fade_overlay);

        // No route: hide the stage controls and dim the map; a cached route below also gets a
        // snackbar.
        if (route == null) {
            ((RelativeLayout) v.findViewById(R.id.street_map_route_layout)).setVisibility(View.GONE);
            fadeOverlay.setVisibility(View.VISIBLE);
        } else if (route.cached) {
            ((RelativeLayout) v.findViewById(R.id.street_map_route_layout)).setVisibility(View.GONE);
            fadeOverlay.setVisibility(View.VISIBLE);
            Snackbar.make(snackBarLayout, R.string.street_map_not_available, Snackbar.LENGTH_LONG).show();

        } else {
            fadeOverlay.setVisibility(View.GONE);
            ((RelativeLayout) v.findViewById(R.id.street_map_route_layout)).setVisibility(View.VISIBLE);

            // routeText and the buttons are assigned only here, so they stay null for a missing or
            // cached route.
            routeText = (TextView) v.findViewById(R.id.street_map_route_layout_text);
            rightButton = (ImageButton) v.findViewById(R.id.street_map_route_layout_button_right);
            leftButton = (ImageButton) v.findViewById(R.id.street_map_route_layout_button_left);

            rightButton.setOnClickListener(nextClickListener);
            leftButton.setOnClickListener(previousClickListener);

            // Starts at the first leg, the same stage that drawRoute's focusCurrentLeg frames
            // later.
            routeIndex = 0;
            updateNavigationControls();
        }

        // Return the view specified by the layout file
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is set in onCreateView, so this check covers a destroy with no view ever
        // created.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        LatLng location = new LatLng(0.0, 0.0);

        // A fixed start at 0,0 and zoom 10, which drawRoute then replaces by animating to the
        // first leg.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10));
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        googleMap.setOnCameraChangeListener(cameraChangeListener);

        // Missing or cached route: the map is shown but cannot be panned or zoomed.
        if (route == null || route.cached) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }

        if (route != null && !route.cached && this.googleMap != null) {
            try {
                // A failure partway is only logged, and whatever was already added stays on the
                // map.
                drawRoute(route.legs);
            } catch (Exception e) {
                AppLog.error("StreetMapFragment", "Exception drawing route");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Cleared while paused; onResume sets it again once the map calls back.
        googleMap = null;

        // Ends the timed analytics event that onResume starts.
        Analytics.endTimedEvent("Route Planner Street Map Fragment");
    }

    @Override
    public void onResume() {
        updateTag(true);
        mapView.onResume();
        // the map let go of at pause comes back
        mapView.getMapAsync(map -> googleMap = map);

        Analytics.logFlurryEventTimed("Route Planner Street Map Fragment", true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible with a cached route, the not-available notice is
        // repeated. A toast is used while fadeOverlay is still null because no view exists yet;
        // otherwise a snackbar is shown. Errors showing it are printed and ignored.
        if (isVisibleToUser) {
            if (route != null && route.cached) {
                try {
                    if (fadeOverlay == null) {
                        Toast.makeText(getActivity(), R.string.street_map_not_available, Toast.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(snackBarLayout, R.string.street_map_not_available, Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showMapFragment() {
    }
}

/*
 * Builds step-by-step descriptions of a planned route and highlights the marker for the current
 * step on the map. The static buildStageText turns a step position into a localized sentence from
 * the legs in RouteSearchState. An instance keeps a list of StationMarker entries and an index
 * into it that picks the marker reported as selected. Pulsing, drawing and the tick cycle come
 * from SelectionOverlay; only the selected marker and its colour are overridden here. attach must
 * run before getSelected, getColorResource or getCurrentPosition, because it creates the markers
 * list they read.
 */
package app.map.overlay.tile;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.ArrayList;

import app.journey.results.RouteSearchState;
import app.map.route.MapMarker;
import app.map.route.MapPoint;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.ui.map.MapOverlayView;

public class RouteHighlightOverlay extends SelectionOverlay {

    /**
     * Position of the current step in markers; clear resets it to zero.
     */
    public int index;
    public ArrayList<StationMarker> markers;
    public ArrayList<String> labels;

    public RouteHighlightOverlay() {
        index = 0;
    }

    /**
     * Positions run from 0 to legs.size(): a position below the size describes that leg starting
     * at its origin, and position legs.size() describes arriving at the last leg's destination, so
     * a route with 3 legs has 4 stages.
     */
    public static String buildStageText(@NonNull Context context, int position, @NonNull RouteSearchState routeSearchState) {
        RouteResultLeg.JourneyPlannerResultLegMode walkingMode = RouteResultLeg.JourneyPlannerResultLegMode.Walking;
        RouteResultLeg.JourneyPlannerResultLegMode drivingMode = RouteResultLeg.JourneyPlannerResultLegMode.Car;
        RouteResultLeg.JourneyPlannerResultLegMode cyclingMode = RouteResultLeg.JourneyPlannerResultLegMode.Bicycle;

        String stationName = "";
        @StringRes
        int locationMessage;
        String actionMessage = "";
        // The final stage has no leg of its own, so the last leg's destination is named; walking,
        // driving and cycling legs pick a different end message from other modes.
        if (position == routeSearchState.legs.size()) {
            RouteResultLeg lastLeg = routeSearchState.legs.get(position - 1);
            stationName = lastLeg.destination.getName();
            RouteResultLeg.JourneyPlannerResultLegMode mode = lastLeg.mode;
            locationMessage = (mode == walkingMode || mode == drivingMode || mode == cyclingMode) ? R.string.map_route_end_at_walk : R.string.map_route_end_at;
        } else {
            // Only position 0 says start at; every later stage before the end is a change point.
            if (position == 0) {
                locationMessage = R.string.map_route_start_at;
            } else {
                locationMessage = R.string.map_route_change_at;
            }
            RouteResultLeg leg = routeSearchState.legs.get(position);

            if (leg != null) {
                String lineText;

                RouteResultLeg.JourneyPlannerResultLegMode resultLegMode = leg.mode;
                // Walking and rail get fixed English labels; other modes use the leg's line name,
                // or an empty string when the leg has no line.
                if (resultLegMode == walkingMode) {
                    lineText = "Walking";
                } else if (resultLegMode == RouteResultLeg.JourneyPlannerResultLegMode.Rail) {
                    lineText = "Train";
                } else {
                    lineText = leg.line != null ? leg.line.name : "";
                }

                if (position < routeSearchState.legs.size()) {
                    if (leg.mode == walkingMode) {
                        actionMessage = context.getString(R.string.map_route_walk_towards, leg.destination.getName());
                    } else if (leg.mode == cyclingMode) {
                        actionMessage = context.getString(R.string.map_route_cycle_towards, leg.destination.getName());
                    } else if (leg.mode == drivingMode) {
                        actionMessage = context.getString(R.string.map_route_drive_towards, leg.destination.getName());
                    } else {
                        // Prefer the leg's towards name when it is non-empty, fall back to the
                        // destination's name, and leave the action empty when neither exists.
                        if (leg.towardsName != null && !leg.towardsName.equals("")) {
                            actionMessage = context.getString(R.string.map_route_take_towards, lineText, leg.towardsName);
                        } else if (leg.destination != null) {
                            actionMessage = context.getString(R.string.map_route_take_towards, lineText, leg.destination.getName());
                        }
                    }
                }

                // If reading the origin name throws, the trace is printed and stationName stays
                // empty, so the sentence is still built.
                try {
                    stationName = leg.origin.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String locationText = context.getString(locationMessage, stationName);
        // Stage numbers are one-based out of legs.size() + 1; position 0 of a 3-leg route gives
        // stage 1 of 4.
        String positionText = context.getString(R.string.map_route_stage_number, position + 1, routeSearchState.legs.size() + 1);
        return positionText + " " + locationText + " " + actionMessage;
    }

    @Override
    public void clear() {
        super.clear();
        // markers and labels may still be null if attach has not run, so each is checked before
        // clearing.
        if (markers != null)
            markers.clear();
        if (labels != null)
            labels.clear();
        this.index = 0;
    }

    @Override
    public MapMarker getSelected() {
        // Returns null instead of throwing when index is past the end, which SelectionOverlay.draw
        // treats as nothing to highlight.
        return markers.size() > index ? markers.get(index) : null;
    }

    @ColorRes
    @Override
    public int getColorResource() {
        // pinType 2 and 3 map to the middle and end colours, -1 returns -1, and any other value
        // uses the start colour from SelectionOverlay.
        switch (markers.get(index).pinType) {
            case -1:
                return -1;
            case 2:
                return R.color.selected_station_middle;
            case 3:
                return R.color.selected_station_end;
            default:
                return super.getColorResource();
        }
    }

    @Override
    public void attach(MapOverlayView overlayView) {
        super.attach(overlayView);
        // Each attach replaces any previous markers with a fresh empty list.
        this.markers = new ArrayList<>();
    }

    /**
     * Unlike getSelected, this reads the list directly, so index must be within range.
     */
    public MapPoint getCurrentPosition() {
        StationMarker marker = markers.get(index);
        return marker.position;
    }

}

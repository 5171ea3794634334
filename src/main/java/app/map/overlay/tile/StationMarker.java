/*
 * Map marker that also carries a MapPoint position, read by getCurrentPosition.
 */
package app.map.overlay.tile;

import app.map.route.MapMarker;
import app.map.route.MapPoint;

public class StationMarker extends MapMarker {

    public MapPoint position;

    public StationMarker() {
        super();
    }
}

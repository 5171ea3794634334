package app.map.overlay.tile;

import app.map.route.Offset;
import app.map.route.MapPoint;

public class StationMarker extends Offset {

    public MapPoint position;

    public StationMarker() {
        super();
    }
}

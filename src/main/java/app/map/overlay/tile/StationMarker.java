package app.map.overlay.tile;

import app.map.route.Offset;
import app.map.route.Point2;

public class StationMarker extends Offset {

    public Point2 position;

    public StationMarker() {
        super();
    }
}

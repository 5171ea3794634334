package app.transit.data;

import app.map.route.Point2;

public class RouteSegment {

    public Point2 from;
    public Point2 to;
    public int stationCount;
    public short lineCode;
    public int transfers;
    public int duration;
}

package app.transit.data;

import app.map.route.MapPoint;

public class RouteSegment {

    public MapPoint from;
    public MapPoint to;
    public int stationCount;
    public short lineCode;
    public int transfers;
    public int duration;
}

/*
 * Plain data for one route segment: two map endpoints, the stations at each end, a route index and
 * a duration.
 */
package app.transit.data;

import app.map.route.MapPoint;

public class RouteSegment {

    public MapPoint from;
    public MapPoint to;
    public int fromStationId;
    public short routeIndex;
    public int toStationId;
    public int duration;
}

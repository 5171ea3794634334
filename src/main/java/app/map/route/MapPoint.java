/*
 * Mutable integer x, y, z coordinate used as a map position; callers that build it from a tile
 * view put the zoom level in z. A point can be overwritten in place with set or copyFrom, compared
 * field by field, and printed for logging.
 */
package app.map.route;

import app.util.MessageBuilder;

public class MapPoint {
    public int x;
    public int y;
    public int z;

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(MapPoint other) {
        set(other.x, other.y, other.z);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MapPoint) {
            MapPoint point = (MapPoint) o;
            int x = point.x;
            int y = point.y;
            int z = point.z;
            // Equality compares all three fields, and anything that is not a MapPoint, including
            // null, is unequal.
            return this.x == x && this.y == y && this.z == z;
        }
        return false;
    }

    @Override
    public String toString() {
        return MessageBuilder.appendAndBuild(MessageBuilder.startBuilder("Point = {x : ").append(this.x)
                .append(", y : ").append(this.y)
                .append(" z : "), this.z, "}");
    }

    public MapPoint() {
    }

    /**
     * The two-argument form leaves z at 0.
     */
    public MapPoint(int x, int y) {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public MapPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public MapPoint(MapPoint other) {
        copyFrom(other);
    }
}

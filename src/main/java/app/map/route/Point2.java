package app.map.route;

import app.util.MessageBuilder;

public class Point2 {
    public int x;
    public int y;
    public int z;

    public void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void copyFrom(Point2 other) {
        set(other.x, other.y, other.z);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Point2) {
            Point2 point = (Point2) o;
            int x = point.x;
            int y = point.y;
            int z = point.z;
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

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
        this.z = 0;
    }

    public Point2(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point2(Point2 other) {
        copyFrom(other);
    }
}

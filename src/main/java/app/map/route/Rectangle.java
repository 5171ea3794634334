/*
 * Integer rectangle built from an origin point and a size, with helpers for inclusive edges,
 * centring and in-place copying. Both fields are final, but their contents are mutable.
 */
package app.map.route;

import app.util.MessageBuilder;

public class Rectangle {
    public final MapPoint origin = new MapPoint();

    public final Size size = new Size();

    public int getBottom() {
        // The edge is inclusive, so origin y 10 with height 5 gives 14, the last covered row.
        return this.origin.y + this.size.height - 1;
    }

    public int getRight() {
        return this.origin.x + this.size.width - 1;
    }

    public void copyFrom(Rectangle other) {
        // Copying onto itself is skipped. Only x, y, width and height are copied, so this origin's
        // z keeps its value.
        if (this != other) {
            MapPoint orgPos = other.origin;
            int x = orgPos.x;
            int y = orgPos.y;
            Size size = other.size;
            int width = size.width;
            int height = size.height;
            MapPoint origin = this.origin;
            origin.x = x;
            origin.y = y;
            Size size2 = this.size;
            size2.width = width;
            size2.height = height;
        }
    }

    public void setCentre(MapPoint centre) {
        MapPoint pos = this.origin;
        // Integer division rounds the half size down, e.g. width 5 centred on x 10 puts origin x
        // at 10 - 2 = 8.
        pos.x = centre.x - this.size.width / 2;
        pos.y = centre.y - this.size.height / 2;
    }

    @Override
    public String toString() {
        return MessageBuilder.appendAndBuild(MessageBuilder.startBuilder("Rectangle = {x : ").append(this.origin.x)
                .append(", y : ").append(this.origin.y)
                .append(", width : ").append(this.size.width)
                .append(", height : "), this.size.height, "}");
    }

    public Rectangle() {
    }

    public Rectangle(int x, int y, int w, int h) {
        this.origin.x = x;
        this.origin.y = y;
        this.size.width = w;
        this.size.height = h;
    }
}

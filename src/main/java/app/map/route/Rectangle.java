package app.map.route;

import app.util.MessageBuilder;

public class Rectangle {
    public final Point2 origin = new Point2();

    public final Size size = new Size();

    public int getBottom() {
        return this.origin.y + this.size.height - 1;
    }

    public int getRight() {
        return this.origin.x + this.size.width - 1;
    }

    public void copyFrom(Rectangle other) {
        if (this != other) {
            Point2 orgPos = other.origin;
            int x = orgPos.x;
            int y = orgPos.y;
            Size size = other.size;
            int width = size.width;
            int height = size.height;
            Point2 origin = this.origin;
            origin.x = x;
            origin.y = y;
            Size size2 = this.size;
            size2.width = width;
            size2.height = height;
        }
    }

    public void setCentre(Point2 centre) {
        Point2 pos = this.origin;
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

/*
 * Mutable width and height pair whose toString builds its text through MessageBuilder, from the
 * width label and value, then the height label, value and closing brace.
 */
package app.map.route;

import app.util.MessageBuilder;

public class Size {

    public int width;
    public int height;

    @Override
    public String toString() {
        return MessageBuilder.appendAndBuild(MessageBuilder.startBuilder("Size = {width : ").append(this.width)
                .append(", height : "), this.height, "}");
    }

    /**
     * Leaves width and height at 0.
     */
    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

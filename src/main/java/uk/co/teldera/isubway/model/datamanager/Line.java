package uk.co.teldera.isubway.model.datamanager;

/**
 * A line of the network as lines.dat describes it; the last line holds the walking links.
 */
public class Line {
    public final String name;
    public final int colour;
    public final int stationCount;
    public final boolean enabled;
    public final boolean branch;
    public final boolean visible;
    // 3 = a main line
    public final int type;
    public final String key;
    public final int index;
    public final String code;

    public Line(String name, int colour, int displayColour, int stationCount, boolean enabled, boolean branch,
                boolean visible, int type, String key, int index, String code) {
        this.name = name;
        this.colour = displayColour;
        this.stationCount = stationCount;
        this.enabled = enabled;
        this.branch = branch;
        this.visible = visible;
        this.type = type;
        this.key = key;
        this.index = index;
        this.code = code;
    }
}

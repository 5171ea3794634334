/*
 * Describes one line of the network and passes it between screens as a Parcelable. writeToParcel
 * stores ten values and createFromParcel reads them back in the same order. The constructor keeps
 * displayColour as the colour field, so the creator passes the parcelled colour in both colour
 * slots.
 */
package uk.co.teldera.isubway.model.datamanager;

/**
 * A line of the network as lines.dat describes it; the last line holds the walking links.
 */
public class Line implements android.os.Parcelable {
    // screens pass the chosen line in their arguments (extra-line)
    public static final Creator<Line> CREATOR = new Creator<Line>() {
        @Override
        public Line createFromParcel(android.os.Parcel in) {
            // The name and colour are read into locals first because the colour is needed twice.
            String name = in.readString();
            int colour = in.readInt();
            // Booleans come back from ints, where any non-zero value counts as true.
            return new Line(name, colour, colour, in.readInt(), in.readInt() != 0, in.readInt() != 0, in.readInt() != 0, in.readInt(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public Line[] newArray(int size) {
            return new Line[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // Booleans are written as 1 or 0 since they are parcelled as ints; the field order here
        // must match the reads.
        out.writeString(name);
        out.writeInt(colour);
        out.writeInt(stationCount);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(branch ? 1 : 0);
        out.writeInt(visible ? 1 : 0);
        out.writeInt(type);
        out.writeString(key);
        out.writeInt(index);
        out.writeString(code);
    }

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

    /**
     * The colour field is set from displayColour; the colour argument itself is not stored.
     */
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

package app.transit.data;

/**
 * A station of the network as stations.dat describes it.
 */
public class StationInfo {
    public final int id;
    public final short[] nodeIndices;
    public final String name;
    public final String code;
    public final String locality;
    // position on the map, in pixels of the map at zoom 1
    public final int x;
    public final int y;
    public final boolean isOpen;
    public final boolean accessible;
    public final boolean hasInfo;
    public final boolean hasNowStatus;
    // offset of the display name in strings.dat
    public final int displayNameIndex;
    // codes of the lines serving the station, comma separated
    public final String description;
    public final String latitude;
    public final String longitude;
    public final boolean linkedToMyTrains;

    /**
     * @param externalCode the station's position as "latitude,longitude"
     */
    public StationInfo(short id, short[] nodeIndices, String name, String code, short locality, short x, short y,
                       boolean isOpen, boolean accessible, boolean hasInfo, boolean hasNowStatus,
                       String displayName, String description, String externalCode, boolean linkedToMyTrains) {
        this.id = id;
        this.nodeIndices = nodeIndices;
        this.name = name;
        this.code = code;
        this.locality = String.valueOf(locality);
        this.x = x;
        this.y = y;
        this.isOpen = isOpen;
        this.accessible = accessible;
        this.hasInfo = hasInfo;
        this.hasNowStatus = hasNowStatus;
        this.displayNameIndex = Integer.parseInt(displayName);
        this.description = description;
        String[] position = externalCode.split(",");
        this.latitude = position[0];
        this.longitude = position[1];
        this.linkedToMyTrains = linkedToMyTrains;
    }
}

/*
 * A searchable stop whose coordinates, name, tag, mode and code are set through setters. It
 * reports the same type as Place and matches a location of that type by comparing that location's
 * id with its own hash. writeToParcel writes the coordinates and the name, and its CREATOR builds
 * Place objects.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherStop implements SearchableLocation {
    private double latitude;
    private double longitude;
    private String name;
    private String locationTag;
    private String modeType;
    private String code;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(name);
    }

    @Override
    public String getLocationTag() {
        return locationTag;
    }

    @Override
    public void setLocationTag(String value) {
        locationTag = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int getId() {
        return hashCode();
    }

    @Override
    public boolean isSameLocation(SearchableLocation location) {
        boolean result = false;
        if (Type.LOCAL_SEARCH_POI == location.getType()) {
            // OtherStop does not override hashCode, so this side is Object's hash, while a Place's
            // id comes from its name and address.
            result = (hashCode() == location.getId());
        }

        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setModeType(String mode) {
        modeType = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLocation() {
        // Coordinates that were never set read as 0.0, giving 0.0,0.0.
        return latitude + "," + longitude;
    }

    @Override
    public Type getType() {
        return Type.LOCAL_SEARCH_POI;
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel parcel) {
            return new Place(parcel);
        }

        @Override
        public Place[] newArray(int i) {
            return new Place[i];
        }
    };
}

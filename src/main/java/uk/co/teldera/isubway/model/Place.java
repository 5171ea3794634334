/*
 * A named point of interest with an optional address, parcelled as latitude, longitude, name and
 * address in that order. Its id is its hash, so isSameLocation treats two locations of the same
 * type with the same name and address hash as the same place; coordinates and tag play no part.
 * The location tag is not parcelled.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Place implements SearchableLocation {
    private double latitude;
    private double longitude;
    private String name;
    private String address;
    private String locationTag;

    public Place() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Place(Parcel source) {
        latitude = source.readDouble();
        longitude = source.readDouble();
        name = source.readString();
        address = source.readString();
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
        return address;
    }

    @Override
    public int getId() {
        return hashCode();
    }

    @Override
    public boolean isSameLocation(SearchableLocation location) {
        boolean result = false;
        // Locations of a different type never match, even when their ids are equal.
        if (getType() == location.getType()) {
            result = (hashCode() == location.getId());
        }

        return result;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getLocation() {
        return latitude + "," + longitude;
    }

    @Override
    public Type getType() {
        return Type.LOCAL_SEARCH_POI;
    }

    /**
     * Adds 11 times the name hash and, when there is an address, 11 times the address hash; name
     * must not be null. Name A (65) with address B (66) gives 715 + 726 = 1441, and with no
     * address gives 715. Swapping name and address gives the same value.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode += name.hashCode() * 11;

        if (address != null) {
            hashCode += address.hashCode() * 11;
        }

        return hashCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(name);
        parcel.writeString(address);
    }

    public String getPlaceName() {
        return name;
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

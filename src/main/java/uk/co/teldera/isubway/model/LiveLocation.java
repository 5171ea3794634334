/*
 * A SearchableLocation made from a label and coordinate strings. writeToParcel writes label,
 * latitude and longitude in that order, and the parcel constructor reads them back in the same
 * order. It keeps no location tag, never matches another location, and its id is Object's hashCode
 * because hashCode is not overridden.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A labelled location given by latitude and longitude.
 */
public class LiveLocation implements SearchableLocation {
    public String label = "";
    public String geoLat = "";
    public String geoLong = "";

    public LiveLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LiveLocation(Parcel source) {
        label = source.readString();

        geoLat = source.readString();
        geoLong = source.readString();
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public int getId() {
        return hashCode();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getLocationTag() {
        return null;
    }

    @Override
    public void setLocationTag(String value) {
    }

    @Override
    public boolean isSameLocation(SearchableLocation location) {
        return false;
    }

    @Override
    public String getLocation() {
        // Joins the raw strings as given: 51.5 and -0.12 give 51.5,-0.12, and two empty fields
        // give a lone comma.
        return geoLat + "," + geoLong;
    }

    @Override
    public Type getType() {
        return Type.LIVE_LOCATION;
    }

    public static final Parcelable.Creator<LiveLocation> CREATOR = new Parcelable.Creator<LiveLocation>() {
        @Override
        public LiveLocation createFromParcel(Parcel parcel) {
            return new LiveLocation(parcel);
        }

        @Override
        public LiveLocation[] newArray(int i) {
            return new LiveLocation[i];
        }
    };


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(label);

        parcel.writeString(geoLat);
        parcel.writeString(geoLong);
    }

}

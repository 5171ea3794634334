/*
 * A named platform with its list of departures, parcelled as a typed list and then the name. The
 * parcel constructor reads in the same order through Departure.CREATOR, so each departure is
 * written and read by its own parcel methods. Both constructors start with an empty list rather
 * than null.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Platform implements Parcelable {
    public List<Departure> departures;
    public String name;

    public Platform() {
        this.departures = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeTypedList(departures);
        parcel.writeString(name);
    }

    private Platform(final Parcel source) {
        departures = new ArrayList<>();
        source.readTypedList(departures, Departure.CREATOR);
        this.name = source.readString();
    }

    public static final Parcelable.Creator<Platform> CREATOR = new Parcelable.Creator<Platform>() {
        @Override
        public Platform createFromParcel(Parcel parcel) {
            return new Platform(parcel);
        }

        @Override
        public Platform[] newArray(int i) {
            return new Platform[i];
        }
    };

}

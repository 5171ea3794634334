/*
 * A destination and time pair passed between Android components as a Parcelable. writeToParcel
 * writes destination then time, and the private parcel constructor reads them back in that order.
 * A new field has to be added at the same position in both.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Departure implements Parcelable {
    public String destination;
    public String time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(destination);
        parcel.writeString(time);
    }

    public Departure() {

    }

    private Departure(final Parcel source) {
        this.destination = source.readString();
        this.time = source.readString();
    }

    public static final Parcelable.Creator<Departure> CREATOR = new Parcelable.Creator<Departure>() {
        @Override
        public Departure createFromParcel(Parcel parcel) {
            return new Departure(parcel);
        }

        @Override
        public Departure[] newArray(int i) {
            return new Departure[i];
        }
    };

}

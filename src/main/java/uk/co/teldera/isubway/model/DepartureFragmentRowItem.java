/*
 * A departures list entry, a row or a header, that can travel in a Bundle or Intent as a
 * Parcelable. The parcel holds four strings then the type, and createFromParcel reads them back in
 * that same order.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DepartureFragmentRowItem implements Parcelable {
    public String title;
    public String subtitle;
    public String shortTime;
    public String longTime;
    // 0 = a row, 1 = a header
    public int type;

    /**
     * Times are kept as two ready-made strings, short and long.
     */
    public DepartureFragmentRowItem(String title, String subtitle, String shortTime, String longTime, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.shortTime = shortTime;
        this.longTime = longTime;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // This write order must match the constructor argument order used in createFromParcel, or
        // fields are swapped on the way back.
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(shortTime);
        parcel.writeString(longTime);
        parcel.writeInt(type);
    }

    public static final Parcelable.Creator<DepartureFragmentRowItem> CREATOR = new Parcelable.Creator<DepartureFragmentRowItem>() {
        @Override
        public DepartureFragmentRowItem createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so each read lines up with its write.
            return new DepartureFragmentRowItem(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt());
        }

        @Override
        public DepartureFragmentRowItem[] newArray(int i) {
            return new DepartureFragmentRowItem[i];
        }
    };
}

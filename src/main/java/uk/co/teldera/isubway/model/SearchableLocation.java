/*
 * Describes a location that Android can pass in a Parcel or Java can serialize, with a name,
 * numeric id, display location, subtitle, settable tag and a category from the nested Type enum.
 * Type parcels itself as its ordinal, so writer and reader must share the same constant order.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public interface SearchableLocation extends Parcelable, Serializable
{
    public enum Type implements Parcelable
    {
        STATION, POI, LOCAL_SEARCH_POI, LIVE_LOCATION, CURRENT_LOCATION, OTHER_STOP, SECTION_HEADING, USER_LOGIN;

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(ordinal());
        }

        public static final Creator<Type> CREATOR = new Creator<Type>() {
            public Type createFromParcel(Parcel in) {
                // Indexes values() by the parcelled ordinal; an int outside the constant range
                // throws ArrayIndexOutOfBoundsException.
                return Type.values()[in.readInt()];
            }

            public Type[] newArray(int size) {
                return new Type[size];
            }
        };
    }

    public String getName();

    public int getId();

    public boolean isSameLocation(SearchableLocation location);

    public String getLocation();

    public String getSubtitle();

    public void setLocationTag(String tag);

    public String getLocationTag();

    Type getType();
}

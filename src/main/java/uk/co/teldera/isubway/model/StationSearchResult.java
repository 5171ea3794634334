/*
 * Holds one search result with a name, short id and Type, plus location and subtitle text and a
 * tag that are set after construction. Parcelling writes id, name, Type name and location string,
 * and the private Parcel constructor must read them back in that same order. Subtitle and tag are
 * not parcelled, so they are null after a round trip.
 */
package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StationSearchResult implements SearchableLocation
{
    private String name;
    private short id;
    private Type locationType;
    private String locationString = "";
    private String subtitleText;
    private String locationTag;

    public StationSearchResult(String name, short id, Type locationType)
    {
        this.name = name;
        this.id = id;
        this.locationType = locationType;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getId()
    {
        return id;
    }

    @Override
    public boolean isSameLocation(SearchableLocation location)
    {
        // Compares only Type and id, ignoring name and text; the short id widens to int, so id 12
        // matches any location of the same Type whose getId returns 12.
        return locationType == location.getType() && id == location.getId();
    }

    public short getStationId()
    {
        return this.id;
    }

    public void setLocationString(String locationString)
    {
        this.locationString = locationString;
    }

    public void setSubtitleText(String text)
    {
        subtitleText = text;
    }

    @Override
    public String getSubtitle()
    {
        return subtitleText;
    }

    @Override
    public String getLocation()
    {
        return locationString;
    }

    @Override
    public Type getType()
    {
        return locationType;
    }

    @Override
    public String toString()
    {
        return "Name: " + name + ", Id: " + id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The short id is written as an int and narrowed back by the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        // Type goes by constant name here, not ordinal, so reordering constants is harmless but
        // renaming one makes valueOf throw IllegalArgumentException on read.
        dest.writeString(locationType.name());
        dest.writeString(locationString);
    }

    private StationSearchResult(Parcel in)
    {
        id = (short)in.readInt();
        name = in.readString();
        locationType = Type.valueOf(in.readString());
        locationString = in.readString();
    }

    public static final Creator<StationSearchResult> CREATOR = new Parcelable.Creator<StationSearchResult>()
    {
        public StationSearchResult createFromParcel(Parcel in) {
            return new StationSearchResult(in);
        }

        public StationSearchResult[] newArray(int size) {
            return new StationSearchResult[size];
        }
    };

    @Override
    public String getLocationTag()
    {
        return locationTag;
    }

    @Override
    public void setLocationTag(String tag)
    {
        this.locationTag = tag;
    }
}

package uk.co.teldera.isubway.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PointOfInterest implements SearchableLocation
{
    private String name;
    private int id;
    private String buildingName;
    private String street;
    private String town;
    private String postcode;
    private String poiType;
    private double latitude;
    private double longitude;
    private String website;
    private String locationTag;

    /**
     * Construct a {@link PointOfInterest}
     * @param id The Poi ID
     * @param name The Name of the point of interest
     * @param buildingName The name of the building (if any)
     * @param street The street this point of interest is on
     * @param town The town/city this point of interest is in
     * @param postcode The postcode of this point of interest
     * @param type The type of this point of interest
     * @param latitude The latitude coordinate of this point of interest
     * @param longitude The longitude coordinate of this point of interest
     * @param website A web link to this point of interest
     */
    public PointOfInterest(int id, String name, String buildingName, String street, String town,
                           String postcode, String type, double latitude, double longitude, String website)
    {
        this.id = id;
        this.name = name;
        this.buildingName = buildingName;
        this.street = street;
        this.town = town;
        this.postcode = postcode;
        this.poiType = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.website = website;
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
        return SearchableLocation.Type.POI == location.getType() && getLocation().equals(location.getLocation());
    }

    @Override
    public String getLocation()
    {
        return latitude + "," + longitude;
    }

    public int getPoiId()
    {
        return id;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public String getSubtitle()
    {
        return null;
    }

    public String getStreet()
    {
        return street;
    }

    @Override
    public Type getType()
    {
        return SearchableLocation.Type.POI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(buildingName);
        dest.writeString(street);
        dest.writeString(town);
        dest.writeString(postcode);
        dest.writeString(poiType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(website);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    private PointOfInterest(Parcel in)
    {
        this.id = in.readInt();
        this.name = in.readString();
        this.buildingName = in.readString();
        this.street = in.readString();
        this.town = in.readString();
        this.postcode = in.readString();
        this.poiType = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.website = in.readString();
    }

    public static final Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>()
    {
     public PointOfInterest createFromParcel(Parcel in) {
         return new PointOfInterest(in);
     }

     public PointOfInterest[] newArray(int size) {
         return new PointOfInterest[size];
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

package com.galterel.yudu.datastructures;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point on the tools map: a place found by search (place id, name, address) or a location the
 * user saved on the server. Category ids 1-3 are hunting, fishing and camping; ids above 3 are
 * hunting subcategories, offset by 3.
 */
public class ActivityLocation {
    private long mID;
    private long mCategoryId;
    private String mLocationName = "";
    private String mLocationNote = "";
    private String mAddress;
    private String mImage;
    private String mPlaceID;
    private double mLatitude;
    private double mLongitude;
    private boolean mSavedLocation;

    /**
     * Reads a saved location {id, category_id, location_name, location_note, latitude, longitude,
     * image}. Null or missing fields keep their defaults; a bad value stops at that field.
     */
    public static ActivityLocation parseLocationObject(JSONObject jsonObject) {
        ActivityLocation location = new ActivityLocation();
        try {
            location.mID = jsonObject.isNull("id") ? 0 : jsonObject.getLong("id");
            location.mCategoryId = jsonObject.isNull("category_id") ? 1 : jsonObject.getLong("category_id");
            location.mLocationName = jsonObject.isNull("location_name") ? "" : jsonObject.getString("location_name");
            location.mLocationNote = jsonObject.isNull("location_note") ? "" : jsonObject.getString("location_note");
            location.mLatitude = jsonObject.isNull("latitude") ? 0 : jsonObject.getDouble("latitude");
            location.mLongitude = jsonObject.isNull("longitude") ? 0 : jsonObject.getDouble("longitude");
            location.mImage = jsonObject.isNull("image") ? "" : jsonObject.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return location;
    }

    public long getID() {
        return mID;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        this.mLocationName = locationName;
    }

    public String getLocationNote() {
        return mLocationNote;
    }

    public void setLocationNote(String locationNote) {
        this.mLocationNote = locationNote;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getImage() {
        return mImage;
    }

    public String getPlaceID() {
        return mPlaceID;
    }

    public void setPlaceID(String placeID) {
        this.mPlaceID = placeID;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public boolean isSavedLocation() {
        return mSavedLocation;
    }

    public void setSavedLocation(boolean savedLocation) {
        this.mSavedLocation = savedLocation;
    }
}

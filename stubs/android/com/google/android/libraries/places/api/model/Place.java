// Stand-in for the Places SDK's Place: the requested fields of a fetched place, null when not requested.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String mAddress;
    private final LatLng mLatLng;

    public Place(String address, LatLng latLng) {
        mAddress = address;
        mLatLng = latLng;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}

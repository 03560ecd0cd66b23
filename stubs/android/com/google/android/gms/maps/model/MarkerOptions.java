// Stand-in for the Google Maps SDK's MarkerOptions: position, icon and rotation of a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mRotation;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        mRotation = rotation;
        return this;
    }
}

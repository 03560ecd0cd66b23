// Stand-in for the Google Maps SDK's Marker: a marker held in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    final LatLng mPosition;
    BitmapDescriptor mIcon;
    float mRotation;

    /**
     * Built by GoogleMap, which passes its marker list.
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mRotation = options.mRotation;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setRotation(float rotation) {
        mRotation = rotation;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}

// Stand-in for the Google Maps SDK's BitmapDescriptor: names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}

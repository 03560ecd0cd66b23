// Stand-in for Play services' LocationRequest: builds the platform LocationRequest it maps to.
package com.google.android.gms.location;

public final class LocationRequest {

    /**
     * Same value as the platform's QUALITY_HIGH_ACCURACY.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    final android.location.LocationRequest.Builder mBuilder = new android.location.LocationRequest.Builder(0);

    public LocationRequest setInterval(long millis) {
        mBuilder.setIntervalMillis(millis);
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mBuilder.setMinUpdateIntervalMillis(millis);
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mBuilder.setMinUpdateDistanceMeters(meters);
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mBuilder.setQuality(priority);
        return this;
    }
}

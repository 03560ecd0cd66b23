// Stand-in for the Google Maps SDK's UiSettings: keeps which map controls are shown.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean mMapToolbarEnabled = true;
    boolean mMyLocationButtonEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}

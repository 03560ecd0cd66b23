// Stand-in for Play services' FusedLocationProviderApi: reports what the device's LocationManager has from its GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final HashMap<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Delivers the newest last known location first, then the providers' updates, on the main thread.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // Returns nothing, whereas the library's call returns a PendingResult of its status; both
        // the GPS and network providers are asked for updates with the same request.
        Context context = client.getContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener platformListener = mListeners.computeIfAbsent(listener, l -> l::onLocationChanged);

        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
            manager.requestLocationUpdates(provider, request.mBuilder.build(), context.getMainExecutor(), platformListener);
        }
        if (last != null) {
            Location location = last;
            context.getMainExecutor().execute(() -> listener.onLocationChanged(location));
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null)
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
    }
}

// Stand-in for the Google Maps SDK's TileOverlay: a tile layer held in its map's overlay list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> mMapOverlays;
    final TileOverlayOptions mOptions;

    /**
     * Built by GoogleMap, which passes its overlay list.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
        mOptions = options;
        mMapOverlays = mapOverlays;
    }

    public void remove() {
        mMapOverlays.remove(this);
    }
}

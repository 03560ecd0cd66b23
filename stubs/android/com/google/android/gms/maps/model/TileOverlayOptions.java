// Stand-in for the Google Maps SDK's TileOverlayOptions: provider and transparency of a new tile overlay.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    TileProvider mTileProvider;
    float mTransparency;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        mTileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions transparency(float transparency) {
        mTransparency = transparency;
        return this;
    }
}

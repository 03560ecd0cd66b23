package com.galterel.yudu.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

/**
 * Map tile provider that loads radar tile images through Glide for the time set with setTime().
 * Until a time is set, every request yields NO_TILE.
 */
public class CachingUrlTileProvider implements TileProvider {

    private final int mTileWidth;
    private final int mTileHeight;
    private String mTime;
    /**
     * A weak reference keeps the provider from holding the context alive. Once the context is
     * collected, tiles stop loading.
     */
    private WeakReference<Context> mContextRef;

    public CachingUrlTileProvider(Context context, int width, int height) {
        super();

        this.mTileWidth = width;
        this.mTileHeight = height;
        this.mContextRef = new WeakReference<>(context);

    }

    /**
     * Called by API to find out what image to render on the map
     *
     * @param x
     * @param y
     * @param zoom
     * @return
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        byte[] image = getTileImage(x, y, zoom);
        if (image == null && mTime != null && mContextRef.get() != null) {
            // The load failed; null lets the map request this tile again later.
            return null;
        }

        // The declared tile size is half the loaded size; for example, a 512×512 load is reported
        // as 256×256. NO_TILE tells the map no tile exists here.
        return image == null ? NO_TILE : new Tile(mTileWidth / 2, mTileHeight / 2, image);
    }

    /**
     * Gets our tile image using glide direct load
     *
     * @param x
     * @param y
     * @param zoom
     * @return
     */
    private byte[] getTileImage(int x, int y, int zoom) {
        byte[] bytes = null;

        if (mContextRef == null || mContextRef.get() == null) {
            return null;
        }

        String url = getTileUrl(x, y, zoom);
        if (url == null) {
            return null;
        }

        AppUtils.longInfo("Tile Url: " + url);
        Bitmap b = null;
        try {
            // get() blocks until Glide finishes loading. This relies on the map calling getTile
            // off the main thread.
            b = Glide.with(mContextRef.get())
                    .asBitmap()
                    .load(url)
                    .into(mTileWidth, mTileHeight)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            // A failed or interrupted load leaves b null, so getTile returns null for a later retry.
            e.printStackTrace();
        }

        if (b == null) {
            return null;
        }

        // Tile takes encoded image bytes, so we write the bitmap to a byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bytes = stream.toByteArray();

        return bytes;
    }

    /**
     * Creates the tile overlay options needed for MapView to call our getTile
     * implementation
     */
    public TileOverlayOptions createTileOverlayOptions() {
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider
                (this);

        // turn off tile fade-in via reflection
        try {
            // If the reflective call fails, the error is only logged and the options are returned
            // with the default fade-in.
            Class<?> tileOverlayClass = Class.forName
                    ("com.google.android.gms.maps.model.TileOverlayOptions");

            Method fadeInMethod = tileOverlayClass.getMethod("fadeIn", boolean
                    .class);

            fadeInMethod.invoke(tileOverlayOptions, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tileOverlayOptions;
    }

    /**
     * Returns null while no time is set. getTileImage treats that as "no tile".
     */
    public String getTileUrl(int x, int y, int zoom) {
        if (mTime == null) {
            return null;
        }
        return AppContext.get().getString(R.string.api_server) + "/swarmweb/tile/nacompradarcontours/" + mTime + "/" + zoom + "/" + x +
                "/" + y + ".png";

    }


    public void setTime(String time) {
        this.mTime = time;
    }

    public String getTime() {
        return this.mTime;
    }

}

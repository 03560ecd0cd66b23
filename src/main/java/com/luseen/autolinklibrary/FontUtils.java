package com.luseen.autolinklibrary;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;

/**
 * Helper util class to check and return {@link Typeface} of a given font name.
 */
public class FontUtils {

    /**
     * The instance.
     */
    private static FontUtils mInstance = null;


    /**
     * The resources reference.
     */
    private WeakReference<Resources> mResourcesRef;

    /**
     * The asset manager reference.
     */
    private WeakReference<AssetManager> mAssetManagerRef;

    /**
     * Roboto light typeface.
     */
    private Typeface mRobotoLight;

    /**
     * Roboto regular typeface.
     */
    private Typeface mRobotoRegular;

    /**
     * Roboto medium typeface.
     */
    private Typeface mRobotoMedium;

    /**
     * Initializes the instance.
     *
     * @param context the context
     */
    public static void initialize(final Context context) {

        // Stores weak references only, so the font lookup stops working once the context's
        // resources are collected. Until this runs, every name resolves to the regular typeface.
        final FontUtils fontUtils = FontUtils.getInstance();
        fontUtils.mAssetManagerRef = new WeakReference<>(context.getAssets());
        fontUtils.mResourcesRef = new WeakReference<>(context.getResources());
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static FontUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FontUtils();
        }
        return mInstance;
    }

    /**
     * Handles the setting of custom typeface in given text.
     *
     * @param fontNameGiven font name attribute
     * @return the {@link Typeface}
     */
    public Typeface returnTypefaceForName(String fontNameGiven) {

        // A null or empty name, an unmatched name, or missing resources all fall through to the
        // regular typeface below.
        if (getResourceManager() != null && fontNameGiven != null && !fontNameGiven.equals("")) {

            // Names are matched against string resources rather than fixed literals, so the
            // accepted names follow the resource values.
            if (fontNameGiven.equals(getResourceManager().getString(R.string.font_roboto_regular))) {
                return getRobotoRegular();
            } else if (fontNameGiven.equals(getResourceManager().getString(R.string.font_roboto_medium))) {
                return getRobotoMedium();
            } else if (fontNameGiven.equals(getResourceManager().getString(R.string.font_roboto_light))) {
                return getRobotoLight();
            }
        }

        return getRobotoRegular();
    }

    /**
     * Gets the roboto regular.
     *
     * @return the roboto regular
     */
    private Typeface getRobotoRegular() {
        AssetManager assetManager = getAssetManager();
        if (mRobotoRegular == null) {
            // The result is cached on first use. If the assets are unavailable, Typeface.DEFAULT
            // is cached instead and kept even after a later initialize.
            mRobotoRegular = (assetManager != null) ? Typeface.createFromAsset(assetManager, "Roboto_Regular.ttf") : Typeface.DEFAULT;
        }
        return mRobotoRegular;
    }

    /**
     * Gets the roboto medium.
     *
     * @return the roboto medium
     */
    private Typeface getRobotoMedium() {
        AssetManager assetManager = getAssetManager();
        if (mRobotoMedium == null) {
            mRobotoMedium = (assetManager != null) ? Typeface.createFromAsset(assetManager, "Roboto_Medium.ttf") : Typeface.DEFAULT;
        }
        return mRobotoMedium;
    }

    /**
     * Gets the roboto light.
     *
     * @return the roboto light
     */
    private Typeface getRobotoLight() {
        AssetManager assetManager = getAssetManager();
        if (mRobotoLight == null) {
            mRobotoLight = (assetManager != null) ? Typeface.createFromAsset(assetManager, "Roboto_Light.ttf") : Typeface.DEFAULT;
        }
        return mRobotoLight;
    }

    /**
     * Gets the asset manager.
     *
     * @return the asset manager
     */
    private AssetManager getAssetManager() {
        // Returns null when initialize was never called or the referenced object has been
        // collected.
        return (mAssetManagerRef != null && mAssetManagerRef.get() != null) ? mAssetManagerRef.get() : null;
    }

    /**
     * Gets the resource manager
     *
     * @return the resources
     */
    private Resources getResourceManager() {
        return (mResourcesRef != null && mResourcesRef.get() != null) ? mResourcesRef.get() : null;
    }
}

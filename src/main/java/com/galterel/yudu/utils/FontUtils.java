/*
 * Caches one Typeface per Roboto weight, loaded lazily from app assets. initialize must run first:
 * it stores weak references to the AssetManager and Resources. returnTypefaceForName compares the
 * requested name with the font_roboto_* string resources and returns the matching cached face. An
 * unknown, empty or null name, or lost Resources, gives regular. Each face is built at most once
 * per instance.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.galterel.yudu.R;

import java.lang.ref.WeakReference;

/**
 * Helper class to cache fonts as singleton instances to save memory.
 */
public class FontUtils {

  private static FontUtils mInstance;

  // Fonts for different text styles
  private Typeface mRobotoRegular;
  private Typeface mRobotoLight;
  private Typeface mRobotoBold;
  private Typeface mRobotoMedium;
  /**
   * Weak references keep the cache from holding the Context's assets and resources alive. Once
   * either is cleared, lookups fall back as if initialize had not run.
   */
  private WeakReference<AssetManager> mAssetManagerRef;
  private WeakReference<Resources> mResourcesRef;

  // PUBLIC METHODS

  public static void initialize(Context context) {
    FontUtils utilInstance = FontUtils.getInstance();
    utilInstance.mAssetManagerRef = new WeakReference<>(context.getAssets());
    utilInstance.mResourcesRef = new WeakReference<>(context.getResources());
  }

  public static FontUtils getInstance() {
    if (mInstance == null) {
      mInstance = new FontUtils();
    }
    return mInstance;
  }

  public Typeface returnTypefaceForName(String fontName) {
    // Without Resources the names cannot be compared, so regular is returned.
    if (getResourceManager() == null || fontName == null || fontName.equals("")) {
      return getRobotoRegular();
    }
    if (fontName.equals(getResourceManager().getString(R.string.font_roboto_regular))) {
      return getRobotoRegular();
    } else if (fontName.equals(getResourceManager().getString(R.string.font_roboto_medium))) {
      return getRobotoMedium();
    } else if (fontName.equals(getResourceManager().getString(R.string.font_roboto_light))) {
      return getRobotoLight();
    } else if (fontName.equals(getResourceManager().getString(R.string.font_roboto_bold))) {
      return getRobotoBold();
    }
    return getRobotoRegular();
  }

  // PRIVATE METHODS

  private Typeface getRobotoRegular() {

    AssetManager assetManager = getAssetManager();
    if (mRobotoRegular == null) {
      // If the AssetManager is gone at first use, Typeface.DEFAULT is cached. The null check
      // covers only the cached field, so the asset font is not retried afterwards. The same holds
      // for the other weights.
      mRobotoRegular = assetManager != null
          ? Typeface.createFromAsset(assetManager, "Roboto_Regular.ttf")
          : Typeface.DEFAULT;
    }
    return mRobotoRegular;
  }

  private Typeface getRobotoMedium() {

    AssetManager assetManager = getAssetManager();
    if (mRobotoMedium == null) {
      mRobotoMedium = assetManager != null
          ? Typeface.createFromAsset(assetManager, "Roboto_Medium.ttf")
          : Typeface.DEFAULT;
    }
    return mRobotoMedium;
  }

  private Typeface getRobotoBold() {

    AssetManager assetManager = getAssetManager();
    if (mRobotoBold == null) {
      mRobotoBold = assetManager != null
          ? Typeface.createFromAsset(assetManager, "Roboto_Bold.ttf")
          : Typeface.DEFAULT;
    }
    return mRobotoBold;
  }

  private Typeface getRobotoLight() {

    AssetManager assetManager = getAssetManager();
    if (mRobotoLight == null) {
      mRobotoLight = assetManager != null
          ? Typeface.createFromAsset(assetManager, "Roboto_Light.ttf")
          : Typeface.DEFAULT;
    }
    return mRobotoLight;
  }

  private AssetManager getAssetManager() {
    return (mAssetManagerRef != null && mAssetManagerRef.get() != null) ? mAssetManagerRef.get() : null;
  }

  private Resources getResourceManager() {
    return (mResourcesRef != null && mResourcesRef.get() != null) ? mResourcesRef.get() : null;
  }
}

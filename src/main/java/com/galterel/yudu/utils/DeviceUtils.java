/*
 * Collects device and app details once, when initialize is called with a Context, into static
 * fields that the static getters then return. Before initialize runs, the getters return null or
 * 0. If the package lookup fails, populateConstants returns early. OS version, device name and
 * number, app type and screen size then stay unset, while the app version fields are also unset.
 * The instance is created lazily by getInstance but holds no data of its own.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Helper class to return device specific constants from singleton instance.
 */
public class DeviceUtils {
  private static String mOSVersion;
  private static String mDeviceName;
  private static String mDeviceNo;
  private static String mAppVersion;
  private static int mAppBuildNo;
  private static int mScreenWidth;
  private static int mScreenHeight;
  private static DeviceUtils mInstance;
  private static String mAppType;

  // PUBLIC METHODS

  public static void initialize(Context context) {
    // Each call re-reads every value, so calling again after a configuration change refreshes the
    // screen size.
    DeviceUtils utilInstance = DeviceUtils.getInstance();
    utilInstance.populateConstants(context);
  }

  public static DeviceUtils getInstance() {
    if (mInstance == null) {
      mInstance = new DeviceUtils();
    }
    return mInstance;
  }


  // PRIVATE METHODS

  private void populateConstants(Context context) {
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      mAppVersion = pInfo.versionName;
      mAppBuildNo = pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return;
    }
    mOSVersion = Build.VERSION.RELEASE;
    // The ID comes from InstallationUtils with the same Context.
    mDeviceNo = InstallationUtils.id(context);
    mDeviceName = populateDeviceName();
    mAppType = "android";
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Width and height are raw pixels for the orientation current at initialization time.
    mScreenWidth = displayMetrics.widthPixels;
    mScreenHeight = displayMetrics.heightPixels;
  }

  private String populateDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // The manufacturer is not repeated when the model already starts with it, ignoring case. With
    // manufacturer "X", model "x 10" stays "x 10" and model "Z 10" becomes "X Z 10".
    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
      return model;
    } else {
      return manufacturer + " " + model;
    }
  }


  // Getter Methods

  public static String getOSVersion() {
    return mOSVersion;
  }

  public static String getDeviceNo() {
    return mDeviceNo;
  }

  public static String getAppVersion() {
    return mAppVersion;
  }

  public static String getAppType() {
    return mAppType;
  }

  public static int getAppBuildNo() {
    return mAppBuildNo;
  }

  public static int getScreenWidth() {
    return mScreenWidth;
  }

  public static int getScreenHeight() {
    return mScreenHeight;
  }

  public static String getDeviceName() {
    return mDeviceName;
  }
}

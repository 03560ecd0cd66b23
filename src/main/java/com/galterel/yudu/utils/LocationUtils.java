/*
 * Formats a latitude and longitude as hemisphere letters followed by degrees, minutes and seconds.
 * Location.convert with FORMAT_SECONDS gives "D:M:S.sss" text, which is split on ':' and rejoined
 * with degree, minute and second marks.
 */
package com.galterel.yudu.utils;

import android.location.Location;

public class LocationUtils {

  // Converting lat/lon to DMS
  public static String convertToDegrees(double latitude, double longitude) {
    StringBuilder builder = new StringBuilder();

    // Zero counts as north, and zero longitude as east.
    if (latitude < 0) {
      builder.append("S ");
    } else {
      builder.append("N ");
    }

    String[] latitudeSplit =
        Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
    builder.append(latitudeSplit[0]);
    builder.append("\u00B0");
    builder.append(latitudeSplit[1]);
    builder.append("'");
    builder.append(latitudeSplit[2]);
    builder.append("\"");
    builder.append(" ");
    if (longitude < 0) {
      builder.append("W ");
    } else {
      builder.append("E ");
    }

    String[] longitudeSplit =
        Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
    builder.append(longitudeSplit[0]);
    builder.append("\u00B0");
    builder.append(longitudeSplit[1]);
    builder.append("'");
    builder.append(longitudeSplit[2]);
    builder.append("\"");

    return builder.toString();
  }
}

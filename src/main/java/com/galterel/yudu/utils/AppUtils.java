/*
 * Static helpers that turn raw values into display text and map resources. They cover Java string
 * escaping, dp and sp to pixel conversion, email checks, US phone number formatting, and weather
 * icons and labels. They also format and round US currency. Phone formatting first calls
 * returnUnformattedNumber to reduce the input to digits, then regroups them. The price helpers all
 * format through NumberFormat with Locale.US. No state is kept between calls.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.galterel.yudu.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

public class AppUtils {

  public static void longInfo(String message) {}

  /**
   * Escapes the string, then turns each escaped newline back into a real line break, so only other
   * special characters stay escaped. If commons-lang3 is missing at runtime, the
   * NoClassDefFoundError is caught and the input comes back unchanged.
   */
  public static String getJavaEscapedString(String str) {
    try {
      str = StringEscapeUtils.escapeJava(str);
      str = str.replace(StringEscapeUtils.escapeJava("\n"), "\n");
    } catch (NoClassDefFoundError error) {
      error.printStackTrace();
    }
    return str;
  }

  /**
   * As with escaping, a missing commons-lang3 class leaves the input unchanged instead of
   * throwing.
   */
  public static String getJavaUnEscapedString(String str) {
    try {
      str = StringEscapeUtils.unescapeJava(str);
    } catch (NoClassDefFoundError error) {
      error.printStackTrace();
    }
    return str;
  }

  public static float dp2px(Resources resources, float dp) {
    final float scale = resources.getDisplayMetrics().density;
    // The 0.5 makes a later truncation to int round to the nearest pixel; e.g. 10dp at density 1.5
    // gives 15.5, which truncates to 15.
    return dp * scale + 0.5f;
  }

  public static float sp2px(Resources resources, float sp) {
    // Uses scaledDensity, so the result also follows the user's font size setting, unlike dp2px;
    // no rounding offset is added.
    final float scale = resources.getDisplayMetrics().scaledDensity;
    return sp * scale;
  }

  public static boolean isValidEmailAddress(String email) {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  /**
   * A null or empty input is returned as given. Example: "1 (555) 123-4567" is stripped to
   * "15551234567", the leading 1 becomes the country code, and the ten digits left give "1(555)
   * 123-4567" with no space after the code.
   */
  public static String returnUSFormattedPhoneNumber(String phoneNumber) {
    if(phoneNumber!=null && phoneNumber.length()!=0) {
      String countryCode = "";
      // Formats the digits as (XXX) XXX-XXXX, keeping a leading '1' as country code
      phoneNumber = returnUnformattedNumber(phoneNumber);
      // The input can still be empty here when it held only stripped characters, such as "()";
      // that case returns "".
      if (phoneNumber != null && !phoneNumber.isEmpty()) {

        if (phoneNumber.charAt(0) == '1') {
          if (phoneNumber.length() > 1) {
            phoneNumber = phoneNumber.substring(1);
          } else {
            // A lone "1" ends up as just the country code "1".
            phoneNumber = "";
          }
          countryCode = "1";
        }
        // More than ten digits after the country code are returned ungrouped. Shorter inputs are
        // grouped only as far as they reach, e.g. "55512" gives "(555) 12".
        if (phoneNumber.length() > 10) {
          phoneNumber = countryCode + phoneNumber;
        } else if (phoneNumber.length() > 6) {
          phoneNumber =
              countryCode + "("+ phoneNumber.substring(0, 3) + ") " + phoneNumber.substring(3, 6) + "-"
                  + phoneNumber.substring(6);
        } else if (phoneNumber.length() > 3) {
          phoneNumber = countryCode + "("+ phoneNumber.substring(0, 3) + ") " + phoneNumber.substring(3);
        } else {
          phoneNumber = countryCode + phoneNumber;
        }
        return phoneNumber;
      } else {
        return "";
      }
    } else {
      return phoneNumber;
    }
  }

  /**
   * Only parentheses, hyphens and spaces are removed; characters such as '+' or '.' stay in the
   * result. Null and empty input come back unchanged.
   */
  public static String returnUnformattedNumber(String number) {
    // Removes unwanted characters from the formatted number
    if(number!=null && number.length()!=0) {
      number = number.replace("(", "");
      number = number.replace(")", "");
      number = number.replace("-", "");
      number = number.replace(" ", "");
    }
    return number;
  }

  /**
   * Only the exact strings "+" and "-" map to an arrow; any other value gives null, so callers
   * must handle a missing icon.
   */
  public static Drawable getPressureTrendIcon(Context context, String pressureTrend) {
    if (pressureTrend == null || pressureTrend.isEmpty()) {
      return null;
    } else if (pressureTrend.equals("+")) {
      return ContextCompat.getDrawable(context, R.drawable.tools_pressure_arrow_up);
    } else if (pressureTrend.equals("-")) {
      return ContextCompat.getDrawable(context, R.drawable.tools_pressure_arrow_down);
    } else {
      return null;
    }
  }

  /**
   * A null or unparsable string is caught and treated as speed 0. The buckets are below 1, up to
   * 3, 7, 12 and 19, and above 19; e.g. "7.5" falls in the up-to-12 bucket and gets
   * tools_wind_dir_3.
   */
  public static BitmapDescriptor getWindDirectionImage(String windSpeedStr) {
    float windSpeed = 0.0f;
    try {
      windSpeed = Float.valueOf(windSpeedStr);
    }catch (Exception e){
      e.printStackTrace();
    }
    if (windSpeed < 1.0) {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_0);
    } else if (windSpeed <= 3.0) {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_1);
    } else if (windSpeed <= 7.0) {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_2);
    } else if (windSpeed <= 12.0) {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_3);
    } else if (windSpeed <= 19.0) {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_4);
    } else {
      return BitmapDescriptorFactory.fromResource(R.drawable.tools_wind_dir_5);
    }
  }

  /**
   * Only the four full cardinal names are shortened, ignoring case; values such as "NE" pass
   * through unchanged, and null gives "".
   */
  public static String getWindDirectionShortName(String windDirection) {
    if (windDirection == null) {
      return "";
    } else if (windDirection.equalsIgnoreCase("East")) {
      return "E";
    } else if (windDirection.equalsIgnoreCase("West")) {
      return "W";
    } else if (windDirection.equalsIgnoreCase("South")) {
      return "S";
    } else if (windDirection.equalsIgnoreCase("North")) {
      return "N";
    } else {
      return windDirection;
    }
  }

  /**
   * A null or non-numeric string throws from Double.valueOf before the fallback in the double
   * overload can apply.
   */
  public static String getRoundedPrice(String price){
    return getRoundedPrice(Double.valueOf(price));
  }

  public static String getRoundedPrice(double price){
    try {
      // US currency format rounds to two decimals with a dollar sign and grouping; e.g. 1234.567
      // gives "$1,234.57". On a formatting failure the plain String.valueOf text is returned.
      NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
      String roundPrice = formatter.format(price);
      return roundPrice;
    }catch (Exception e){
      e.printStackTrace();
    }
    return String.valueOf(price);
  }

  public static double getRoundedDoubleValue(double price){
    try {
      // "#.##" keeps at most two decimals and drops trailing zeros; e.g. 2.3456 gives "2.35" and
      // then 2.35. The pattern uses the default locale's symbols. In a locale that writes a comma
      // as the decimal mark, Double.valueOf fails on the result and the original value is
      // returned.
      DecimalFormat decimalFormat = new DecimalFormat("#.##");
      return Double.valueOf(decimalFormat.format(price));
    }catch (Exception e){
      e.printStackTrace();
    }
    return price;
  }

  /**
   * The input must have exactly two digits after the point, because every '$', ',' and '.' is
   * removed and the digits left are read as cents. Example: "$1,234.50" becomes 123450, and
   * 1234.50 gives "$1,234.50". A null input throws.
   */
  public static String strippedCurrency( String currencyStr ) {
    // Parse the string back into a number.
    double value = Double. parseDouble(currencyStr.replaceAll("[$,.]", ""));
    // Format the number as US currency, treating the last two digits as cents.
    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
    // Dividing by 100 restores the cents, so an input without a decimal part such as "$12" comes
    // out as "$0.12".
    return format.format(value/100);
  }

}

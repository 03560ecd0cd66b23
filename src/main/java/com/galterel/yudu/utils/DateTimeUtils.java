/*
 * Static helpers that parse and format dates for forecast, solunar and elapsed-time displays.
 * Timestamps below 10^12 are treated as seconds and scaled to milliseconds before use. The
 * elapsed-time helpers measure against the current clock using fixed approximations of 30-day
 * months and 365-day years. They pick singular or plural string resources by the computed count.
 * Every formatter is created per call, so nothing is shared between calls.
 */
package com.galterel.yudu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.galterel.yudu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
  public static Date getDate(String dateString) {
    // simple_format_date_time = yyyy-MM-dd HH:mm:ss
    SimpleDateFormat sdf =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    // The input is read as UTC wall-clock time, so "2000-01-01 00:00:00"-style text always maps to
    // the same instant whatever the device zone. A parse failure returns null.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date date = null;
    try {
      date = sdf.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    sdf.setTimeZone(TimeZone.getDefault());
    return date;
  }

  public static Date getDate(String dateString, String timeZone) {
    // Null or empty text returns null before parsing. An empty zone id leaves the formatter on the
    // device's default zone. An unknown id falls back to GMT, as TimeZone.getTimeZone does.
    if (dateString == null || dateString.isEmpty()) return null;
    // simple_format_date_time = yyyy-MM-dd HH:mm:ss
    SimpleDateFormat sdf =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    if (timeZone != null && !timeZone.isEmpty()) {
      sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
    }
    Date date = null;
    try {
      date = sdf.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    sdf.setTimeZone(TimeZone.getDefault());
    return date;
  }

  private static final long SECOND_MILLIS = 1000;
  private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
  private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
  private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
  /**
   * Months and years are fixed at 30 and 365 days, so the month and year counts in the
   * elapsed-time text are approximate.
   */
  private static final long MONTH_MILLIS = 30 * DAY_MILLIS;
  private static final long YEAR_MILLIS = 365 * DAY_MILLIS;

  public static String getTimeAgo(Context context, long time) {
    // 10^12 ms is a point in 2001, so any smaller value is taken as seconds; e.g. 1,700,000,000
    // becomes 1,700,000,000,000 ms.
    if (time < 1000000000000L) {
      // if timestamp given in seconds, convert to millis
      time *= SECOND_MILLIS;
    }
    long now = new Date().getTime();
    // A future or non-positive time yields an empty string.
    if (time > now || time <= 0) {
      return "";
    }

    final Resources resources = context.getResources();
    long diff = now - time;
    long value = 0;

    // Each bucket floors the difference to whole units; e.g. 150 s gives 2 minutes. A count of 0
    // or 1 uses the singular resource, so 90 s reads as 1 minute.
    if (diff < MINUTE_MILLIS) {
      value = diff / SECOND_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_second), value);
      }

      return String.format(resources.getString(R.string.time_seconds), value);
    } else if (diff < HOUR_MILLIS) {
      value = diff / MINUTE_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_minute), value);
      }

      return String.format(resources.getString(R.string.time_minutes), value);
    } else if (diff < DAY_MILLIS) {
      value = diff / HOUR_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_hour), value);
      }

      return String.format(resources.getString(R.string.time_hours), value);
    } else if (diff < MONTH_MILLIS) {
      value = diff / DAY_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_day), value);
      }

      return String.format(resources.getString(R.string.time_days), value);
    } else if (diff < YEAR_MILLIS) {
      value = diff / MONTH_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_month), value);
      }

      return String.format(resources.getString(R.string.time_months), value);
    } else {
      value = diff / YEAR_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_year), value);
      }

      return String.format(resources.getString(R.string.time_years), value);
    }
  }

  public static String getElapsedTime(Context context, Date date) {
    // Unlike getTimeAgo, a future or non-positive time gives the zero-seconds text instead of an
    // empty string. Under a day the wording matches getTimeAgo.
    if (date == null || context == null) return "";
    Resources resources = context.getResources();
    long time = date.getTime();
    if (time < 1000000000000L) {//TODO use constant here
      // if timestamp given in seconds, convert to millis
      time *= SECOND_MILLIS;
    }
    long now = new Date().getTime();
    if (time > now || time <= 0) {
      return String.format(resources.getString(R.string.time_seconds), 0);
    }

    long diff = now - time;
    long value = 0;

    if (diff < MINUTE_MILLIS) {
      value = diff / SECOND_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_second), value);
      }

      return String.format(resources.getString(R.string.time_seconds), value);
    } else if (diff < HOUR_MILLIS) {
      value = diff / MINUTE_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_minute), value);
      }

      return String.format(resources.getString(R.string.time_minutes), value);
    } else if (diff < DAY_MILLIS) {
      value = diff / HOUR_MILLIS;

      if (value <= 1) {
        return String.format(resources.getString(R.string.time_hour), value);
      }

      return String.format(resources.getString(R.string.time_hours), value);
    } else if (diff < MONTH_MILLIS) {
      // A difference of 24 to 48 hours counts as "yesterday" with its clock time, whatever the
      // calendar day. Two days and older fall through to a month-day and time label.
      value = diff / DAY_MILLIS;
      if (value <= 1) {
        return String.format(resources.getString(R.string.time_yesterday), getTime(date));
      } else {
        return getElapsedDate(context, date);
      }
    } else {
      /*for older than 1 month*/
      return getElapsedDate(context, date);
    }
  }

  /**
   * Twelve-hour clock with an AM/PM marker, in the device's default zone and locale.
   */
  private static String getTime(Date date) {
    SimpleDateFormat timeFormat =
        new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    return timeFormat.format(date);
  }

  private static String getElapsedDate(Context context, Date date) {
    SimpleDateFormat dateFormat =
        new SimpleDateFormat("MMM dd", Locale.getDefault());
    SimpleDateFormat timeFormat =
        new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    // The time_elapsed_date resource receives the month-day text and then the clock time as its
    // two format arguments.
    return String.format(context.getResources().getString(R.string.time_elapsed_date),
            dateFormat.format(date), timeFormat.format(date));
  }

  public static String getDateStringForEpochForDayForecast(String epochTime,
      String timeZone) {
    // Both the epoch and the zone id are required; either missing gives null. Non-numeric epoch
    // text throws from Long.parseLong.
    if (epochTime == null || epochTime.isEmpty() || timeZone == null
        || timeZone.isEmpty()) return null;
    long epoch = Long.parseLong(epochTime);
    if (epoch < 1000000000000L) {
      // if timestamp given in seconds, convert to millis
      epoch *= SECOND_MILLIS;
    }
    Date date = new Date(epoch);

    SimpleDateFormat dateFormat =
        new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
    // The weekday and date are those of the given zone, so one instant can show a different day
    // than on the device clock.
    dateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
    return dateFormat.format(date);
  }

  public static String getAmPmStringForHourwiseForecast(String hourString) {
    if (hourString == null) return null;
    int hour = Integer.parseInt(hourString);
    // Hours 0 to 11 are AM and 12 onward PM; non-numeric text throws from Integer.parseInt.
    return hour  == 0 ? "AM":hour < 12 ? "AM" : "PM";
  }

  public static String getHourStringForHourwiseForecast(String hourString) {
    if (hourString == null) return null;
    int hour = Integer.parseInt(hourString);
    // Midnight and noon show as 12, and afternoon hours drop 12, e.g. 15 becomes "3".
    return hour  == 0 ? "12": hour <= 12 ? ""+hour : ""+(hour-12);
  }

  /**
   * Gives today's date as year-month-day in the device's default zone. The output is the same as
   * getCurrentDateForWeather.
   */
  public static String getCurrentDateForSolunar() {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(pattern, Locale.getDefault());
    Date date = new Date();
    return simpleDateFormat.format(date);
  }

  public static String getCurrentDateForWeather() {
    String pattern = "yyyy-MM-dd";
    SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(pattern, Locale.getDefault());
    Date date = new Date();
    return simpleDateFormat.format(date);
  }

  public static String getCurrentDateForWeatherForecast() {
    String pattern = "EEE, MMM dd, yyyy";
    SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(pattern, Locale.getDefault());
    Date date = new Date();
    return simpleDateFormat.format(date);
  }

  public static String getTomorrowDateForWeather() {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date());
    // Calendar.add rolls over month and year ends, so the last day of a month yields the first of
    // the next.
    c.add(Calendar.DATE, 1);
    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
  }

  /**
   * The Calendar is set to GMT, but the "Z" formatter uses the device's default zone, so the
   * output is the device's offset. Minutes are turned into hundredths of an hour. For example,
   * "+0545" gives minute 45, then 45*100/60 = 75, then "+05.75". A zero offset "+0000" gives
   * "+00.0".
   */
  public static String getTimeZoneForSolunar() {
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
        Locale.getDefault());
    String tzOffset =
        new SimpleDateFormat("Z", Locale.getDefault()).format(cal.getTime());
    AppUtils.longInfo("Timezone: " + tzOffset);

    // Now get the last two digits as minute
    // example -0430
    String minute = tzOffset.substring(3, 5);
    int minuteInt = Integer.valueOf(minute);
    AppUtils.longInfo("Timezone minute: " + minuteInt);
    String minuteDecimal = String.valueOf((minuteInt * 100) / 60);
    return tzOffset.substring(0, 3) + "." + minuteDecimal;
  }

  /**
   * Rewrites a year-month-day string as weekday, month, day and year. Unparsable text gives "".
   */
  public static String getDateFormatForSolunarForecastList(String dateString) {

    String pattern = "yyyy-MM-dd";
    SimpleDateFormat simpleDateFormat =
        new SimpleDateFormat(pattern, Locale.getDefault());
    Date myDate = null;
    try {
      myDate = simpleDateFormat.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
      return "";
    }
    simpleDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
    return simpleDateFormat.format(myDate);
  }

  /**
   * The duration is in seconds. formatElapsedTime yields "MM:SS" under an hour and "H:MM:SS" from
   * one hour on. The padding makes both "HH:MM:SS", so part 0 is hours and part 1 minutes, and
   * seconds are dropped. Example: 3725 gives "1:02:05", then "01:02:05", then "01 hrs 02 min"; 125
   * gives "00 hrs 02 min".
   */
  public static String getFormatedDuration(long duration){
    StringBuilder s = new StringBuilder(DateUtils.formatElapsedTime(duration));
    if (duration < 3600)
      // 1 hour
      s.insert(0, "00:");
    else if (duration < 36000)
      s.insert(0, "0");

    String[] timeParts = s.toString().split(":");

    s.setLength(0);
    s.append(timeParts[0]);
    s.append(" hrs ");
    s.append(timeParts[1]);
    s.append(" min");

    return s.toString();
  }
}

/*
 * Holds a scent-zone reading (date, time, wind speed, direction and degrees) as strings and
 * formats the date and time for display. The wind-direction setter shortens the name through
 * AppUtils as it stores it.
 */
package com.galterel.yudu.datastructures;

import com.galterel.yudu.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScentZone {
    private String scentZoneDate;
    private String scentZoneTime;
    private String windSpeed;
    private String windDirection;
    private String windDegrees;

    public String getScentZoneDate() {
        return scentZoneDate;
    }

    public void setScentZoneDate(String scentZoneDate) {
        this.scentZoneDate = scentZoneDate;
    }

    public String getScentZoneTime() {
        return scentZoneTime;
    }

    public void setScentZoneTime(String scentZoneTime) {
        this.scentZoneTime = scentZoneTime;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;

        // Null and empty values are kept as given; only non-empty text is shortened.
        if(windDirection!=null && !windDirection.isEmpty()) {
            this.windDirection = AppUtils.getWindDirectionShortName(windDirection);

        }
    }

    public String getWindDegrees() {
        return windDegrees;
    }

    public void setWindDegrees(String windDegrees) {
        this.windDegrees = windDegrees;
    }

    /**
     * Expects non-null date and time strings; only ParseException is caught. Date "07-04-2021"
     * with time "18:30" gives "07/04 @ 06:30 PM" in an English locale. An unparsable date drops
     * the date and " @ ", leaving "06:30 PM"; an unparsable time leaves "07/04 @ "; if both fail
     * the result is "".
     */
    public String getScentZoneString() {
        Date scentZoneDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
            scentZoneDate = format.parse(getScentZoneDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = "";
        if (scentZoneDate != null) {
            dateString = new SimpleDateFormat("MM/dd", Locale.getDefault()).format(scentZoneDate);
        }
        if (!dateString.isEmpty()) dateString = dateString + " @ ";

        Date scentZoneTime = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            scentZoneTime = format.parse(getScentZoneTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(scentZoneTime != null) {
            dateString = dateString + new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(scentZoneTime);
        }

        return dateString;
    }

}

/*
 * Holds one location's current conditions and forecasts, mostly as display-ready strings. Many
 * setters append a unit suffix ("°F", "˝", "%", "mph") only when the input is non-null and
 * non-empty, so getters return the stored text with its unit. The nested DaywiseForecast and
 * HourwiseForecast types keep per-day and per-hour values, some in both string and numeric form.
 * The outer class keeps those in String-keyed maps and lists, which callers fill through the
 * returned collections or by swapping in whole collections.
 */
package com.galterel.yudu.datastructures;

import com.galterel.yudu.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Weather {
    /**
     * Every scalar field starts as "" rather than null, so a fresh instance returns empty text
     * from each getter until a setter runs; a setter passed null does store null.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    private String mLatLongString = "";
    private String mLocationString = "";
    private String mAddressString = "";
    private String mTemparature = "";
    private String mHighTemparature = "";
    private String mLowTemparature = "";
    private String mWeatherString = "";
    private String mWeatherIcon = "";
    private String mTodayRainForecast = "";
    private String mTodaysSnowForecast = "";
    private String mFeelsLike = "";
    private String mPressure = "";
    private String mPressureTrend = "";
    private String mRelativeHumidity = "";
    private String mDewPoint = "";
    private String mCloudCover = "";
    private String mWindGusts = "";
    private String mWindSpeed = "";
    private String mWindDirection = "";
    private String mPop = "";
    /**
     * Each collection starts empty, so getters never return null unless a setter later installs
     * null.
     */
    private HashMap<String, DaywiseForecast> mDayForecastMap = new HashMap<>();
    private ArrayList<DaywiseForecast> mDaywiseForecasts = new ArrayList<>();
    private HashMap<String, ArrayList<HourwiseForecast>> mHourlyForecastMap = new HashMap<>();
    private ArrayList<String> mForecastDateArray = new ArrayList<>();
    private HashMap<String, Solunar> mSolunarDataMap = new HashMap<>();


    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getLatLongString() {
        return mLatLongString;
    }

    public void setLatLongString(String latLongString) {
        this.mLatLongString = latLongString;
    }

    public String getLocationString() {
        return mLocationString;
    }

    public void setLocationString(String locationString) {
        this.mLocationString = locationString;
    }

    public String getAddressString() {
        return mAddressString;
    }

    public void setAddressString(String addressString) {
        this.mAddressString = addressString;
    }

    public String getTemparature() {
        return mTemparature;
    }

    /**
     * For example, "72" is stored as "72°F", while "" stays "" and null stays null. Passing a
     * getter's result back in adds the suffix again, giving "72°F°F".
     */
    public void setTemparature(String temparature) {
        this.mTemparature = temparature;
        if(temparature != null && !temparature.isEmpty()) this.mTemparature += "°F";
    }

    public String getHighTemparature() {
        return mHighTemparature;
    }

    /**
     * High and low temperatures follow the same rule as setTemparature: the °F suffix is added
     * only to non-empty input.
     */
    public void setHighTemparature(String highTemparature) {
        this.mHighTemparature = highTemparature;
        if(highTemparature != null && !highTemparature.isEmpty()) this.mHighTemparature += "°F";
    }

    public String getLowTemparature() {
        return mLowTemparature;
    }

    public void setLowTemparature(String lowTemparature) {
        this.mLowTemparature = lowTemparature;
        if(lowTemparature != null && !lowTemparature.isEmpty()) this.mLowTemparature += "°F";
    }

    public String getWeatherString(){
        return mWeatherString;
    }

    public void setWeatherString(String mWeatherString){
        this.mWeatherString = mWeatherString;
    }

    public String getWeatherIcon(){
        return mWeatherIcon;
    }

    public void setWeatherIcon(String mWeatherIcon){
        this.mWeatherIcon = mWeatherIcon;
    }

    public String getTodayRainForecast() {
        return mTodayRainForecast;
    }

    /**
     * Appends the ˝ mark, as setPressure and setTodaysSnowForecast do; "0.5" becomes "0.5˝".
     */
    public void setTodayRainForecast(String mTodayRainForecast) {
        this.mTodayRainForecast = mTodayRainForecast;
        if(mTodayRainForecast != null && !mTodayRainForecast.isEmpty()) this.mTodayRainForecast += "˝";
    }

    public String getTodaysSnowForecast() {
        return mTodaysSnowForecast;
    }

    public void setTodaysSnowForecast(String mTodaysSnowForecast) {
        this.mTodaysSnowForecast = mTodaysSnowForecast;
        if(mTodaysSnowForecast != null && !mTodaysSnowForecast.isEmpty()) this.mTodaysSnowForecast += "˝";
    }

    public String getFeelsLike() {
        return mFeelsLike;
    }

    /**
     * Feels-like and dew point get the same °F suffix as the temperature setters.
     */
    public void setFeelsLike(String mFeelsLike) {
        this.mFeelsLike = mFeelsLike;
        if(mFeelsLike != null && !mFeelsLike.isEmpty()) this.mFeelsLike += "°F";
    }

    public String getPressure() {
        return mPressure;
    }

    public void setPressure(String mPressure) {
        this.mPressure = mPressure;
        if(mPressure != null && !mPressure.isEmpty()) this.mPressure += "˝";
    }

    public String getPressureTrend() {
        return mPressureTrend;
    }

    /**
     * Pressure trend, humidity, wind speed and PoP are stored exactly as given, with no suffix
     * added, unlike their neighbouring setters.
     */
    public void setPressureTrend(String mPressureTrend) {
        this.mPressureTrend = mPressureTrend;
    }

    public String getRelativeHumidity() {
        return mRelativeHumidity;
    }

    public void setRelativeHumidity(String mRelativeHumidity) {
        this.mRelativeHumidity = mRelativeHumidity;
    }

    public String getDewPoint() {
        return mDewPoint;
    }

    public void setDewPoint(String mDewPoint) {
        this.mDewPoint = mDewPoint;
        if(mDewPoint != null && !mDewPoint.isEmpty()) this.mDewPoint += "°F";
    }

    public String getCloudCover() {
        return mCloudCover;
    }

    /**
     * Appends "%" to non-empty input, so "40" becomes "40%".
     */
    public void setCloudCover(String mCloudCover) {
        this.mCloudCover = mCloudCover;
        if(mCloudCover != null && !mCloudCover.isEmpty()) this.mCloudCover += "%";
    }

    public String getWindGusts() {
        return mWindGusts;
    }

    /**
     * Gusts get "mph" with no separating space, so "15" becomes "15mph". Wind speed is stored
     * without any unit.
     */
    public void setWindGusts(String mWindGusts) {
        this.mWindGusts = mWindGusts;
        if(mWindGusts != null && !mWindGusts.isEmpty()) this.mWindGusts += "mph";
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(String mWindSpeed) {
        this.mWindSpeed = mWindSpeed;
    }

    public String getWindDirection() {
        return mWindDirection;
    }

    /**
     * Unlike the other setters, this stores the result of AppUtils.getWindDirectionShortName
     * instead of the raw argument, so getWindDirection returns that helper's output.
     */
    public void setWindDirection(String windDirection) {
        this.mWindDirection = AppUtils.getWindDirectionShortName(windDirection);
    }

    public String getPop() {
        return mPop;
    }

    public void setPop(String mPop) {
        this.mPop = mPop;
    }

    /**
     * Returns the field itself rather than a copy, so entries a caller adds or removes change this
     * Weather's state directly. The other collection getters behave the same way.
     */
    public HashMap<String, DaywiseForecast> getDayForecastMap() {
        return mDayForecastMap;
    }

    /**
     * Replaces the whole map reference. Later changes the caller makes to the passed map show
     * through this object.
     */
    public void setDayForecastMap(HashMap<String, DaywiseForecast> mDayForecastMap) {
        this.mDayForecastMap = mDayForecastMap;
    }

    public ArrayList<DaywiseForecast> getDaywiseForecasts() {
        return mDaywiseForecasts;
    }

    public void setDaywiseForecasts(ArrayList<DaywiseForecast> mDaywiseForecasts) {
        this.mDaywiseForecasts = mDaywiseForecasts;
    }

    public HashMap<String, ArrayList<HourwiseForecast>> getHourlyForecastMap() {
        return mHourlyForecastMap;
    }

    public void setHourlyForecastMap(HashMap<String, ArrayList<HourwiseForecast>> mHourlyForecastMap) {
        this.mHourlyForecastMap = mHourlyForecastMap;
    }

    public ArrayList<String> getForecastDateArray() {
        return mForecastDateArray;
    }

    public void setForecastDateArray(ArrayList<String> mForecastDateArray) {
        this.mForecastDateArray = mForecastDateArray;
    }

    public HashMap<String, Solunar> getSolunarDataMap() {
        return mSolunarDataMap;
    }

    public void setSolunarDataMap(HashMap<String, Solunar> mSolunarDataMap) {
        this.mSolunarDataMap = mSolunarDataMap;
    }

    /**
     * One day of forecast data. Its fields have no initializers, so strings read as null, the
     * doubles as 0.0 and the flag as false until they are set.
     */
    public static class DaywiseForecast{
        private String mDayString;
        private String mHighTemparature;
        private String mLowTemparature;
        private String mWeatherString;
        private String mWeatherIcon;
        private String mPrecipitationString;
        private double mPrecipitation;
        private String mWindSpeed;
        private String mWindDirection;
        private String mMeanSeaLevelPressure;
        private double mMeanSeaLevelPressureValue;
        /**
         * A plain flag with no effect on any other field here. It starts false and changes only
         * through setExpanded.
         */
        private boolean isExpanded;

        public String getDayString() {
            return mDayString;
        }

        public void setDayString(String dayString) {
            this.mDayString = dayString;
        }

        public String getHighTemparature() {
            return mHighTemparature;
        }

        public void setHighTemparature(String highTemparature) {
            this.mHighTemparature = highTemparature;
            if(highTemparature != null && !highTemparature.isEmpty()) this.mHighTemparature += "°F";
        }

        public String getLowTemparature() {
            return mLowTemparature;
        }

        public void setLowTemparature(String lowTemparature) {
            this.mLowTemparature = lowTemparature;
            if(lowTemparature != null && !lowTemparature.isEmpty()) this.mLowTemparature += "°F";
        }

        public String getWeatherString() {
            return mWeatherString;
        }

        public void setWeatherString(String weatherString) {
            this.mWeatherString = weatherString;
        }

        public String getWeatherIcon() {
            return mWeatherIcon;
        }

        public void setWeatherIcon(String weatherIcon) {
            this.mWeatherIcon = weatherIcon;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        public String getPrecipitationString() {
            return mPrecipitationString;
        }

        /**
         * The display string and the numeric value are kept separately. Setting one never updates
         * the other.
         */
        public void setPrecipitationString(String mPrecipitationString) {
            this.mPrecipitationString = mPrecipitationString;
        }

        public double getPrecipitation() {
            return mPrecipitation;
        }

        /**
         * Parses the text into the numeric field. On a NumberFormatException, such as "trace", the
         * stack trace is printed and the previous value stays, which is 0.0 if nothing was set
         * before. A null argument makes parseDouble throw NullPointerException, which this catch
         * does not cover.
         */
        public void setPrecipitation(String mPrecipitation) {
            try {
                this.mPrecipitation = Double.parseDouble(mPrecipitation);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        public String getWindSpeed() {
            return mWindSpeed;
        }

        public void setWindSpeed(String mWindSpeed) {
            this.mWindSpeed = mWindSpeed;
        }

        public String getWindDirection() {
            return mWindDirection;
        }

        public void setWindDirection(String mWindDirection) {
            this.mWindDirection = mWindDirection;
        }

        public String getMeanSeaLevelPressure() {
            return mMeanSeaLevelPressure;
        }

        /**
         * Adds the ˝ mark to non-empty text. The numeric mMeanSeaLevelPressureValue is independent
         * and must be set on its own through setMeanSeaLevelPressureValue.
         */
        public void setMeanSeaLevelPressure(String mMeanSeaLevelPressure) {
            this.mMeanSeaLevelPressure = mMeanSeaLevelPressure;
            if(mMeanSeaLevelPressure != null && !mMeanSeaLevelPressure.isEmpty()) this.mMeanSeaLevelPressure += "˝";
        }

        public double getMeanSeaLevelPressureValue() {
            return mMeanSeaLevelPressureValue;
        }

        public void setMeanSeaLevelPressureValue(double mMeanSeaLevelPressureValue) {
            this.mMeanSeaLevelPressureValue = mMeanSeaLevelPressureValue;
        }
    }

    /**
     * One hour of forecast data. Temperature, precipitation and pressure each have a numeric field
     * alongside a separately set string field, and nothing here keeps the two forms in sync.
     */
    public static class HourwiseForecast{
        private String mHourString;
        private String mHourAmPmValue;
        private long mTemperature;
        private String mTemparatureString;
        private String mMeanSeaLevelPressureString;
        private String mWindSpeed;
        private String mWindDirection;
        private String mWeatherIcon;
        private double mPrecipitation;
        private String mPrecipitationString;
        private double mMeanSeaLevelPressure;

        public String getHourString() {
            return mHourString;
        }

        public void setHourString(String mHourString) {
            this.mHourString = mHourString;
        }

        public long getTemperature() {
            return mTemperature;
        }

        /**
         * The long overload stores the value directly. The String overload below parses it
         * instead.
         */
        public void setTemperature(long mTemperature) {
            this.mTemperature = mTemperature;
        }

        /**
         * Long.parseLong accepts only whole numbers. Input such as "72.5" or "" throws
         * NumberFormatException, which prints a stack trace and leaves the previous value, 0 by
         * default. Null raises the same exception, so it is caught too.
         */
        public void setTemperature(String mTemperature) {
            try {
                this.mTemperature = Long.parseLong(mTemperature);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        public String getTemparatureString() {
            return mTemparatureString;
        }

        /**
         * Only the string form gets "°F". The long from setTemperature carries no unit, so "68"
         * here reads back as "68°F" while mTemperature is unaffected.
         */
        public void setTemparatureString(String mTemparatureString) {
            this.mTemparatureString = mTemparatureString;
            if(mTemparatureString != null && !mTemparatureString.isEmpty()) this.mTemparatureString += "°F";
        }

        public String getMeanSeaLevelPressureString() {
            return mMeanSeaLevelPressureString;
        }

        /**
         * Appends ˝ like the daily pressure setter. The numeric mMeanSeaLevelPressure is set only
         * through setMeanSeaLevelPressure(double).
         */
        public void setMeanSeaLevelPressureString(String mMeanSeaLevelPressureString) {
            this.mMeanSeaLevelPressureString = mMeanSeaLevelPressureString;
            if(mMeanSeaLevelPressureString != null && !mMeanSeaLevelPressureString.isEmpty()) this.mMeanSeaLevelPressureString += "˝";
        }

        public String getWindSpeed() {
            return mWindSpeed;
        }

        public void setWindSpeed(String mWindSpeed) {
            this.mWindSpeed = mWindSpeed;
        }

        public String getWindDirection() {
            return mWindDirection;
        }

        public void setWindDirection(String mWindDirection) {
            this.mWindDirection = mWindDirection;
        }

        public String getWeatherIcon() {
            return mWeatherIcon;
        }

        public void setWeatherIcon(String mWeatherIcon) {
            this.mWeatherIcon = mWeatherIcon;
        }

        public double getPrecipitation() {
            return mPrecipitation;
        }

        /**
         * Uses the same parse-or-keep rule as DaywiseForecast.setPrecipitation: a
         * NumberFormatException leaves the old value, and a null argument throws
         * NullPointerException, which is not caught here.
         */
        public void setPrecipitation(String mPrecipitation) {
            try {
                this.mPrecipitation = Double.parseDouble(mPrecipitation);
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        /**
         * Stores the value directly, with no parsing and no effect on mPrecipitationString.
         */
        public void setPrecipitation(double mPrecipitation) {
            this.mPrecipitation = mPrecipitation;
        }

        public String getPrecipitationString() {
            return mPrecipitationString;
        }

        public void setPrecipitationString(String mPrecipitationString) {
            this.mPrecipitationString = mPrecipitationString;
        }

        public double getMeanSeaLevelPressure() {
            return mMeanSeaLevelPressure;
        }

        public void setMeanSeaLevelPressure(double mMeanSeaLevelPressure) {
            this.mMeanSeaLevelPressure = mMeanSeaLevelPressure;
        }

        public String getHourAmPmValue() {
            return mHourAmPmValue;
        }

        /**
         * Stored as given, separately from mHourString. Callers that need both must set both.
         */
        public void setHourAmPmValue(String mHourAmPmValue) {
            this.mHourAmPmValue = mHourAmPmValue;
        }
    }
}

/*
 * Fetches an hourly weather forecast for a latitude and longitude and turns each hour into a
 * ScentZone holding date, time, wind speed and wind direction. start launches a task that builds
 * the forecast URL and swaps its scheme and host for the app's configured api_server. The task
 * reads the reply through HttpURLConnection and parses its "hourly_forecast" array. The parsed
 * list goes to the host activity's ScentZoneDetailsTaskCallbacks; on failure onScentZoneFailed is
 * called with no details. The host must implement that interface or onAttach throws, the reference
 * is cleared in onDetach, and the fragment is retained across configuration changes.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ScentZone;
import com.galterel.yudu.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScentZoneDetailsTaskFragment extends Fragment {

    private ScentZoneDetailsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof ScentZoneDetailsTaskCallbacks) {
            mTaskCallbacks = (ScentZoneDetailsTaskCallbacks) context;
        } else {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }



    private class ScentZoneTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * Created only inside parseResponse and read in onPostExecute on the main thread.
         */
        private ArrayList<ScentZone> mScentZoneList;
        private double mLatitude, mLongitude;

        ScentZoneTask(double latitude, double longitude) {
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // Coordinates are appended with Java's default double formatting, e.g. 51.5 and -0.12
            // give a path ending in q/51.5,-0.12.json.
            String url_str = "https://api.wunderground.com/api/YOUR_WEATHER_API_KEY/hourly/q/" + mLatitude + "," + mLongitude + ".json";

            // The request URL carries the API key, so only the location is logged
            AppUtils.longInfo("Weather location :" + mLatitude + "," + mLongitude);

            // Stays empty if the connection throws, so parseResponse fails on the empty text and
            // the failure callback fires.
            String responseText = "";

            try {
                // The regex matches the leading scheme and host and replaces them with the
                // api_server string resource, so only the path from url_str is kept.
                URL url = new URL(url_str.replaceFirst("^https?://[^/]+", AppContext.get().getString(R.string.api_server)));
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.addRequestProperty("Content-Type", "application/json");
                httpUrlConnection.addRequestProperty("Accept", "application/json");

                // Both timeouts are 15000 ms; a timeout throws into the catch below and leaves
                // responseText empty.
                httpUrlConnection.setReadTimeout(15000);
                httpUrlConnection.setConnectTimeout(15000);
                httpUrlConnection.setRequestMethod("GET");

                int responseCode = httpUrlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    InputStream responseStream = httpUrlConnection.getInputStream();

                    responseText = getStringFromInputStream(responseStream);

                } else {
                    // Non-200 bodies are read from the error stream and still go to parseResponse,
                    // which fails unless they hold an hourly_forecast array.
                    InputStream errorStream = httpUrlConnection.getErrorStream();
                    responseText = getStringFromInputStream(errorStream);

                }
                httpUrlConnection.disconnect();

            } catch (Exception e) {
                // Any failure here, whether a bad URL, an I/O error or a timeout, is only logged;
                // control goes on to the parse with whatever text was read.
                e.printStackTrace();
            }


            AppUtils.longInfo("Response : " + responseText);


            return parseResponse(responseText);
        }

        /**
         * Reads the whole stream as UTF-8 in chunks of 4096 chars until read returns -1, and
         * closes the reader even when reading throws.
         */
        private String getStringFromInputStream(InputStream is) throws IOException {

            int n = 0;
            char[] buffer = new char[1024 * 4];
            InputStreamReader reader = new InputStreamReader(is, "UTF8");
            try {
                StringWriter writer = new StringWriter();
                while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
                return writer.toString();
            } finally {
                reader.close();
            }
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mTaskCallbacks != null) {
                if (aBoolean) {
                    mTaskCallbacks.onScentZoneSuccess(mScentZoneList);
                } else {
                    mTaskCallbacks.onScentZoneFailed();
                }
            }
        }

        // Reads "hourly_forecast" entries: date and time from "FCTTIME", wind speed from "wspd", wind direction from "wdir"
        private boolean parseResponse(String response) {
            JSONArray weatherArray;
            JSONObject weatherObject, tempObject;

            try {
                JSONObject main_obj = new JSONObject(response);
                // A body that is not a JSON object, or that lacks hourly_forecast, fails the whole
                // task.
                weatherArray = main_obj.getJSONArray("hourly_forecast");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            if (weatherArray != null && weatherArray.length() > 0) {
                mScentZoneList = new ArrayList<>();
                for (int i = 0; i < weatherArray.length(); i++) {
                    JSONObject weather_obj = null;
                    try {
                        weather_obj = weatherArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An entry that is not an object is logged and left out of the list.
                    if (weather_obj != null) {
                        // Each valid entry yields one ScentZone even if some of its fields fail to
                        // parse; the three separate try blocks mean a missing wspd, for example,
                        // does not lose the date and time.
                        ScentZone mScentZoneObject = new ScentZone();
                        try {
                            weatherObject = weather_obj.getJSONObject("FCTTIME");

                            // Null date fields fall back to "00"; the date is joined as
                            // month-day-year with hyphens. A missing FCTTIME throws before any of
                            // this, so neither date nor time is set.
                            String mon_padded = weatherObject.isNull("mon_padded") ? "00" : weatherObject.getString("mon_padded");
                            String mday_padded = weatherObject.isNull("mday_padded") ? "00" : weatherObject.getString("mday_padded");
                            String year = weatherObject.isNull("year") ? "00" : weatherObject.getString("year");

                            String ScentZoneDateString = mon_padded + "-" +
                                    mday_padded + "-" +
                                    year;

                            mScentZoneObject.setScentZoneDate(ScentZoneDateString);


                            // Time is hour:minute, e.g. hour_padded 09 and min 00 give 09:00; a
                            // null field becomes 00.
                            String hour_padded = weatherObject.isNull("hour_padded") ? "00" : weatherObject.getString("hour_padded");
                            String min = weatherObject.isNull("min") ? "00" : weatherObject.getString("min");


                            String ScentZoneTimeString = hour_padded + ":" +
                                    min;

                            mScentZoneObject.setScentZoneTime(ScentZoneTimeString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            tempObject = weather_obj.getJSONObject("wspd");
                            // Only the "english" unit of wind speed is read, as a string; null
                            // becomes "0".
                            String english = tempObject.isNull("english") ? "0" : tempObject.getString("english");
                            mScentZoneObject.setWindSpeed(english);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            tempObject = weather_obj.getJSONObject("wdir");
                            // Direction text and degrees each default to an empty string when
                            // null.
                            String dir = tempObject.isNull("dir") ? "" : tempObject.getString("dir");
                            mScentZoneObject.setWindDirection(dir);
                            String degrees = tempObject.isNull("degrees") ? "" : tempObject.getString("degrees");
                            mScentZoneObject.setWindDegrees(degrees);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        mScentZoneList.add(mScentZoneObject);
                    }
                }
            }
            // Returns true whenever hourly_forecast was read, even if every entry was skipped.
            return true;
        }

    }

    public void start(double latitude, double longitude) {
        ScentZoneTask scentZoneTask = new ScentZoneTask(latitude, longitude);
        scentZoneTask.execute();
    }


    public interface ScentZoneDetailsTaskCallbacks{
        void onScentZoneSuccess(ArrayList<ScentZone> scentZoneList);
        void onScentZoneFailed();
    }
}

/*
 * Fetches a solunar forecast on a background thread and reports it as a map from each day's date
 * string to its Solunar. start builds the query string, and the task sends a GET with it. The task
 * parses the top-level "data" array into the map, and onPostExecute hands the map or the failed
 * WebResponse to the host. The host must implement the callback, checked at attach; the fragment
 * is retained, and the host reference is cleared on detach so late results are dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that fetches the solunar forecast for the days from a date on and
 * reports it keyed by day ("yyyy-MM-dd"), the key of the weather forecast.
 */
public class GetSolunarForecastTaskFragment extends Fragment {

    private GetSolunarForecastTaskCallback mTaskCallbacks;

    public interface GetSolunarForecastTaskCallback {
        void onGetSolunarForecastSuccess(HashMap<String, Solunar> data);
        void onGetSolunarForecastFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback is rejected as soon as it attaches.
        if (!(context instanceof GetSolunarForecastTaskCallback)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetSolunarForecastTaskCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the running task survives the activity being recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onPostExecute delivers nothing while no activity is attached.
        mTaskCallbacks = null;
    }

    /**
     * date is "yyyy-MM-dd" and timeZone the UTC offset in hours, e.g. "+05.50"; timeZone is
     * URL-encoded and the others are sent as they are.
     */
    public void start(String date, String timeZone, String latitude, String longitude) {
        // Only timeZone is encoded: "+05.50" becomes "%2B05.50", so the plus is not read as a
        // space. The date, latitude and longitude must already be URL-safe.
        new SolunarForecastTask("date=" + date + "&time_zone=" + Uri.encode(timeZone)
                + "&latitude=" + latitude + "&longitude=" + longitude).execute();
    }

    private class SolunarForecastTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private String mQuery;
        private HashMap<String, Solunar> mSolunarMap;

        SolunarForecastTask(String query) {
            mQuery = query;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            WebService ws = new WebService("https://api.trail-app.example/mobileapi/v1/activity/solunar-forecast?" + mQuery, "GET");
            mWebResponse = ws.sendHttpRequest(null);
            // The body is parsed only after a successful response; otherwise the WebResponse is
            // reported unchanged.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    // result is true only after parseResponse ran, so the map is non-null here.
                    mTaskCallbacks.onGetSolunarForecastSuccess(mSolunarMap);
                } else {
                    mTaskCallbacks.onGetSolunarForecastFailed(mWebResponse);
                }
            }
        }

        /**
         * "data" must be an array of days; a day without a date is left out.
         */
        private boolean parseResponse(String response) {
            JSONArray dataArray;
            try {
                // Anything other than an object with a "data" array throws here; the response is
                // then marked as an error carrying the invalid-response text.
                dataArray = new JSONObject(response).getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mSolunarMap = new HashMap<>();
            for (int i = 0; i < dataArray.length(); i++) {
                // Entries that are not objects come back null and are skipped.
                JSONObject dayObj = dataArray.optJSONObject(i);
                if (dayObj != null) {
                    Solunar solunar = new Solunar();
                    solunar.parseSolunarData(dayObj);
                    if (!solunar.getDate().isEmpty()) {
                        // The date is the key, so two days with the same date keep only the later
                        // entry.
                        mSolunarMap.put(solunar.getDate(), solunar);
                    }
                }
            }
            return true;
        }
    }
}

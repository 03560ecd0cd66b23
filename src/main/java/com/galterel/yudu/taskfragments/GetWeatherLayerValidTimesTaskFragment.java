/*
 * Fetches the list of valid-time strings for one named weather map layer on a background thread
 * and reports it to the host activity. start creates a task that sends a GET for the layer. The
 * task reads "data.valid_times" into a list, and onPostExecute delivers the list or, on failure,
 * only the response's message string. The host must implement the callback. The fragment is
 * retained, and its host reference is cleared on detach, so results arriving while detached are
 * dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that fetches the times at which a weather map layer has frames
 * ("yyyy-MM-dd'T'HH:mm:ss", UTC, oldest first). The map fragment adds it, and its activity takes
 * the result.
 */
public class GetWeatherLayerValidTimesTaskFragment extends Fragment {

    private GetWeatherLayerValidTimesTaskCallback mTaskCallbacks;

    public interface GetWeatherLayerValidTimesTaskCallback {
        void onGetWeatherLayerValidTimesSuccess(ArrayList<String> validTimes);
        /**
         * The failure callback receives only a message, not the WebResponse, so the host cannot
         * inspect the response code.
         */
        void onGetWeatherAccountSettingsFailed(String errorMessage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting a host without the callback at attach time avoids a cast failure later.
        if (!(context instanceof GetWeatherLayerValidTimesTaskCallback)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetWeatherLayerValidTimesTaskCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps the task's result deliverable after the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * layer is a Constants.MapLayer name, e.g. "radar".
     */
    public void start(String layer) {
        // The layer name is placed into the URL path without encoding, so it must already be
        // path-safe.
        new ValidTimesTask(layer).execute();
    }

    private class ValidTimesTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private String mLayer;
        private ArrayList<String> mValidTimes;

        ValidTimesTask(String layer) {
            mLayer = layer;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://api.trail-app.example/mobileapi/v1/weather/layers/" + mLayer + "/valid-times";
            mWebResponse = (new WebService(url, "GET")).sendHttpRequest(null);
            // The body is parsed only on a successful response.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onGetWeatherLayerValidTimesSuccess(mValidTimes);
                } else {
                    // After a parse failure this message is the invalid-response string set in
                    // parseResponse.
                    mTaskCallbacks.onGetWeatherAccountSettingsFailed(mWebResponse.getMessage());
                }
            }
        }

        private boolean parseResponse(String response) {
            JSONArray timesArr;
            try {
                // Requires a "data" object with a "valid_times" array; anything else marks the
                // response as an error.
                timesArr = new JSONObject(response).getJSONObject("data").getJSONArray("valid_times");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mValidTimes = new ArrayList<>();
            for (int i = 0; i < timesArr.length(); i++) {
                // Null entries are skipped. optString turns a non-string entry into its text, so a
                // number 5 becomes "5". The server's order is kept.
                if (!timesArr.isNull(i)) {
                    mValidTimes.add(timesArr.optString(i));
                }
            }
            return true;
        }
    }
}

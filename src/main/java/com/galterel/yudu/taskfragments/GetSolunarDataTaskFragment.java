/*
 * Requests a solunar forecast from the web API on a background AsyncTask and returns a list of
 * Solunar entries to the hosting Activity. The fragment is retained across configuration changes,
 * and onAttach and onDetach keep the callback bound to the current Activity. start passes the
 * caller-built query string to the task, and doInBackground appends it to the endpoint and parses
 * a success response. onPostExecute then reports on the UI thread, with the list on success or
 * with the WebResponse on failure.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSolunarDataTaskFragment extends Fragment
{
    /**
     * Null while detached; a task that completes then delivers no callback.
     */
    private SolunarDataTaskCallbacks mTaskCallbacks;

    public interface SolunarDataTaskCallbacks
    {
        void onSolunarDataSuccess(ArrayList<Solunar> solunarList);

        void onSolunarDataFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (!(context instanceof GetSolunarDataTaskFragment.SolunarDataTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report the task's
        // current progress and results. The Android framework will pass us a
        // reference to the newly created Activity after each configuration
        // change.
        mTaskCallbacks = (GetSolunarDataTaskFragment.SolunarDataTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Set the callback interface to null to prevent memory leaks.
        mTaskCallbacks = null;
    }

    /**
     * The data string, a finished query starting with '?', is appended as-is.
     */
    public void start(String data)
    {
        new GetSolunarDataTaskFragment.SolunarTask(data).execute(new JSONObject[]{});
    }

    private class SolunarTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private ArrayList<Solunar> mSolunarArrayList;
        /**
         * Appended to the URL without any encoding, so the caller is responsible for escaping
         * query values.
         */
        private String mData;

        SolunarTask(String data)
        {
            mData = data;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            WebService webService = new WebService("https://api.trail-app.example/mobileapi/v1/activity/solunar-forecast" + mData, "GET");
            mWebResponse = webService.sendHttpRequest(null);

            // The && short-circuits, so a non-success response skips parsing and is passed as-is
            // to onSolunarDataFailed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        // This is in the UI thread, so we can mess with the UI
        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onSolunarDataSuccess(mSolunarArrayList);
                } else {
                    mTaskCallbacks.onSolunarDataFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String response)
        {
            JSONObject responseObject = null;
            JSONArray dataArray = null;


            // The top-level data must be an array; getJSONArray throws if it is missing or of
            // another type, and the catch marks the response as an invalid-response error.
            try {
                responseObject = new JSONObject(response);
                dataArray = responseObject.getJSONArray("data");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            if (dataArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            // Created only after the array is found, so a success always carries a non-null list,
            // empty when data is an empty array.
            mSolunarArrayList = new ArrayList<>();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj;
                try {
                    dataObj = dataArray.getJSONObject(i);

                    // A fresh Solunar per element, added only after parseSolunarData returns, so
                    // an element whose parse throws is left out of the list.
                    Solunar solunarObj = new Solunar();
                    solunarObj.parseSolunarData(dataObj);
                    mSolunarArrayList.add(solunarObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reports success even if every element was skipped; the caller then receives an empty
            // list.
            return true;
        }
    }
}

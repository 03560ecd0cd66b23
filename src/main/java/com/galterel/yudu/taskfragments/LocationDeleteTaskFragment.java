/*
 * Sends a DELETE for one saved location ID on a background thread and reports the outcome to the
 * host activity. Success depends only on the response code, and the reply body is not parsed. On
 * success the host gets the server's message; on failure it gets the whole WebResponse. The host
 * must implement the callbacks, and the fragment is retained with the host reference cleared on
 * detach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

/**
 * Deletes a saved location and passes the server's message to the host.
 */
public class LocationDeleteTaskFragment extends Fragment {

    public interface LocationDeleteTaskCallbacks {
        void onDeleteLocationSuccess(String successMessage);
        void onDeleteLocationFailed(WebResponse response);
    }

    private LocationDeleteTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callbacks interface fails on attach.
        if (!(context instanceof LocationDeleteTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (LocationDeleteTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no host attached, a finished delete is not reported.
        mTaskCallbacks = null;
    }

    public void start(long locationId) {
        new DeleteLocationTask(locationId).execute();
    }

    private class DeleteLocationTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mLocationId;
        private WebResponse mWebResponse;

        DeleteLocationTask(long locationId) {
            mLocationId = locationId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The ID goes straight into the URL path, and no request body is sent.
            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/location/" + mLocationId, "DELETE");
            mWebResponse = service.sendHttpRequest(null);
            // Only the response code decides success; nothing is read from the body.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    // The success text is whatever message the WebResponse carries.
                    mTaskCallbacks.onDeleteLocationSuccess(mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onDeleteLocationFailed(mWebResponse);
                }
            }
        }
    }
}

/*
 * Updates a saved location on a background thread by posting its fields, plus an optional image,
 * to the location's URL. On success the task parses the reply's "data" and stores it, marked as
 * saved, as AppContext's activity location. It does this on the background thread before
 * onPostExecute runs, so the host's success callback already sees the new location. The host gets
 * the server's message on success or the WebResponse on failure. The host must implement the
 * callbacks; the fragment is retained and drops results while detached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates a saved location, with a new image when one is given. On success the server's copy
 * becomes the app-wide activity location, as for a new one.
 */
public class LocationEditTaskFragment extends Fragment {

    public interface LocationEditTaskCallbacks {
        void onEditLocationSuccess(String successMessage);
        void onEditLocationFailed(WebResponse response);
    }

    private LocationEditTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked on attach so a host that cannot receive results is caught early.
        if (!(context instanceof LocationEditTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (LocationEditTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets the upload finish and report after the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * params holds the same form fields as adding a location; a null imagePath keeps the image.
     */
    public void start(ActivityLocation activityLocation, HashMap<String, Object> params, String imagePath) {
        // activityLocation must be non-null; only its ID is read, and the object itself is not
        // changed.
        new EditLocationTask(activityLocation.getID(), params, imagePath).execute();
    }

    private class EditLocationTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mLocationId;
        private HashMap<String, Object> mParams;
        private String mImagePath;
        private WebResponse mWebResponse;

        EditLocationTask(long locationId, HashMap<String, Object> params, String imagePath) {
            mLocationId = locationId;
            mParams = params;
            mImagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/location/" + mLocationId, "POST");
            // The request goes through locationWithImageUploade with the form params and image
            // path, not through sendHttpRequest.
            mWebResponse = service.locationWithImageUploade(mParams, mImagePath);
            // The reply is parsed, and the app-wide location replaced, only on a successful
            // response.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        /**
         * A missing "data" object still counts as success; nothing is stored then.
         */
        private boolean parseResponse(String responseData) {
            try {
                JSONObject dataObject = new JSONObject(responseData).optJSONObject("data");
                if (dataObject != null) {
                    ActivityLocation location = ActivityLocation.parseLocationObject(dataObject);
                    // The server's copy is flagged as saved before it replaces the app-wide
                    // location.
                    location.setSavedLocation(true);
                    AppContext.get().setActivityLocation(location);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    // The success text comes from the WebResponse message, not from the parsed
                    // location.
                    mTaskCallbacks.onEditLocationSuccess(mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onEditLocationFailed(mWebResponse);
                }
            }
        }
    }
}

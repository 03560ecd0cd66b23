/*
 * Creates a location on the server by uploading parameters together with an image on a background
 * thread, then reports success or failure to the hosting activity. On a success code, the task
 * parses the created location from the response, marks it saved and stores it as the app-wide
 * current location through AppContext. If parsing fails, the response is rewritten into an error
 * with a generic invalid-response message before the failure callback receives it. The retained
 * fragment rebinds its callback on attach and clears it on detach.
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

public class AddLocationTaskFragment extends Fragment {

    public interface AddLocationTaskCallbacks{

        void onAddLocationSuccess(String successMessage);

        void onAddLocationFailed(WebResponse response);
    }

    private AddLocationTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof AddLocationTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mTaskCallbacks = (AddLocationTaskCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mTaskCallbacks = null;
    }

    /**
     * imagePath is passed straight to the upload call. activityLocation is held by the task but is
     * replaced when the response carries a created location.
     */
    public void start(HashMap<String, Object> params, String imagePath, ActivityLocation activityLocation){

        AddLocationTask task = new AddLocationTask(params, imagePath, activityLocation);
        task.execute();
    }

    private class AddLocationTask extends AsyncTask<JSONObject, Void, Boolean>{

        private HashMap<String, Object> mParams;
        private ActivityLocation mActivityLocation;
        private WebResponse mWebResponse;
        private String mImagePath;


        AddLocationTask(HashMap<String, Object> params, String imagePath, ActivityLocation activityLocation){

            this.mParams = params;
            this.mImagePath = imagePath;
            this.mActivityLocation = activityLocation;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/location", "POST");

            mWebResponse = service.locationWithImageUploade(mParams, mImagePath);

            // Short-circuit evaluation means the response is parsed only when the code is success,
            // so a failed request never touches the location or app state.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseCreatedLocationResponse(mWebResponse.getResponse());
        }

        private boolean parseCreatedLocationResponse(String responseData){

            try {

                JSONObject rootObject = new JSONObject(responseData);

                // optJSONObject yields null for a missing or non-object data field. That case
                // still counts as success but leaves the stored location unchanged.
                JSONObject dataObject = rootObject.optJSONObject("data");

                if(dataObject != null){

                    mActivityLocation = ActivityLocation.parseLocationObject(dataObject);
                    mActivityLocation.setSavedLocation(true);

                    // The callback receives only the server message, so AppContext is where the
                    // created location is published.
                    AppContext.get().setActivityLocation(mActivityLocation);
                }

                return true;

            } catch (JSONException e) {
                e.printStackTrace();

                // Downgrading the code to error and replacing the message makes the failure
                // callback report an invalid response instead of the server's success message.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mTaskCallbacks != null){

                if(result){

                    mTaskCallbacks.onAddLocationSuccess(mWebResponse.getMessage());
                }else{

                    mTaskCallbacks.onAddLocationFailed(mWebResponse);
                }
            }
        }

    }
}

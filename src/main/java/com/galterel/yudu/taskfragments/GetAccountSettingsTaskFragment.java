/*
 * Loads a profile's settings from the server and writes them into the Profile object the caller
 * passed in, reporting only success or failure to the host. start hands that Profile to a new
 * task. doInBackground GETs the settings endpoint for the profile's timeline id, and after a
 * success code parseResponse fills the same Profile through parseFromJSONObject. The success
 * callback carries no data, so the host reads the results from the Profile it supplied. The
 * callback target is set in onAttach and cleared in onDetach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountSettingsTaskFragment extends Fragment {

    private GetAccountSettingsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof GetAccountSettingsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (GetAccountSettingsTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mTaskCallbacks = null;
    }

    public void start(Profile profile){
        GetAccountSettingsTask mTask = new GetAccountSettingsTask(profile);
        mTask.execute();
    }

    public interface GetAccountSettingsTaskCallbacks {
        void onGetAccountSettingsSuccess();
        void onGetAccountSettingsFailed(WebResponse webResponse);
    }

    private class GetAccountSettingsTask extends AsyncTask<JSONObject, Void, Boolean>{

        /**
         * The caller's own instance, written on the background thread inside parseResponse. Its
         * fields are complete only once the success callback has run.
         */
        private Profile mProfile;
        private WebResponse mWebResponse;

        public GetAccountSettingsTask(Profile mProfile){
            this.mProfile = mProfile;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The profile's timeline id is the last path segment of the request.
            String reqUrl = "https://social-api.example/mobileapi/v1/settings/profile/" + mProfile.getTimeLineID();

            WebService request = new WebService(reqUrl, "GET");
            mWebResponse = request.sendHttpRequest(null);
            // The body is parsed only after a success response code; otherwise the WebResponse
            // reaches the failure callback unchanged.
            return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (mTaskCallbacks != null){
                if (aBoolean){
                    // No data is passed; the loaded settings are already in the Profile given to
                    // start.
                    mTaskCallbacks.onGetAccountSettingsSuccess();
                }
                else {
                    mTaskCallbacks.onGetAccountSettingsFailed(mWebResponse);
                }
            }
        }

        /**
         * Three failure points exist: non-JSON body, missing data object, and an exception from
         * the profile's own parsing. Each sets the error code and the invalid-response message
         * before returning false.
         */
        private boolean parseResponse(String response){

            JSONObject dataObj;
            try {
                JSONObject jResponse = new JSONObject(response);
                dataObj = jResponse.getJSONObject("data");
            }
            catch (JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (dataObj == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            try {
                // Delegates field-by-field reading to Profile. A JSONException from there becomes
                // the same invalid-response failure.
                mProfile.parseFromJSONObject(dataObj);
            }catch (JSONException e){
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
}

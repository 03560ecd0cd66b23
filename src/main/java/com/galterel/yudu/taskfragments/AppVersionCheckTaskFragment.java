/*
 * Asks the server whether this Android build is the latest and whether it meets the minimum
 * supported version, and passes both flags to the hosting activity. A background task sends a GET
 * request and, on a success code, reads the two flags from the data object. onPostExecute then
 * calls the success callback with the flags, or the failure callback when either the request or
 * the parsing failed. The retained fragment rebinds its callback on attach and clears it on
 * detach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class AppVersionCheckTaskFragment extends Fragment
{

    public interface GetLatestAppVersionTaskCallbacks{

        void onGetAppVersionSuccess(boolean hasLatestApp, boolean hasMinimumAppVersion);

        void onGetAppVersionFailed();
    }

    private GetLatestAppVersionTaskCallbacks mTaskCallbacks;

    // Application context kept across detach so the background task can still read resources.
    private volatile Context mAppContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof GetLatestAppVersionTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mTaskCallbacks = (GetLatestAppVersionTaskCallbacks)context;
        // The application context rather than the activity is stored, so holding it across
        // recreation does not keep a destroyed activity alive.
        this.mAppContext = context.getApplicationContext();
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

    public void start(){

        GetAppVersionTask task = new GetAppVersionTask();
        task.execute();
    }

    private class GetAppVersionTask extends AsyncTask<String, Void, Boolean>{

        private WebResponse mWebResponse;
        private boolean mHasLatestApp;
        private boolean mHasMinimumApp;

        @Override
        protected Boolean doInBackground(String... strings) {

            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/check-for-updates/android", "GET");

            mWebResponse = service.sendHttpRequest(null);


            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mTaskCallbacks != null){

                if(result){

                    mTaskCallbacks.onGetAppVersionSuccess(mHasLatestApp, mHasMinimumApp);

                }else{

                    mTaskCallbacks.onGetAppVersionFailed();
                }
            }
        }

        private boolean parseResponse(String responseData){

            try {

                JSONObject jsonObject = new JSONObject(responseData);

                // getJSONObject throws when data is absent or not an object, and the catch below
                // turns that into a false result.
                JSONObject dataObject = jsonObject.getJSONObject("data");

                if(dataObject != null){

                    // isNull is true both for a missing key and for an explicit null, and either
                    // case defaults the flag to true. A reply without the flags therefore treats
                    // the app as current and above the minimum.
                    mHasLatestApp = dataObject.isNull("is_latest_app") ? true: dataObject.optBoolean("is_latest_app");

                    mHasMinimumApp = dataObject.isNull("has_minimum_app_version")? true: dataObject.optBoolean("has_minimum_app_version");

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any parsing failure, not just JSONException, marks the response as an error with
                // the invalid-response message before false is returned. The failure callback
                // itself receives no details.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(mAppContext.getString(R.string.api_invalid_response));

            }

            return false;
        }
    }
}

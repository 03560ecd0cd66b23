/*
 * Sends an account settings update as a POST request on a background thread and reports the
 * outcome to the hosting activity. start wraps the given JSON body in a one-shot task. The task's
 * doInBackground posts the body, and its onPostExecute, on the main thread, calls the success or
 * failure callback. The fragment is retained across configuration changes, so a task in flight
 * outlives activity recreation. onAttach binds the new activity as the callback and onDetach
 * clears it, so a result arriving while no activity is attached is dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class AccountSettingUpdateTaskFragment extends Fragment {

    public interface AccountSettingUpdateTaskCallback{

        void onUpdateAccountSuccess();

        void onUpdateAccountFailure(WebResponse response);

    }

    private AccountSettingUpdateTaskCallback mAccountSettingUpdateTaskCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the callback interface; any other context fails fast with
        // IllegalStateException at attach time.
        if(!(context instanceof AccountSettingUpdateTaskCallback)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mAccountSettingUpdateTaskCallback = (AccountSettingUpdateTaskCallback)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mAccountSettingUpdateTaskCallback = null;
    }

    /**
     * Each call starts a new task, and earlier tasks are neither tracked nor cancelled.
     */
    public void start(JSONObject jsonObject){
        UpdateAccountSettingTask task = new UpdateAccountSettingTask(jsonObject);
        task.execute();
    }

    private class UpdateAccountSettingTask extends AsyncTask<JSONObject, Void, Boolean> {

        private JSONObject mObject;
        private WebResponse mWebResponse;

        /**
         * The body is kept from the constructor, so execute is called with no arguments and the
         * varargs of doInBackground go unused.
         */
        UpdateAccountSettingTask(JSONObject object){

            this.mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/settings/profile", "POST");

            mWebResponse = service.sendHttpRequest(mObject);


            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(result){

                if(mAccountSettingUpdateTaskCallback != null){
                    mAccountSettingUpdateTaskCallback.onUpdateAccountSuccess();
                }

            }else{

                if(mAccountSettingUpdateTaskCallback != null){

                    mAccountSettingUpdateTaskCallback.onUpdateAccountFailure(mWebResponse);
                }

            }
        }

    }

}

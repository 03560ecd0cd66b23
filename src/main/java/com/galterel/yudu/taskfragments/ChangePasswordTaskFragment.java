/*
 * Posts a password change request on a background thread and reports to the hosting activity: the
 * server's message on success, or the whole response on failure. Unlike the tasks that carry their
 * input as fields, this one receives its JSON body through execute and reads it as the first
 * varargs element. The fragment is retained across configuration changes, with its callback bound
 * on attach and cleared on detach, so results arriving while detached are dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class ChangePasswordTaskFragment extends Fragment {

    public interface ChangePasswordTaskCallbacks{

        void onChangePasswordSuccess(String successMessage);

        void onChangePasswordFailed(WebResponse response);
    }

    private ChangePasswordTaskCallbacks mChangePasswordTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof ChangePasswordTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mChangePasswordTaskCallbacks = (ChangePasswordTaskCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mChangePasswordTaskCallbacks = null;
    }

    public void start(JSONObject jsonObject){

        ChangePasswordTask task = new ChangePasswordTask();
        task.execute(jsonObject);
    }

    private class ChangePasswordTask extends AsyncTask<JSONObject, Void, Boolean>{

        private WebResponse mWebResponse;

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            WebService service = new WebService("https://api.trail-social.example/mobileapi/v1/reset-password", "POST");

            // params[0] is the object handed to execute in start; calling execute with no
            // arguments would fail here with ArrayIndexOutOfBoundsException.
            mWebResponse = service.sendHttpRequest(params[0]);


            // No body parsing happens: the response code alone decides the outcome.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mChangePasswordTaskCallbacks != null){

                if(result){

                    mChangePasswordTaskCallbacks.onChangePasswordSuccess(mWebResponse.getMessage());

                }else{

                    mChangePasswordTaskCallbacks.onChangePasswordFailed(mWebResponse);
                }
            }
        }
    }
}

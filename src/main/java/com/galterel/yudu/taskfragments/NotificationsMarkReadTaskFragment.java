/*
 * Sends a body-less POST to the notifications endpoint on a background thread and reports the
 * result to the host, which must implement NotificationsMarkReadTaskCallbacks. NotifTask stores
 * the WebResponse in doInBackground, and onPostExecute reads it on the main thread. It gives the
 * success callback only the response message and the failure callback the whole response.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class NotificationsMarkReadTaskFragment extends Fragment {

    private NotificationsMarkReadTaskCallbacks mTaskCallbacks;

    public interface NotificationsMarkReadTaskCallbacks {
        void onNotificationMarkSuccess(String message);
        void onNotificationMarkFailed(WebResponse webResponse);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof NotificationsMarkReadTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (NotificationsMarkReadTaskCallbacks) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the callback reference so we don't accidentally call it (it was Activity-specific anyway!).
        mTaskCallbacks = null;
    }


    private class NotifTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            String url = "https://app-backend.example/mobileapi/v1/notifications";

            WebService webService = new WebService(url,"POST");
            JSONObject jsonObject = null;
            // No body is sent, so the request carries nothing beyond the URL and the POST method.
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // Success is decided by the response code alone; the body is never parsed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // When the fragment is detached at delivery time, the outcome is dropped.
            if(mTaskCallbacks !=null){
                if(success){
                    // Only the message string reaches the host on success, not the full
                    // WebResponse.
                    mTaskCallbacks.onNotificationMarkSuccess(mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onNotificationMarkFailed(mWebResponse);
                }
            }
        }

    }

    public void start(){
        // execute() queues this on AsyncTask's serial executor behind other tasks started with
        // execute().
        new NotifTask().execute();
    }

}

/*
 * Sends a logout request to the server on a background thread and reports the outcome to the
 * hosting activity through LogoutTaskCallbacks. The activity must implement that interface, which
 * onAttach checks. The fragment holds the activity reference only while attached and is retained
 * across re-creation, so a task started by start() reports to whichever activity is attached when
 * it finishes; if none is attached then, the result is dropped.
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
 * Retained headless fragment that ends the session on the server. The host clears the local
 * session on success.
 */
public class LogoutTaskFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; null while no activity is attached.
     */
    private LogoutTaskCallbacks mTaskCallbacks;

    public interface LogoutTaskCallbacks {
        void onLogoutSuccess();
        void onLogoutFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof LogoutTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (LogoutTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and so the running task's outer reference, across
        // activity re-creation, while onAttach binds the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    public void start() {
        new LogoutTask().execute();
    }

    private class LogoutTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            WebService ws = new WebService("https://social-api.example/mobileapi/v1/logout", "POST");
            mWebResponse = ws.sendHttpRequest(null);
            // Any response code other than success counts as failure; the response is kept so
            // onLogoutFailed can receive it.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips the report when completion falls between a detach and the next attach.
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onLogoutSuccess();
                } else {
                    mTaskCallbacks.onLogoutFailed(mWebResponse);
                }
            }
        }
    }
}

/*
 * Sends a forgot-password request: the caller builds the JSON body, and start posts it unchanged
 * to the forgot-password endpoint from an AsyncTask. On a success code the host's
 * ResetPasswordTaskCallbacks receives the server's message; otherwise it receives the whole
 * WebResponse. The host must implement that interface or onAttach throws. The reference is cleared
 * in onDetach, so results that arrive while detached are dropped, and setRetainInstance keeps the
 * fragment and its running task across configuration changes.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class ResetPasswordTaskFragment extends Fragment {

    private ResetPasswordTaskCallbacks mResetPasswordTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof ResetPasswordTaskCallbacks) {
            mResetPasswordTaskCallbacks = (ResetPasswordTaskCallbacks) context;
        } else {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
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
        mResetPasswordTaskCallbacks = null;
    }

    private class ResetPasswordPostTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * Request body supplied by the caller; this class neither builds nor checks its fields.
         */
        private JSONObject mObject;
        private WebResponse mWebResponse;

        ResetPasswordPostTask(JSONObject object) {
            this.mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://social-app.example/mobileapi/v1/forgot-password";
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mObject);

            // Success depends only on the response code; the body is not parsed, and only its
            // message is forwarded.
            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The null check is repeated in each branch, so neither callback fires after onDetach.
            if (aBoolean) {
                if (mResetPasswordTaskCallbacks != null) {
                    mResetPasswordTaskCallbacks.onResetPasswordSuccess(mWebResponse.getMessage());
                }
            } else {
                if (mResetPasswordTaskCallbacks != null) {
                    mResetPasswordTaskCallbacks.onResetPasswordFailed(mWebResponse);
                }
            }
        }
    }

    public void start(JSONObject object) {
        ResetPasswordPostTask resetPasswordPostTask = new ResetPasswordPostTask(object);
        resetPasswordPostTask.execute();
    }

    public interface ResetPasswordTaskCallbacks{
        void onResetPasswordSuccess(String successMessage);
        void onResetPasswordFailed(WebResponse response);
    }
}

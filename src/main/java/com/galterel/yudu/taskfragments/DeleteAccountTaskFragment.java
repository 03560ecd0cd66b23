/*
 * Deletes a user's account through a GET request to a per-user delete endpoint, run on a
 * background thread, and reports the outcome to the host activity. The host must implement
 * DeleteAccountTaskCallbacks: onAttach stores it and onDetach clears it, so a result that arrives
 * while no activity is attached is dropped. Each start call creates a new task. onPostExecute runs
 * on the main thread and picks the success or failure callback from the boolean that
 * doInBackground returned.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class DeleteAccountTaskFragment extends Fragment {

    /**
     * Set in onAttach and null between onDetach and the next attach. onPostExecute checks it
     * before every callback for this reason.
     */
    public DeleteAccountTaskCallbacks mTaskCallbacks;

    private class DeleteAccountTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private long mUserId;

        DeleteAccountTask(long userId){
            mUserId = userId;
        }

        @Override
        public Boolean doInBackground(JSONObject... params) {

            // The user id is added as a path segment just before the trailing delete segment.
            String reqUrl = "https://social-api.example/mobileapi/v1/users/" + mUserId + "/delete";

            WebService request = new WebService(reqUrl, "GET");
            mWebResponse = request.sendHttpRequest(null);
            // Success depends only on the response code; the response body is never read.
            return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success));
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null){
                if (result){
                    mTaskCallbacks.onDeleteSuccess();
                }
                else {
                    // The WebResponse kept by doInBackground is passed on so the host can read its
                    // code and message.
                    mTaskCallbacks.onDeleteFailed(mWebResponse);
                }
            }
        }
    }

    public interface DeleteAccountTaskCallbacks {
        void onDeleteSuccess();
        void onDeleteFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A host that does not implement the callbacks fails at attach time rather than later,
        // when a result is delivered.
        if (!(context instanceof DeleteAccountTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (DeleteAccountTaskCallbacks) context;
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

    public void start(long userId){
        DeleteAccountTask mTask = new DeleteAccountTask(userId);
        mTask.execute();
    }
}

/*
 * Revokes a pending group invitation for a user by POSTing the user and group ids to the web API,
 * then reports the outcome, tagged with that user id, to the host activity. Only one request is
 * tracked at a time: start cancels the previous task through a weak reference before launching a
 * new one, and a cancelled task delivers no callback. The fragment is retained across
 * configuration changes, with the host bound in onAttach and cleared in onDetach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUnInviteTaskFragment extends Fragment {

    // The activity that creates an instance of this fragment must
    // implement this interface in order to receive event callbacks.
    public interface GroupUnInviteTaskCallbacks {
        void onUnInviteFriendGroupSuccess(long userID);
        void onUnInviteFriendGroupFailed(WebResponse response, long userID);
    }

    // Use this instance of the interface to deliver action events
    public GroupUnInviteTaskCallbacks mTaskCallbacks;
    /**
     * Weak, so this reference doesn't keep a finished task alive; once the task is collected,
     * cleanupTasks has nothing left to cancel.
     */
    private WeakReference<InviteFriendToGroupTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof GroupUnInviteTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Instantiate the TaskCallbacks so we can send events to the host
        mTaskCallbacks = (GroupUnInviteTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    // ===== Call to launch the InviteFriendToGroup task
    public void start(long id, long groupId) {
        // Cancels the earlier request if it is still reachable, so only the newest request reports
        // back to the host.
        cleanupTasks();
        JSONObject postParams = new JSONObject();

        try {
            postParams.put("user_id", id);
            postParams.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The user id is kept apart from the POST body so both callbacks can tell the host which
        // user the result belongs to.
        InviteFriendToGroupTask task = new InviteFriendToGroupTask(postParams, id);
        mTaskReference = new WeakReference<>(task);
        task.execute();
    }

    private class InviteFriendToGroupTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private JSONObject mParams;
        private long mUserID;

        InviteFriendToGroupTask(JSONObject params, long userID) {
            mParams = params;
            mUserID = userID;
        }

        @Override
        public Boolean doInBackground(JSONObject... params) {
            // A task cancelled before it begins running skips the network call.
            if (isCancelled()) return false;

            // build the URL string
            String url = "https://api.example/mobileapi/v1/group-revoke-invitation";

            mWebResponse = (new WebService(url, "POST")).sendHttpRequest(mParams);

            // Only the response code decides the outcome; the response body isn't parsed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);

        }

        @Override
        public void onPostExecute(Boolean responseData) {
            super.onPostExecute(responseData);
            // Drops the result of a request that a later start call replaced.
            if (isCancelled()) return;
            if (mTaskCallbacks != null) {
                if (responseData) {
                    mTaskCallbacks.onUnInviteFriendGroupSuccess(mUserID);
                }
                else {
                    mTaskCallbacks.onUnInviteFriendGroupFailed(mWebResponse, mUserID);
                }
            }
        }

    }

    private void cleanupTasks() {
        if (mTaskReference != null && mTaskReference.get() != null) {
            // cancel(true) may also interrupt the worker thread while the request is in flight;
            // the reference is then dropped.
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }
}

/*
 * Removes a friendship for one user on a background thread and reports the result to the attached
 * activity. Each start call creates its own UnFriendTask, which is neither tracked nor cancelled.
 * The user and the fragment tag ride along and come back in both callbacks, so the activity can
 * match a result to its request. The fragment is retained across configuration changes while
 * onAttach and onDetach swap the callback target.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class UnFriendTaskFragment extends Fragment {

    public interface UnFriendTaskCallbacks {
        void onUnFriendSuccess(String message, String sourceFragmentTag, User user);
        void onUnFriendFailure(WebResponse error, String sourceFragmentTag, User user);
    }

    //Callbacks
    private UnFriendTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof UnFriendTaskCallbacks)) {
            // Fails the attach unless the activity implements UnFriendTaskCallbacks.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (UnFriendTaskCallbacks) context;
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
        // With no activity attached, a finishing task reports nothing and the outcome is lost.
        mTaskCallbacks = null;
    }

    /**
     * user must be non-null, because its timeline ID is read in doInBackground. Call from the main
     * thread, as AsyncTask.execute requires.
     */
    public void start(User user, String fragmentTag) {
        new UnFriendTask(user, fragmentTag).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Unfriend Request
    private class UnFriendTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Result
        private String mFragmentTag;
        private User mUser;

        UnFriendTask(User user, String fragmentTag) {
            mUser = user;
            mFragmentTag = fragmentTag;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // This is the same path that SendFriendRequestTaskFragment posts to; only the DELETE
            // method makes it a removal. No body is sent.
            String url = "https://social.example/mobileapi/v1/friend/" + mUser.getTimeLineID();
            //WebService
            WebService webService = new WebService(url, "DELETE");
            mWebResponse = webService.sendHttpRequest(null);
            //Check if success
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    // The success message is the server's, passed on with the same User object
                    // that was given to start.
                    mTaskCallbacks.onUnFriendSuccess(mWebResponse.getMessage(), mFragmentTag, mUser);
                } else {
                    mTaskCallbacks.onUnFriendFailure(mWebResponse, mFragmentTag, mUser);
                }
            }
        }
    }
}

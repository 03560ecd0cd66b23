/*
 * Sends a friend request for one user on a background thread and reports the server's message, or
 * the failed response, to the attached activity. Each start call launches an independent task that
 * is neither tracked nor cancelled, so overlapping requests each report on their own. The user and
 * the source tag travel with the task and come back in the callback, so the activity can tell
 * which request finished. The fragment is retained across configuration changes while onAttach and
 * onDetach swap the callback target.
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

public class  SendFriendRequestTaskFragment extends Fragment {
    public interface SendFriendRequestTaskCallbacks {
        void onSendFriendRequestSuccess(String message, String sourceFragmentTag, User user);
        void onSendFriendRequestFailed(WebResponse error, String sourceFragmentTag, User user);
    }

    //Callbacks
    private SendFriendRequestTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof SendFriendRequestTaskCallbacks)) {
            // Adding this fragment to an activity that lacks SendFriendRequestTaskCallbacks fails
            // here.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (SendFriendRequestTaskCallbacks) context;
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
        // A task that completes while no activity is attached finds null here and reports nothing.
        // The result is not queued for the next attach.
        mTaskCallbacks = null;
    }

    /**
     * user must be non-null, since the task reads its timeline ID on the background thread. Call
     * from the main thread, as AsyncTask.execute requires.
     */
    public void start(User user, String sourceTag) {
        new FriendsTask(user, sourceTag).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Friends Request
    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Result
        private String mFragmentTag;
        private User mUser;

        FriendsTask(User user, String fragmentTag) {
            mUser = user;
            mFragmentTag = fragmentTag;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The user's timeline ID is appended to the friend path. The request is a POST with no
            // body, while UnFriendTaskFragment sends DELETE to the same path.
            String url = "https://social.example/mobileapi/v1/friend/" + mUser.getTimeLineID();
            //WebService
            WebService webService = new WebService(url, "POST");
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
                    // On success only the server's message is passed on, together with the same
                    // User instance that was given to start.
                    mTaskCallbacks.onSendFriendRequestSuccess(mWebResponse.getMessage(), mFragmentTag, mUser);
                } else {
                    mTaskCallbacks.onSendFriendRequestFailed(mWebResponse, mFragmentTag, mUser);
                }
            }
        }
    }
}

/*
 * Confirms a friend request from a given user. start hands the User and a fragment tag to a
 * FriendsTask, which POSTs with no body to the friend-requests URL keyed by the user's timeline
 * ID. onPostExecute returns the server's message, the tag and the same User to the Activity
 * through ConfirmFriendRequestTaskCallbacks. The tag and user are never sent to the server; they
 * ride along in the task so the receiver can tell which screen and which user the result belongs
 * to.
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

public class ConfirmFriendRequestTaskFragment extends Fragment {
    /**
     * Bound in onAttach and cleared in onDetach; null means there is nowhere to report, and the
     * result is dropped.
     */
    private ConfirmFriendRequestTaskCallbacks mTaskCallbacks;

    public interface ConfirmFriendRequestTaskCallbacks {

        void onConfirmFriendSuccess(String msg, String fragmentTag, User user);

        void onConfirmFriendFailed(WebResponse response, String fragmentTag, User user);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof ConfirmFriendRequestTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mTaskCallbacks = (ConfirmFriendRequestTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when Activity and/or View gets destroyed
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the callback to avoid memory leaks.
        mTaskCallbacks = null;
    }

    /**
     * FragmentTag is only stored and echoed back in the callback, never sent in the request.
     */
    public void start(User user, String FragmentTag) {
        new FriendsTask(user, FragmentTag).execute();
    }

    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        private User mUser;
        private String mFragmentTag;

        FriendsTask(User user, String fragmentTag) {
            mUser = user;
            mFragmentTag = fragmentTag;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            // The request is chosen by the user's timeline ID in the path; no other user field is
            // sent.
            String url = "https://api.app-backend.example/mobileapi/v1/friend-requests/" + mUser.getTimeLineID();
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(null);

            // Only the response code is checked; the body isn't parsed, though its message is read
            // later for the success callback.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    // On success only the message string leaves the WebResponse; on failure the
                    // whole response is passed so the receiver can read both code and message.
                    mTaskCallbacks.onConfirmFriendSuccess(mWebResponse.getMessage(), mFragmentTag, mUser);
                } else {
                    mTaskCallbacks.onConfirmFriendFailed(mWebResponse, mFragmentTag, mUser);
                }
            }
        }
    }
}

/*
 * Rejects a pending friend request by sending DELETE to the friend-requests endpoint for the
 * user's timeline ID, from an AsyncTask that start launches. The outcome goes to the host
 * activity's RejectFriendRequestTaskCallbacks, together with the fragment tag and user the caller
 * passed in. The host must implement that interface or onAttach throws. The reference is nulled in
 * onDetach, so results that arrive while detached are dropped, and the fragment is retained across
 * configuration changes.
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

public class RejectFriendRequestTaskFragment extends Fragment {

    private RejectFriendRequestTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof RejectFriendRequestTaskCallbacks) {
            mTaskCallbacks = (RejectFriendRequestTaskCallbacks) context;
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
        mTaskCallbacks = null;
    }


    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private User mUser;
        private WebResponse mWebResponse;
        /**
         * Never used in the request; it is only carried from start to whichever callback fires.
         */
        private String mFragmentTag;

        FriendsTask(User user, String fragmentTag) {
            this.mUser = user;
            mFragmentTag = fragmentTag;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // The request is addressed by the user's timeline ID and has no body.
            String url = "https://social-app.example/mobileapi/v1/friend-requests/" + mUser.getTimeLineID();
            WebService webService = new WebService(url, "DELETE");
            mWebResponse = webService.sendHttpRequest(null);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mTaskCallbacks != null) {
                if (aBoolean) {
                    // On success the server's message is passed on; on failure the whole response
                    // is, so the host can inspect its code.
                    mTaskCallbacks.onRejectFriendSuccess(mWebResponse.getMessage(), mFragmentTag, mUser);
                } else {
                    mTaskCallbacks.onRejectFriendFailed(mWebResponse, mFragmentTag, mUser);
                }
            }
        }
    }

    public void start(User user, String fragmentTag) {
        FriendsTask friendsTask = new FriendsTask(user, fragmentTag);
        friendsTask.execute();
    }


    public interface RejectFriendRequestTaskCallbacks{
        void onRejectFriendSuccess(String successMessage, String fragmentTag, User user);
        void onRejectFriendFailed(WebResponse response, String fragmentTag, User user);
    }
}

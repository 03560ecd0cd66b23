/*
 * Loads one page of another user's friends list and returns the parsed users to the hosting
 * activity, together with a flag saying whether the page replaces or extends the current list. The
 * host must implement FriendsFriendsListTaskCallbacks. The reference is set in onAttach and
 * cleared in onDetach, and the retained fragment lets a running task report to the activity that
 * attaches after a configuration change. start builds a FriendsTask that works out the page number
 * from the caller's Pagination and fetches that page on a background thread. The task passes the
 * response's data object to the same Pagination instance, then calls back on the main thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsFriendsListTaskFragment  extends Fragment {

    public interface FriendsFriendsListTaskCallbacks {
        void onFriendsFriendsListSuccess(ArrayList<User> result, String childFragmentTag, boolean isRefreshing);
        void onFriendsFriendsListFailure(WebResponse webResponse, String childFragmentTag);
    }

    private FriendsFriendsListTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof FriendsFriendsListTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (FriendsFriendsListTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    // Set the callback to null once detached from the Activity.
    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * The task keeps the caller's Pagination reference itself, so a successful parse updates the
     * object the caller holds.
     */
    public void start(long userId, Pagination pagination, String childFragmentTag, boolean isRefreshing) {
        FriendsTask task = new FriendsTask(userId, childFragmentTag, pagination, isRefreshing);
        task.execute();
    }


    // Friend's friends list async task
    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private ArrayList<User> mFriendsList;
        private WebResponse mWebResponse;
        private long mFriendId;
        private Pagination mPagination;
        private String mFragmentTag;
        private int mPage;
        private boolean mIsRefreshing;

        FriendsTask(long friendId, String childFragmentTag, Pagination pagination, boolean isRefreshing) {
            mFriendId = friendId;
            mFragmentTag = childFragmentTag;
            mPagination = pagination;
            // A refresh always asks for page 1. Otherwise the task asks for the page after the
            // current one; for example, current page 3 gives page 4. Pagination is read here when
            // not refreshing and again in parseResponse in every case, so it must not be null.
            mPage =  (isRefreshing ? 1 : pagination.getCurrentPage() + 1);
            mIsRefreshing = isRefreshing;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            String urlPath = "https://social.example/mobileapi/v1/friends-list/" + mFriendId + "?page=" + mPage;

            WebService webService = new WebService(urlPath, "GET");
            mWebResponse = webService.sendHttpRequest(null);
            // Parsing runs only for a success code; any other response reaches the failure
            // callback as received.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse()) ;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // With no activity attached the result is dropped.
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onFriendsFriendsListSuccess(mFriendsList, mFragmentTag, mIsRefreshing);
                }
                else {
                    mTaskCallbacks.onFriendsFriendsListFailure(mWebResponse, mFragmentTag);
                }
            }
        }

        /**
         * The pagination update runs only after both "data" and its "friends" array have been
         * read, so a response missing either leaves the pagination unchanged and fails with the
         * invalid-response message. Entries that are not objects, or that parseMainUserObject
         * rejects, are skipped. An empty friends array still counts as success and yields an empty
         * list.
         */
        private boolean parseResponse(String jsonResponse) {
            JSONArray dataArray = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                dataArray = dataObject.getJSONArray("friends");
                // parse pagination
                mPagination.updateForJSONObject(dataObject);

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            if (dataArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mFriendsList = new ArrayList<>();

            for (int i = 0; i< dataArray.length(); i++) {
                JSONObject friendObject = null;
                try {
                    friendObject = dataArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (friendObject != null) {
                    User user = User.parseMainUserObject(friendObject);
                    if (user != null) {
                        mFriendsList.add(user);
                    }
                }
            }

            return true;

        }
    }
}

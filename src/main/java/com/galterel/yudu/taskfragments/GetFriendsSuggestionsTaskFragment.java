/*
 * Loads one page of suggested friends and passes the parsed users to the hosting activity,
 * together with the refresh flag and the caller's tag. The host must implement
 * FriendSuggestionsTaskCallbacks. It is attached in onAttach and released in onDetach, and the
 * retained fragment keeps a running task's result for the activity that attaches after a
 * configuration change. start creates a FriendsTask that picks the page, sends the GET on a
 * background thread, and parses the "suggestions" array. When a Pagination was supplied, the task
 * also updates it from the response. Results come back on the main thread through one of the two
 * callbacks.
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

public class GetFriendsSuggestionsTaskFragment  extends Fragment {

    public interface FriendSuggestionsTaskCallbacks {
        void onFriendSuggestionsSuccess(ArrayList<User> result, String childFragmentTag, boolean isRefreshing);
        void onFriendSuggestionsFailed(WebResponse webResponse, String childFragmentTag);
    }

    private FriendSuggestionsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof FriendSuggestionsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (FriendSuggestionsTaskCallbacks) context;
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
     * pagination may be null here; the task then always asks for page 1 and does no paging
     * updates.
     */
    public void start(Pagination pagination, String childFragmentTag, boolean isRefreshing) {
        FriendsTask task = new FriendsTask(pagination, childFragmentTag, isRefreshing);
        task.execute();
    }

    // Friend suggestions async task
    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private ArrayList<User> mFriendsList;
        private WebResponse mWebResponse;
        private Pagination mPagination;
        private String mChildFragmentTag;
        private int mPage;
        private boolean mIsRefreshing;

        FriendsTask(Pagination pagination, String childFragmentTag, boolean isRefreshing) {
            mChildFragmentTag = childFragmentTag;
            mPagination = pagination;
            // Either a refresh or a missing pagination means page 1. Otherwise the task asks for
            // the next page; for example, current page 2 gives page 3.
            mPage =  (isRefreshing || pagination == null) ? 1 : pagination.getCurrentPage() + 1;
            mIsRefreshing = isRefreshing;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            String urlPath = "https://social.example/mobileapi/v1/suggested-friends?page=" + mPage;

            WebService webService = new WebService(urlPath, "GET");
            mWebResponse = webService.sendHttpRequest(null);
            // The short-circuit sends non-success responses straight to the failure callback, and
            // only a success body is parsed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse()) ;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Results that arrive while no activity is attached are discarded.
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onFriendSuggestionsSuccess(mFriendsList, mChildFragmentTag, mIsRefreshing);
                }
                else {
                    mTaskCallbacks.onFriendSuggestionsFailed(mWebResponse, mChildFragmentTag);
                }
            }
        }

        /**
         * The "data" object and its "suggestions" array must both be present, or the response code
         * is set to error with the invalid-response message and false is returned. Pagination is
         * updated only after both are found, so a failed parse leaves it unchanged.
         */
        private boolean parseResponse(String jsonResponse) {
            JSONArray suggestionsArray = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                suggestionsArray = dataObject.getJSONArray("suggestions");
                // parse pagination
                if (mPagination != null) {
                    mPagination.updateForJSONObject(dataObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            if (suggestionsArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mFriendsList = new ArrayList<>();

            // Unreadable entries and users that parseMainUserObject rejects are skipped. An empty
            // array still returns true with an empty list.
            for (int i = 0; i< suggestionsArray.length(); i++) {
                JSONObject postObject = null;
                try {
                    postObject = suggestionsArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (postObject != null) {
                    User user = User.parseMainUserObject(postObject);
                    if (user != null) {
                        mFriendsList.add(user);
                    }
                }
            }

            return true;

        }
    }
}

/*
 * Loads one page of the users a timeline follows on a background thread and reports them to the
 * host activity. onAttach requires the host to implement the callbacks interface. onDetach clears
 * that reference, so a result that arrives while nothing is attached is dropped. The fragment is
 * retained across activity recreation, so a running task delivers to the activity that attaches
 * next. start creates a task that computes the page, sends a GET, parses "data.following" into
 * users, updates the passed Pagination in place on the background thread, and then reports success
 * or failure on the main thread.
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

/**
 * Headless fragment that loads one page of the timelines a user follows and hands them to the
 * host activity.
 */
public class GetFollowingListTaskFragment extends Fragment {

    /**
     * The two flags are not used by the fragment itself; they are returned unchanged from start so
     * the host can merge or replace its list.
     */
    public interface GetFollowingListTaskCallbacks {
        void onGetFollowingSuccess(ArrayList<User> users, boolean isRefreshing, boolean isLoadMore);
        void onGetFollowingFailed(WebResponse response, boolean isLoadMore);
    }

    private GetFollowingListTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach rather than later, when a result would
        // need delivering.
        if (!(context instanceof GetFollowingListTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetFollowingListTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment alive through configuration changes so an in-flight task is not
        // orphaned.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onPostExecute checks for null, so results are discarded while detached.
        mTaskCallbacks = null;
    }

    /**
     * A refresh or a null pagination loads page 1, otherwise the page after the current one.
     */
    public void start(long timelineID, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
        new FollowingTask(timelineID, paginationObj, isRefreshing, isLoadMore).execute();
    }

    private class FollowingTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private long mTimelineID;
        private Pagination mPagination;
        private boolean mIsRefreshing;
        private boolean mIsLoadMore;
        private ArrayList<User> mUsersList;
        private int mPage;

        FollowingTask(long timelineID, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
            mTimelineID = timelineID;
            mPagination = paginationObj;
            // Example: current page 2 and no refresh gives page 3; a refresh or a missing
            // pagination restarts at page 1 whatever isLoadMore says.
            mPage = (!isRefreshing && mPagination != null) ? mPagination.getCurrentPage() + 1 : 1;
            mIsRefreshing = isRefreshing;
            mIsLoadMore = isLoadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String reqUrl = "https://social-api.example/mobileapi/v1/following/" + mTimelineID + "?page=" + mPage;
            mWebResponse = (new WebService(reqUrl, "GET")).sendHttpRequest(null);
            // The && short-circuits, so the body is only parsed after a successful response.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                // true means both the request and the parse succeeded, so mUsersList has been
                // built.
                if (result) {
                    mTaskCallbacks.onGetFollowingSuccess(mUsersList, mIsRefreshing, mIsLoadMore);
                } else {
                    mTaskCallbacks.onGetFollowingFailed(mWebResponse, mIsLoadMore);
                }
            }
        }

        /**
         * Needs a "data" object holding a "following" array. The Pagination is updated only after
         * that array is found. On JSONException the response is marked as an error with the
         * invalid-response string, so the host shows that message.
         */
        private boolean parseResponse(String response) {
            JSONArray jsonArray;
            try {
                JSONObject jsonObject = (new JSONObject(response)).getJSONObject("data");
                jsonArray = jsonObject.getJSONArray("following");
                if (mPagination != null) {
                    mPagination.updateForJSONObject(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mUsersList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-object entries yield null and are left out. An empty array produces an empty
                // list and still succeeds.
                JSONObject userObj = jsonArray.optJSONObject(i);
                if (userObj != null) {
                    mUsersList.add(User.parseMainUserObject(userObj));
                }
            }
            return true;
        }
    }
}

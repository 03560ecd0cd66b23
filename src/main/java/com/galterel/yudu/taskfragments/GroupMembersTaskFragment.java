/*
 * Fetches one page of a group's members from the web API on a background thread and hands the
 * parsed users to the host activity. The fragment is retained across configuration changes, so a
 * running task can outlive its activity. onAttach binds the host as the callback receiver and
 * onDetach clears it, so results that arrive while no host is attached are dropped. start builds a
 * MembersTask, which picks the page number, sends the GET request, parses the data object and
 * updates the caller's Pagination before reporting success or failure.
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

public class GroupMembersTaskFragment extends Fragment {

    // The activity that creates an instance of this fragment must
    // implement this interface in order to receive event callbacks.
    public interface GroupMembersTaskCallbacks {
        void onGroupMembersSuccess(ArrayList<User> members, boolean isRefreshing, boolean isLoadMore);
        void onGroupMembersFailed(WebResponse response, boolean isLoadMore);
    }

    // Use this instance of the interface to deliver action events
    private GroupMembersTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof GroupMembersTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Instantiate the TaskCallbacks so we can send events to the host
        mTaskCallbacks = (GroupMembersTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, which a running task refers to, across activity recreation, so the
        // new activity is bound through onAttach instead of the task's results being lost.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the task never calls into a destroyed activity; onPostExecute checks for null
        // before delivering anything.
        mTaskCallbacks = null;
    }

    // ===== Call to launch the Group Members task
    public void start(long groupID, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
        new MembersTask(groupID, paginationObj, isRefreshing, isLoadMore).execute();
    }

    private class MembersTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private long mTimelineID;
        private Pagination mPagination;
        private boolean mIsRefreshing;
        private boolean mIsLoadMore;
        private ArrayList<User> mUsersList;
        private int mPage;

        MembersTask (long groupID, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
            mTimelineID = groupID;
            mPagination = paginationObj;
            // Refreshing always asks for page 1; otherwise the page after the Pagination's current
            // page is requested, e.g. current page 2 gives page 3. With no Pagination object the
            // request also falls back to page 1.
            mPage = (!isRefreshing && mPagination != null) ? mPagination.getCurrentPage() + 1 : 1;
            mIsRefreshing = isRefreshing;
            mIsLoadMore = isLoadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // build the URL string
            String reqUrl = "https://api.example/mobileapi/v1/groupmembers/" + mTimelineID + "?page="+ mPage;

            mWebResponse = (new WebService(reqUrl, "GET")).sendHttpRequest(null);

            // Short-circuit: parsing runs only on a success response code, so the task reports
            // success only when both the request and the parsing succeed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean responseData) {
            super.onPostExecute(responseData);
            if (mTaskCallbacks != null) {
                if (responseData) {
                    // mUsersList is assigned only at the end of a successful parse, which is the
                    // only case where responseData is true.
                    mTaskCallbacks.onGroupMembersSuccess(mUsersList, mIsRefreshing, mIsLoadMore);
                }
                else {
                    mTaskCallbacks.onGroupMembersFailed(mWebResponse, mIsLoadMore);
                }
            }
        }

        private boolean parseResponse(String response) {

            JSONArray jsonArray;

            try {
                JSONObject jsonObject = (new JSONObject(response)).getJSONObject("data");

                jsonArray = jsonObject.getJSONArray("group_members");

                if (mPagination != null) {
                    // The caller's own Pagination instance is updated here on the background
                    // thread, before the success callback runs, so the next non-refreshing start
                    // asks for the following page.
                    mPagination.updateForJSONObject(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersList = new ArrayList<>();

            // Entries that aren't JSON objects, or that User.parseMainUserObject returns null for,
            // are skipped instead of failing the whole page, so the list can be shorter than the
            // array or empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempJSONObject = null;
                try {
                    tempJSONObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (tempJSONObject != null) {
                    User temp = User.parseMainUserObject(tempJSONObject);
                    if (temp != null) {
                        mUsersList.add(temp);
                    }
                }
            }

            return true;
        }

    }

}

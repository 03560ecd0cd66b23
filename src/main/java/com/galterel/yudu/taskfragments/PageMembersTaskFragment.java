/*
 * Loads one page of a timeline's members from the web API on a background AsyncTask and passes the
 * parsed users to the hosting activity. The host must implement PageMembersTaskCallbacks, which
 * onAttach enforces. The fragment is retained across activity recreation, and onDetach clears the
 * callback so results arriving without an activity are dropped. start creates a MembersTask that
 * chooses the page number, issues a GET, parses the "data" object into users and advances the
 * shared Pagination. Its onPostExecute then reports success or failure on the main thread.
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

public class PageMembersTaskFragment extends Fragment {

    private PageMembersTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // All results reach the host through the cast below, so a host without the interface is
        // rejected immediately.
        if(!(context instanceof PageMembersTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageMembersTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps this fragment and any running MembersTask alive when the activity is
        // recreated; onAttach then points delivery at the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onPostExecute checks this field, so clearing it prevents calls into a detached activity.
        mTaskCallbacks = null;
    }

    /**
     * Both flags are returned unchanged so the host can choose between replacing and appending. On
     * failure the WebResponse supplies the code and message.
     */
    public interface PageMembersTaskCallbacks {

        void onPageMembersSuccess(ArrayList<User> usersList, boolean isRefreshing, boolean isLoadMore);
        void onPageMembersFailed(WebResponse webResponse, boolean isLoadMore);
    }

    /**
     * Earlier tasks keep running; overlapping calls each deliver their own result in completion
     * order.
     */
    public void start(long timelineID, Pagination pagination, boolean isRefreshing, boolean isLoadMore) {
        MembersTask task = new MembersTask(timelineID, pagination, isRefreshing, isLoadMore);
        task.execute();
    }

    private class MembersTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mTimelineID;
        private int mPage;
        private WebResponse mWebResponse;
        private Pagination mPagination;
        private boolean mIsRefreshing, mIsLoadMore;
        private ArrayList<User> mUsersList;

        MembersTask(long timelineID, Pagination pagination, boolean isRefreshing, boolean isLoadMore) {
            mTimelineID = timelineID;
            mPagination = pagination;
            // A refresh, or no Pagination, requests page 1; otherwise the page after the current
            // one, e.g. current page 1 gives page 2.
            if(!isRefreshing && pagination != null)
                mPage = pagination.getCurrentPage() + 1;
            else
                mPage = 1;

            mIsRefreshing = isRefreshing;
            mIsLoadMore = isLoadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            String url = "https://social-app.example/mobileapi/v1/pagemembers/" + mTimelineID + "?page="+mPage;

            WebService service = new WebService(url, "GET");
            mWebResponse = service.sendHttpRequest(null);

            // Parsing happens only after a transport success; a parse failure still returns false,
            // with the response rewritten as an error.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // Runs on the main thread and drops the result when no activity is attached.
            if(mTaskCallbacks != null) {
                if (isSuccess) {
                    mTaskCallbacks.onPageMembersSuccess(mUsersList, mIsRefreshing, mIsLoadMore);
                } else {
                    mTaskCallbacks.onPageMembersFailed(mWebResponse, mIsLoadMore);
                }
            }
        }

        private boolean parseResponse(String response) {

            JSONArray usersArray;

            try {
                JSONObject tempObject = new JSONObject(response);
                JSONObject dataObject = tempObject.getJSONObject("data");
                usersArray = dataObject.getJSONArray("page_members");
                // The shared Pagination is advanced from the data object before the list is built,
                // so it matches this page when the success callback runs.
                if(mPagination != null)
                    mPagination.updateForJSONObject(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // A non-JSON body or a missing data or page_members key becomes an error with a
                // localized invalid-response message for onPageMembersFailed.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersList = new ArrayList<>();

            // Entries that cannot be read, or that User.parseMainUserObject returns as null, are
            // left out. An empty array still yields success with an empty list.
            for(int i = 0; i < usersArray.length(); i++) {
                JSONObject object = null;

                try {
                    object = usersArray.getJSONObject(i);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                if(object != null) {
                    User u = User.parseMainUserObject(object);
                    if(u != null)
                        mUsersList.add(u);
                }
            }
            return true;
        }
    }
}

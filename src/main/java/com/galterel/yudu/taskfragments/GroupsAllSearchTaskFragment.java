/*
 * Searches all groups by keyword one page at a time and hands the parsed groups to the host
 * activity. start cancels any earlier search first, so only the latest keyword reports back; an
 * empty keyword sends no request and reports an empty list at once. GroupsTask picks the page from
 * the caller's Pagination, GETs the URL-encoded keyword, checks for the nested data.groups object,
 * updates the Pagination from it and collects groups from groups.groups.data. The fragment is
 * retained across configuration changes, and results go out only while a host activity is
 * attached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsAllSearchTaskFragment extends Fragment {
    // The activity that creates an instance of this fragment must
    // implement this interface in order to receive event callbacks.
    public interface GroupsAllSearchTaskCallbacks {
        void onAllGroupSearchSuccess(ArrayList<Group> groupsList, boolean isRefreshing, boolean isLoadMore);
        void onAllGroupSearchFailed(WebResponse response, boolean isLoadMore);
    }

    // Use this instance of the interface to deliver action events
    private GroupsAllSearchTaskCallbacks mTaskCallbacks;
    /**
     * Weak, so only a task that is still alive can be cancelled by cleanupTasks.
     */
    private WeakReference<GroupsTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof GroupsAllSearchTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Instantiate the TaskCallbacks so we can send events to the host
        mTaskCallbacks = (GroupsAllSearchTaskCallbacks) context;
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

    // ===== Call to launch the Groups task
    public void start(String searchText, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
        cleanupTasks();
        // searchText must be non-null, since isEmpty is called on it. An empty keyword is answered
        // synchronously with an empty list, with the caller's refresh and load-more flags passed
        // through unchanged.
        if (!searchText.isEmpty()) {
            GroupsTask task = new GroupsTask(searchText, paginationObj, isRefreshing, isLoadMore);
            mTaskReference = new WeakReference<>(task);
            task.execute();
        } else if (mTaskCallbacks != null) {
            mTaskCallbacks.onAllGroupSearchSuccess(new ArrayList<Group>(), isRefreshing, isLoadMore);
        }

    }

    private class GroupsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private String mSearchText;
        private Pagination mPagination;
        private boolean mIsRefreshing;
        private boolean isLoadMore;
        private ArrayList<Group> mGroupsList;
        private int mPage;

        GroupsTask (String searchText, Pagination paginationObj, boolean isRefreshing, boolean isLoadMore) {
            mSearchText = searchText;
            mPagination = paginationObj;
            // Not refreshing requests the current page plus one, e.g. page 4 after page 3;
            // refreshing requests page 1. paginationObj must be non-null even when refreshing,
            // because parseResponse updates it on every valid response.
            mPage = !isRefreshing ? mPagination.getCurrentPage() + 1 : 1;
            mIsRefreshing = isRefreshing;
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            if (isCancelled()) return false;
            // build the URL string
            String reqUrl = "https://api.example/mobileapi/v1/all-groups?keyword=" + Uri.encode(mSearchText) + "&page="+ mPage;

            // The keyword was escaped with Uri.encode when the URL was built, so characters such
            // as spaces or & stay inside the keyword parameter.
            mWebResponse = (new WebService(reqUrl, "GET")).sendHttpRequest(null);

            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean responseData) {
            super.onPostExecute(responseData);
            // A search replaced by a newer start call delivers nothing.
            if (isCancelled()) return;
            if (mTaskCallbacks != null) {
                if (responseData) {
                    mTaskCallbacks.onAllGroupSearchSuccess(mGroupsList, mIsRefreshing, isLoadMore);
                }
                else {
                    mTaskCallbacks.onAllGroupSearchFailed(mWebResponse, isLoadMore);
                }
            }
        }

        private boolean parseResponse(String response) {
            // Checked again after the network call, so a search cancelled while waiting for the
            // response skips parsing.
            if (isCancelled()) return false;

            JSONObject jsonObj = null;

            // The later lookups use optJSONObject, which doesn't throw, so only this constructor
            // can fail here; unparseable text leaves jsonObj null and is reported as an invalid
            // response.
            try {
                jsonObj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Validate response as valid json
            if (jsonObj == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // Get the data object
            jsonObj = jsonObj.optJSONObject("data");

            // A missing data object and a missing groups object inside it end in the same
            // invalid-response error.
            JSONObject groupsObj = jsonObj != null ? jsonObj.optJSONObject("groups") : null;

            // Invalid response, cannot find groups object
            if (groupsObj == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // Pagination is read from the groups object, one level above the array of groups.
            mPagination.updateForJSONObject(groupsObj);

            JSONObject groupsGroupsObj = groupsObj.optJSONObject("groups");

           // A missing groups.groups object or data array is not an error: the search succeeds
           // with an empty list.
           mGroupsList = new ArrayList<>();

            if (groupsGroupsObj != null) {
                JSONArray jsonArray = groupsGroupsObj.optJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJSONObject;
                        try {
                            tempJSONObject = jsonArray.getJSONObject(i);
                            // Each entry that is a JSON object is added exactly as
                            // Group.parseMainGroupObject returns it, with no null check here;
                            // entries that aren't objects are skipped.
                            Group temp = Group.parseMainGroupObject(tempJSONObject);
                            mGroupsList.add(temp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return true;
        }

    }

    /**
     * Public, so the host can also cancel a running search, after which no callback arrives for
     * it.
     */
    public void cleanupTasks() {
        if (mTaskReference != null && mTaskReference.get() != null) {
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }
}

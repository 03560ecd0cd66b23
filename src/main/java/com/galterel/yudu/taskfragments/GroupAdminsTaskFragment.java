/*
 * Loads one page of a group's admins from the groupadmins endpoint on a background AsyncTask and
 * reports the parsed users to the hosting activity. Each start() builds and runs a new AdminsTask
 * without cancelling earlier ones, so overlapping requests can each deliver a callback. The task
 * picks the page number from the Pagination and the refresh flag, GETs that page, and updates the
 * caller's Pagination from the response data. It then echoes the refresh and loadMore flags back
 * so the host knows which kind of load finished.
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

public class GroupAdminsTaskFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; while null, finished tasks deliver nothing.
     */
    private GroupAdminsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GroupAdminsTaskCallbacks))
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");

        mTaskCallbacks = (GroupAdminsTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the fragment across configuration changes so a running load can still report to
        // the recreated activity.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * pagination may be null; page 1 is then requested and no paging state is updated.
     */
    public void start(long timelineId, Pagination pagination, boolean refresh, boolean loadMore) {
        AdminsTask task = new AdminsTask(timelineId, pagination, refresh, loadMore);
        task.execute();
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ****************************************************************************** Task */
    private class AdminsTask extends AsyncTask<JSONObject, Void, Boolean> {
        /**
         * The caller's object, updated in place on the worker thread by parseResponse, so the next
         * start() continues from the page just loaded.
         */
        private Pagination mPagination;
        private long mTimelineID;
        private int mPage;
        private boolean mIsRefreshing;
        private boolean mIsLoadMore;
        private ArrayList<User> mUsersList;
        private WebResponse mWebResponse;

        AdminsTask(long timelineID, Pagination pagination, boolean refresh, boolean loadMore) {
            this.mTimelineID = timelineID;
            this.mPagination = pagination;
            // Refresh or no pagination restarts at page 1; otherwise the next page is requested.
            // For example, current page 2 with refresh false requests page 3, while refresh true
            // with current page 5 requests page 1.
            mPage = (refresh || pagination == null) ? 1 : pagination.getCurrentPage() + 1;
            this.mIsRefreshing = refresh;
            this.mIsLoadMore = loadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... voids) {
            // The group id and page go in the URL, so the GET carries no body and sendHttpRequest
            // gets null.
            String endPoint = "https://app.example/mobileapi/v1/groupadmins/" + mTimelineID + "?page=" + mPage;
            WebService ws = new WebService(endPoint, "GET");
            mWebResponse = ws.sendHttpRequest(null);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
                return parseResponse(mWebResponse.getResponse());
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // There is no cancellation check because this fragment never cancels its tasks.
            if (mTaskCallbacks != null) {
                if (success)
                    mTaskCallbacks.onGroupAdminsSuccess(mUsersList, mIsRefreshing, mIsLoadMore);
                else
                    mTaskCallbacks.onGroupAdminsFailed(mWebResponse, mIsLoadMore);
            }
        }

        /**
         * The admins array is read before the pagination update, so a response missing "data" or
         * "group_admins" leaves the pagination untouched and becomes an error with the
         * invalid-response message.
         */
        private boolean parseResponse(String response) {
            JSONArray adminsArray;

            try {
                JSONObject jObj = new JSONObject(response);
                JSONObject dataObj = jObj.getJSONObject("data");
                adminsArray = dataObj.getJSONArray("group_admins");
                if (mPagination != null)
                    mPagination.updateForJSONObject(dataObj);
            }
            catch(JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(
                        AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersList = new ArrayList<>();

            // Entries that are not objects, or that User.parseMainUserObject rejects, are skipped;
            // an empty array still counts as success with an empty list.
            for (int i = 0; i < adminsArray.length(); i++) {
                JSONObject jObj = null;

                try {
                    jObj = adminsArray.getJSONObject(i);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }

                if (jObj == null)
                    continue;

                User user = User.parseMainUserObject(jObj);

                if (user != null)
                    mUsersList.add(user);
            }

            return true;
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ********************************************************************** Task Callbacks */
    public interface GroupAdminsTaskCallbacks {
        /**
         * refresh and loadMore are the values given to start, passed through unchanged.
         */
        void onGroupAdminsSuccess(ArrayList<User> admins, boolean refresh, boolean loadMore);
        /**
         * loadMore is passed on failure too, so the host can tell a failed next-page load from a
         * failed first load.
         */
        void onGroupAdminsFailed(WebResponse webResponse, boolean loadMore);
    }
}

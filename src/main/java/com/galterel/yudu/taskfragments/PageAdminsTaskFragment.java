/*
 * Loads one page of a timeline's admins from the web API on a background AsyncTask and delivers
 * the parsed users to the hosting activity. The host must implement PageAdminsTaskCallbacks, which
 * onAttach enforces. The fragment is retained across activity recreation, so a running task
 * outlives the old activity, and onDetach clears the callback so results arriving with no activity
 * attached are dropped. start creates an AdminsTask, which picks the page number, sends a GET,
 * parses the "data" object into users and advances the shared Pagination. Its onPostExecute then
 * reports success or failure on the main thread.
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

public class PageAdminsTaskFragment extends Fragment {

    private PageAdminsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive results, because every later delivery goes
        // through the cast reference stored below.
        if(!(context instanceof PageAdminsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageAdminsTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps this instance and its in-flight task alive when the activity is
        // recreated; onAttach then rebinds the new activity as the callback target.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference cleared, onPostExecute skips delivery instead of calling into an
        // activity that is gone.
        mTaskCallbacks = null;
    }

    /**
     * isRefreshing and isLoadMore are echoed back unchanged so the host can decide whether to
     * replace or append its list. On failure the WebResponse carries the code and message to show.
     */
    public interface PageAdminsTaskCallbacks {

        void onPageAdminsSuccess(ArrayList<User> usersList, boolean isRefreshing, boolean isLoadMore);
        void onPageAdminsFailed(WebResponse webResponse, boolean isLoadMore);
    }

    /**
     * Each call starts an independent task without cancelling earlier ones, so overlapping calls
     * report back in whatever order they finish.
     */
    public void start(long timelineID, Pagination pagination, boolean isRefreshing, boolean isLoadMore) {
        AdminsTask task = new AdminsTask(timelineID, pagination, isRefreshing, isLoadMore);
        task.execute();
    }

    private class AdminsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private int mPage;
        private long mTimelineID;
        private WebResponse mWebResponse;
        private Pagination mPagination;
        private boolean mIsRefreshing, mIsLoadMore;
        private ArrayList<User> mUsersList;

        AdminsTask(long timelineID, Pagination pagination, boolean isRefreshing, boolean isLoadMore) {
            mTimelineID = timelineID;
            mPagination = pagination;
            // A refresh, or a missing Pagination, asks for page 1; otherwise the next page is
            // requested, e.g. current page 3 gives page 4.
            if(!isRefreshing && pagination != null)
                mPage = pagination.getCurrentPage() + 1;
            else
                mPage = 1;

            mIsRefreshing = isRefreshing;
            mIsLoadMore = isLoadMore;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            String url = "https://social-app.example/mobileapi/v1/pageadmins/" + mTimelineID + "?page="+mPage;

            WebService service = new WebService(url, "GET");
            mWebResponse = service.sendHttpRequest(null);

            // Parsing runs only when the transport reported success; a parse failure also yields
            // false after the response has been rewritten as an error.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // Runs on the main thread; a null callback means no activity is attached, so the
            // result is discarded.
            if(mTaskCallbacks != null) {
                if (isSuccess) {
                    mTaskCallbacks.onPageAdminsSuccess(mUsersList, mIsRefreshing, mIsLoadMore);
                } else {
                    mTaskCallbacks.onPageAdminsFailed(mWebResponse, mIsLoadMore);
                }
            }
        }

        private boolean parseResponse(String response) {

            JSONArray usersArray;

            try {
                JSONObject tempObject = new JSONObject(response);
                JSONObject dataObject = tempObject.getJSONObject("data");
                usersArray = dataObject.getJSONArray("page_admins");
                // The shared Pagination is advanced from the same data object before the list is
                // built, so it already reflects this page when the success callback fires.
                if(mPagination != null)
                    mPagination.updateForJSONObject(dataObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON, or lacks data or page_admins, becomes an error response
                // with a localized message that onPageAdminsFailed receives.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersList = new ArrayList<>();

            // Entries that are not objects, or that User.parseMainUserObject turns into null, are
            // skipped. The list may therefore be shorter than the array, and an empty array still
            // counts as success.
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

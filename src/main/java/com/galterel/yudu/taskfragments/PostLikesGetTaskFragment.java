/*
 * Loads one page of the users who liked a post, for a paged list that also supports
 * pull-to-refresh. The caller passes a Pagination object, and the task picks the page number from
 * it when it is created. After a successful fetch the task updates that Pagination from the
 * response, so the next start asks for the following page. The parsed users and the caller's
 * refresh flag go to the hosting activity through PostLikesGetTaskCallback. The fragment is
 * retained across configuration changes.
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

public class PostLikesGetTaskFragment extends Fragment
{
    private PostLikesGetTaskCallback mPostLikesGetTaskCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PostLikesGetTaskCallback)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mPostLikesGetTaskCallback = (PostLikesGetTaskCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPostLikesGetTaskCallback = null;
    }

    public void start(final long postId, final Pagination pagination, final boolean isPullToRefresh)
    {
        // Nothing stops overlapping loads; each call runs its own task against the same
        // Pagination.
        PostLikesGetTask fragTask = new PostLikesGetTask(postId, pagination, isPullToRefresh);
        fragTask.execute();
    }

    public interface PostLikesGetTaskCallback
    {
        void onPostLikesGetSuccess(ArrayList<User> usersList, boolean isPullToRefresh);
        void onPostLikesGetFailure(WebResponse webResponse);
    }

    /**
     * mUsersList is filled only by a successful parse; mPagination is the caller's object, updated
     * in place.
     */
    private class PostLikesGetTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private ArrayList<User> mUsersList;

        private long mPostID;
        private Pagination mPagination;
        private int mPage;
        private boolean mIsRefreshing;

        public PostLikesGetTask(long postID, Pagination pagination, boolean isPullToRefresh)
        {
            mPostID = postID;

            mPagination = pagination;
            // A null pagination or a refresh asks for page 1; otherwise it asks for the next page,
            // so a current page of 2 requests page 3. This is computed on the calling thread, so
            // two starts before the first response updates Pagination request the same page.
            mPage = (pagination == null || isPullToRefresh) ? 1 : pagination.getCurrentPage() + 1;
            mIsRefreshing = isPullToRefresh;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // For example, post 42 and page 3 give .../post/likes/42?page=3.
            String endPointUrl = "https://backend.example/mobileapi/v1/post/likes/" + mPostID + "?page=" + mPage;
            WebService webService = new WebService(endPointUrl, "GET");
            mWebResponse = webService.sendHttpRequest(null);
            if(mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
            {
                return parsePostLikesGetResponse(mWebResponse.getResponse());
            }
            else
            {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(mPostLikesGetTaskCallback != null)
            {
                if(result)
                {
                    // The refresh flag is passed back unchanged, so the host can tell a refresh
                    // result from a next-page result.
                    mPostLikesGetTaskCallback.onPostLikesGetSuccess(mUsersList, mIsRefreshing);
                }
                else
                {
                    mPostLikesGetTaskCallback.onPostLikesGetFailure(mWebResponse);
                }
            }
        }

        private boolean parsePostLikesGetResponse(String responseString)
        {
            JSONArray responseUsersArray;

            try
            {
                JSONObject rootObject = new JSONObject(responseString);
                JSONObject dataObject = rootObject.getJSONObject("data");
                responseUsersArray = dataObject.getJSONArray("users");
                // Runs only after the users array was read, so a response without it leaves
                // pagination untouched. The update happens on the worker thread, before the host
                // is called back.
                if (mPagination != null)
                    mPagination.updateForJSONObject(dataObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Replaces the server status with an error and a localized invalid-response
                // message for the failure callback.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // Entries that are not objects, or that User.parseMainUserObject rejects, are skipped.
            // Ten entries with one bad one give nine users, and an empty array still counts as
            // success.
            mUsersList = new ArrayList<>();
            for(int i = 0; i< responseUsersArray.length(); i++)
            {
                JSONObject userObject;
                try
                {
                    userObject = responseUsersArray.getJSONObject(i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    continue;
                }
                User user = User.parseMainUserObject(userObject);
                if (user == null)
                    continue;
                mUsersList.add(user);
            }
            return true;
        }
    }
}

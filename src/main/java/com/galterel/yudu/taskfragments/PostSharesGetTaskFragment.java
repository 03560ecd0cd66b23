/*
 * Loads one page of the users who shared a post and returns them to the host activity through
 * PostSharesListCallback. start builds a task that picks the page number from the caller's
 * Pagination and GETs the post-shares endpoint on a worker thread. It then parses the "data.users"
 * array into User objects and hands the "data" object to that same Pagination. The host must
 * implement the callback interface or onAttach throws, and the reference is cleared in onDetach,
 * so results that finish while detached are dropped. The fragment is retained across configuration
 * changes, so a running task survives them.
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

public class PostSharesGetTaskFragment extends Fragment {

    private PostSharesListCallback mPostSharesListCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof PostSharesListCallback) {
            mPostSharesListCallback = (PostSharesListCallback) context;
        } else {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
    }


    private class PostSharesGetTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mPostID;
        private boolean mIsRefreshing;
        private Pagination mPagination;
        private int mPage;
        private WebResponse mWebResponse;
        private ArrayList<User> mUsersList;

        public PostSharesGetTask(long postId, Pagination pagination, boolean isRefreshing) {
            mPostID = postId;
            mPagination = pagination;
            // Refreshing, or having no Pagination, requests page 1; otherwise the page after
            // getCurrentPage is requested, e.g. current page 3 gives page 4.
            mPage = (isRefreshing || mPagination == null) ? 1 : (mPagination.getCurrentPage() + 1);
            mIsRefreshing = isRefreshing;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://social-app.example/mobileapi/v1/post/shares/" + mPostID + "?page=" + mPage;
            WebService webService = new WebService(url, "GET");
            mWebResponse = webService.sendHttpRequest(null);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                // Only a success response code is parsed, and the parse can still fail and turn
                // the response into an error.
                return parsePostSharesGetResponse(mWebResponse.getResponse());
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mPostSharesListCallback != null) {
                if (aBoolean) {
                    mPostSharesListCallback.onPostSharesGetSuccess(mUsersList, mIsRefreshing);
                } else {
                    mPostSharesListCallback.onPostSharesGetFailure(mWebResponse);
                }
            }
        }

        private boolean parsePostSharesGetResponse(String response) {
            JSONObject pageObject;
            JSONArray posts;
            try {
                pageObject = new JSONObject(response);
                JSONObject data = pageObject.getJSONObject("data");
                posts = data.getJSONArray("users");
                // Pagination is updated only after both "data" and "users" were read, so a
                // malformed reply leaves it untouched.
                if (mPagination != null) {
                    mPagination.updateForJSONObject(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body is rewritten into an error response carrying the
                // invalid-response string, so the failure callback gets that message instead of
                // the raw reply.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersList = new ArrayList<>();

            for (int i = 0; i < posts.length(); i++) {
                JSONObject object;
                try {
                    object = posts.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An entry that is not an object is skipped, as is any entry for which
                    // parseMainUserObject returns null, so one bad entry does not fail the page.
                    continue;
                }

                User user = User.parseMainUserObject(object);
                if (user != null) {
                    mUsersList.add(user);
                }
            }

            // Succeeds once the array was read, even if every entry was skipped and the list is
            // empty.
            return true;
        }
    }

    public void start(long postId, Pagination pagination, boolean isRefreshing) {
        PostSharesGetTask postSharesGetTask = new PostSharesGetTask(postId, pagination, isRefreshing);
        postSharesGetTask.execute();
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
        mPostSharesListCallback = null;
    }


    public interface PostSharesListCallback{
        void onPostSharesGetSuccess(ArrayList<User> users, boolean isRefreshing);
        void onPostSharesGetFailure(WebResponse response);
    }
}

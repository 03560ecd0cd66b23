/*
 * Fetches one page of posts for a hashtag and passes them to the hosting activity, which must
 * implement GetHashtagPostsTaskCallbacks. As in the other task fragments, the callback is set on
 * attach and cleared on detach, and the fragment is retained so a running task can report after a
 * configuration change. start cleans the tag and creates a TimelineTask, which builds the request
 * URL from the tag, the page number and a caller-supplied suffix. The task fetches the page on a
 * background thread, updates the shared Pagination, parses the posts, and calls back on the main
 * thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHashtagPostsTaskFragment extends Fragment {

    public interface GetHashtagPostsTaskCallbacks {
        void onHashtagTimeLineSuccess(ArrayList<Post> posts, boolean isRefreshing);
        void onHashtagTimeLineFailure(WebResponse webResponse);
    }

    private GetHashtagPostsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GetHashtagPostsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetHashtagPostsTaskCallbacks) context;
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
     * hashTag must not be null, since it is used at once. Every '#' is removed, not only a leading
     * one, so "#sun#set" becomes "sunset".
     */
    public void start(boolean isRefresh, Pagination pagination, String hashTag, String urlEnd) {

        // strip every # from the hashtag
        String strippedHash = hashTag.replaceAll("#", "");

        TimelineTask task = new TimelineTask(isRefresh, pagination, strippedHash, urlEnd);
        task.execute();
    }

    // Hashtag timeline async task
    private class TimelineTask extends AsyncTask<JSONObject, Void, Boolean> {
        private ArrayList<Post> mPostList;
        private WebResponse mWebResponse;
        private int mPage;
        private boolean mIsRefresh;
        private Pagination mPagination;
        private String mHashTag;
        private String mUrlEnd;

        TimelineTask(boolean isRefresh, Pagination pagination, String hashTag, String urlEnd) {
            // A refresh asks for page 1, and otherwise the page after the current one; for
            // example, current 5 gives 6. Pagination is read here unless refreshing, and in
            // parseResponse in every case.
            mPage = (isRefresh ? 1: pagination.getCurrentPage()+1);
            mIsRefresh = isRefresh;
            mPagination = pagination;
            mHashTag = hashTag;
            mUrlEnd = urlEnd;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // Uri.encode percent-encodes the tag so reserved characters cannot break the path.
            // mUrlEnd is appended as given after the page parameter, so it must already be
            // encoded, and any extra parameters in it must begin with '&'.
            String urlPath = "https://social.example/mobileapi/v1/hashtag/" + Uri.encode(mHashTag) + "?page=" + mPage + mUrlEnd;
            WebService webService = new WebService(urlPath, "GET");
            mWebResponse = webService.sendHttpRequest(null);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A null callback means no activity is attached, and the outcome is dropped.
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onHashtagTimeLineSuccess(mPostList, mIsRefresh);
                } else {
                    mTaskCallbacks.onHashtagTimeLineFailure(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String jsonResponse) {

            JSONArray postsArray = null;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // Pagination is updated before "posts" is read, so a response with a data object
                // but no posts array still changes the paging state, even though the task then
                // reports failure.
                mPagination.updateForJSONObject(dataObject);
                postsArray = dataObject.getJSONArray("posts");


            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            if (postsArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mPostList = new ArrayList<>();


            // Entries that are not JSON objects are logged and skipped. Each remaining entry
            // becomes one Post, added in server order.
            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postObject = null;
                try {
                    postObject = postsArray.getJSONObject(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (postObject != null) {

                    Post post = Post.parsePostDetails(postObject);
                    mPostList.add(post);

                }
            }


            return true;
        }
    }
}

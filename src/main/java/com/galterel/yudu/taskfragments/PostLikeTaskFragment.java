/*
 * Sends a POST to the like endpoint for a post in a background task. It copies the like state and
 * like count the server returns back onto the same Post object. The hosting activity implements
 * PostLikeCallbacks and gets that Post in both the success and the failure callback. A missing
 * data object or a badly typed field becomes an error response with a localized invalid-response
 * message. The fragment is retained across configuration changes and forwards results only while
 * attached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class PostLikeTaskFragment extends Fragment
{
    private PostLikeCallbacks mLikeCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PostLikeCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mLikeCallbacks = (PostLikeCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLikeCallbacks = null;
    }

    public void start(Post post)
    {
        // Each call starts a separate task, so rapid repeated calls send separate requests.
        LikeTask likeTask = new LikeTask(post);
        likeTask.execute();
    }

    public interface PostLikeCallbacks
    {
        void onPostLikeSuccess(Post post);
        void onPostLikeFailed(Post post, WebResponse webResponse);
    }

    private class LikeTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private Post mPost;

        LikeTask(Post post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // For example, post id 9 posts to .../like/9 with an empty body.
            String endPointUrl = "https://backend.example/mobileapi/v1/like/" + mPost.getPostId();
            WebService webService = new WebService(endPointUrl, "POST");
            mWebResponse = webService.sendHttpRequest(null);
            if (!mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return false;
            }

            // The parse result decides the outcome, so an unreadable body is a failure even when
            // the HTTP call succeeded.
            if (!parseResponse(mWebResponse.getResponse())) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(mLikeCallbacks != null)
            {
                if(result)
                {
                    mLikeCallbacks.onPostLikeSuccess(mPost);
                }
                else
                {
                    mLikeCallbacks.onPostLikeFailed(mPost, mWebResponse);
                }
            }
        }

        private boolean parseResponse(String responseStr)
        {
            JSONObject dataObject;
            try
            {
                JSONObject rootObject = new JSONObject(responseStr);
                dataObject = rootObject.getJSONObject("data");
                // isNull is true both for a missing key and for JSON null, so either case counts
                // as not liked.
                boolean likedStatus = !dataObject.isNull("liked") && dataObject.getBoolean("liked");
                // The like state is written before the count is read. If reading likecount throws,
                // the Post already has its new like state while the task reports failure.
                mPost.setUserLikeStatus(likedStatus);

                // A missing or null likecount becomes 0; a value that cannot be read as an int
                // throws and fails the task.
                int postLikesCount = dataObject.isNull("likecount") ? 0 : dataObject.getInt("likecount");
                mPost.setLikesCount(postLikesCount);
                return true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
        }
    }
}

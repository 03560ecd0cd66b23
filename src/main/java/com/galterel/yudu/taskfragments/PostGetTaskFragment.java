/*
 * Refreshes an existing Post in place from the backend. A background GET fetches the post by id,
 * and on success Post.parseFromJSONObject writes the response's data object into the same Post
 * instance passed to start. The hosting activity implements PostGetDetailsTaskCallbacks. The
 * success callback carries no arguments, so the host reads the new values through its own
 * reference to that Post. Network failures and malformed bodies both reach onPostDetailsFailed.
 * The fragment is retained across configuration changes and forwards results only while attached.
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

public class PostGetTaskFragment extends Fragment
{
    private PostGetDetailsTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PostGetDetailsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PostGetDetailsTaskCallbacks) context;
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

    public void start(final Post post)
    {
        PostsTask fragTask = new PostsTask(post);
        fragTask.execute();
    }

    public interface PostGetDetailsTaskCallbacks
    {
        void onPostDetailsSuccess();
        void onPostDetailsFailed(WebResponse webResponse);
    }

    private class PostsTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private Post mPost;

        PostsTask(Post post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // For example, post id 5 is fetched from .../post/5.
            String endPointUrl = "https://backend.example/mobileapi/v1/post/" + mPost.getPostId();
            WebService webService = new WebService(endPointUrl, "GET");
            mWebResponse = webService.sendHttpRequest(null);
            if(mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
            {
                // The parse result becomes the task result, so a successful HTTP response with a
                // bad body still ends in the failure callback.
                return parseResponse(mWebResponse.getResponse());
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
            if(mTaskCallbacks != null)
            {
                if(result)
                {
                    mTaskCallbacks.onPostDetailsSuccess();
                }
                else
                {
                    mTaskCallbacks.onPostDetailsFailed(mWebResponse);
                }
            }
        }

        /**
         * Expects a root object holding a "data" object; anything else becomes an error.
         */
        private boolean parseResponse(String responseString)
        {
            JSONObject dataObject;
            try
            {
                JSONObject rootObject = new JSONObject(responseString);
                dataObject = rootObject.getJSONObject("data");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Overwrites the success code so the failure callback sees an error with a
                // localized invalid-response message instead of the server's original status.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if(dataObject == null)
            {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // Runs on the worker thread and changes the caller's Post before onPostExecute reports
            // success.
            mPost.parseFromJSONObject(dataObject);
            return true;
        }
    }
}

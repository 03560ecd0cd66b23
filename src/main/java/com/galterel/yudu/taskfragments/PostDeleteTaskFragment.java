/*
 * Deletes a post on the backend with an HTTP DELETE in a background task. It tells the hosting
 * activity, which must implement DeletePostTaskCallbacks, whether the delete worked. The fragment
 * is retained across configuration changes and swaps its callback reference on attach and detach.
 * A result goes to the activity attached when the task ends, or is dropped if none is.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class PostDeleteTaskFragment extends Fragment
{
    private DeletePostTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof DeletePostTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (DeletePostTaskCallbacks) context;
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

    public void start(Post post)
    {
        // Each call starts its own task; concurrent deletes are neither cancelled nor merged.
        new DeleteTask(post).execute();
    }

    public interface DeletePostTaskCallbacks
    {
        void onDeletePostSuccess(Post post, String successMessage);
        void onDeletePostFailed(Post post, WebResponse webResponse);
    }

    private class DeleteTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private Post mPost;

        DeleteTask(Post post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // The post id is the last path segment, so a post with id 17 is deleted at
            // .../post/17.
            String endPointUrl = "https://backend.example/mobileapi/v1/post/" + mPost.getPostId();
            WebService webService = new WebService(endPointUrl, "DELETE");
            mWebResponse = webService.sendHttpRequest(null);
            // Only the response code decides success; the response body is not parsed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(mTaskCallbacks != null)
            {
                if(result)
                {
                    // Success passes along the server's message from the response, together with
                    // the deleted post.
                    mTaskCallbacks.onDeletePostSuccess(mPost, mWebResponse.getMessage());
                }
                else
                {
                    // Failure hands over the whole WebResponse so the host can read its code and
                    // message.
                    mTaskCallbacks.onDeletePostFailed(mPost, mWebResponse);
                }
            }
        }
    }
}

/*
 * Undoes the share of a post on a background thread and reports success or failure, together with
 * the post, to the attached activity. start launches one DeleteTask per call, with no tracking or
 * cancellation. The task POSTs to the unshare path keyed by the post's shared-post id and compares
 * the response code with success. The Post object goes back in both callbacks, so the activity can
 * tell which post a result belongs to.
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

public class UnsharePostTaskFragment  extends Fragment {
    public interface UnSharePostTaskCallbacks {
        void onUnShareSuccess(Post post, String message);
        void onUnShareFailed(Post post, WebResponse error);
    }

    //Callbacks
    private UnSharePostTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof UnSharePostTaskCallbacks)) {
            // Attaching to an activity without UnSharePostTaskCallbacks throws here.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (UnSharePostTaskCallbacks) context;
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
        // A result that lands while the fragment is detached is dropped.
        mTaskCallbacks = null;
    }

    /**
     * post must be non-null, because its shared-post id is read on the background thread. Call
     * from the main thread, as AsyncTask.execute requires.
     */
    public void start(Post post) {
        new DeleteTask(post).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Unshare Post
    private class DeleteTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Result
        private Post mPost;

        DeleteTask(Post post) {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The path is keyed by getSharedPostId rather than by any other id on Post, and the
            // request is a POST with no body.
            String url = "https://social.example/mobileapi/v1/post/unshare/" + mPost.getSharedPostId();
            //WebService
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(null);
            //Check if success
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    // Both callbacks take the post first, then the message or the error.
                    mTaskCallbacks.onUnShareSuccess(mPost, mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onUnShareFailed(mPost, mWebResponse);
                }
            }
        }
    }
}

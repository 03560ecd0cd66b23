/*
 * Shares one post through the server on a background thread and reports the outcome to the
 * attached activity. start hands the caller's JSON body and the post id to a new ShareTask. The
 * task posts the body to a URL ending in the id and returns whether the response code was success.
 * Tasks are neither tracked nor cancelled, and the callbacks carry no post id, so the activity
 * learns only the message or the failed response.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class SharePostTaskFragment extends Fragment {
    public interface SharePostTaskCallbacks {
        void onSharePostSuccess(String message);
        void onSharePostFailed(WebResponse error);
    }

    //Callbacks
    private SharePostTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof SharePostTaskCallbacks)) {
            // Attaching to an activity without SharePostTaskCallbacks throws here, so only an
            // activity that implements it can host this fragment.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (SharePostTaskCallbacks) context;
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
        // Results that arrive while the fragment is detached are discarded, not delivered later.
        mTaskCallbacks = null;
    }

    /**
     * params is sent as the request body exactly as given. postId becomes the last path segment;
     * for example, 42 yields a URL ending in /share/42. Call from the main thread, as
     * AsyncTask.execute requires.
     */
    public void start(JSONObject params, long postId) {
        new ShareTask(postId, params).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Share Post
    private class ShareTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Request data
        private long mPostId;
        private JSONObject mObject;

        ShareTask(long postId, JSONObject params) {
            mPostId = postId;
            mObject = params;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            // The id is concatenated as a decimal number, so a negative or zero id is still sent
            // as written.
            String url = "https://social.example/mobileapi/v1/post/share/" + mPostId;
            //WebService
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mObject);
            //Check if success
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    // The success message comes from the server's response, not from local text.
                    mTaskCallbacks.onSharePostSuccess(mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onSharePostFailed(mWebResponse);
                }
            }
        }
    }
}

/*
 * Posts a reply to an existing comment. start builds the same body as a new comment, post_id and
 * description, and a background ReplyTask POSTs it to the parent comment's URL. onPostExecute
 * reports success, or passes the WebResponse on failure, through CommentReplyTaskCallbacks. The
 * fragment is retained, and its callback reference is set in onAttach and cleared in onDetach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyPostTaskFragment extends Fragment {
    /**
     * Null while detached; a reply that finishes then produces no callback.
     */
    private CommentReplyTaskCallbacks mTaskCallbacks;

    public interface CommentReplyTaskCallbacks {

        void onReplySuccess();

        void onReplyFailed(WebResponse response);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof CommentReplyTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mTaskCallbacks = (CommentReplyTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when Activity and/or View gets destroyed
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the callback to avoid memory leaks.
        mTaskCallbacks = null;
    }

    /**
     * commentId is not placed in the body; it is kept apart so that it can form the URL path.
     */
    public void start(long postId, long commentId, String description) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post_id", postId);
            jsonObject.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put above threw, the body goes out missing that field.
        new ReplyTask(jsonObject, commentId).execute();
    }

    private class ReplyTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        private JSONObject mRequestBody;
        private long mCommentId;

        ReplyTask(JSONObject jsonObject, long commentId) {
            mRequestBody = jsonObject;
            mCommentId = commentId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            // e.g. parent comment 17 gives POST .../comment/17; the edit fragment uses the same
            // path with PUT, so the HTTP method alone tells replying from editing.
            String url = "https://api.app-backend.example/mobileapi/v1/comment/" + mCommentId;
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mRequestBody);

            // Only the response code decides the outcome; the reply's server data is not parsed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after the request; without an attached Activity the outcome
            // is dropped.
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onReplySuccess();
                } else {
                    mTaskCallbacks.onReplyFailed(mWebResponse);
                }
            }
        }
    }
}

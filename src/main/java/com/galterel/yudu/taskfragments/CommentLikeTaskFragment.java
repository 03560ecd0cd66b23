/*
 * Sends a like request for a comment and copies the server's resulting like state back into the
 * same Comment object. start gives the Comment to a LikeTask, which POSTs with no body to the
 * comment-like URL keyed by the comment ID. On the background thread it reads like_status and
 * like_count from the response's data object. onPostExecute then hands that same Comment to the
 * success or the failure callback. The callbacks are bound in onAttach and cleared in onDetach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentLikeTaskFragment extends Fragment {
    private CommentLikeTaskCallbacks mLikeCallbacks;

    public interface CommentLikeTaskCallbacks {

        void onCommentLikeSuccess(Comment comment);

        void onCommentLikeFailed(Comment comment, WebResponse response);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof CommentLikeTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mLikeCallbacks = (CommentLikeTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when Activity and/or View
        // gets destroyed
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clear the callback to avoid memory leaks.
        mLikeCallbacks = null;
    }

    public void start(Comment comment) {
        new LikeTask(comment).execute();
    }

    private class LikeTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        /**
         * Holds the caller's own Comment instance; parseResponse changes it in place, so every
         * holder of that reference sees the new values.
         */
        private Comment mComment;

        LikeTask(Comment comment) {
            mComment = comment;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            String url = "https://api.app-backend.example/mobileapi/v1/comment-like/" + mComment.getCommentId();
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(null);

            // Parsing runs only after a success code, and a parse failure turns the result into
            // false.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mLikeCallbacks != null) {
                if (result) {
                    // By now the Comment already holds the like status and count returned by the
                    // server.
                    mLikeCallbacks.onCommentLikeSuccess(mComment);
                } else {
                    // The Comment is passed back unchanged if the request failed, or possibly
                    // partly changed if parsing failed.
                    mLikeCallbacks.onCommentLikeFailed(mComment, mWebResponse);
                }
            }
        }

        private boolean parseResponse(String responseString) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseString).getJSONObject("data");
                // A missing or null like_status is stored as false.
                mComment.setLikeStatus(!jsonObject.isNull("like_status") && jsonObject.getBoolean("like_status"));
                // e.g. data {"like_status": true, "like_count": 5} sets true and 5, and a null
                // like_count sets 0; the status is written before the count is read, so a
                // non-numeric like_count leaves the new status in place and returns false.
                mComment.setLikeCount(jsonObject.isNull("like_count") ? 0 : jsonObject.getInt("like_count"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Replaces the success code so that the failure callback receives an error code
                // and the invalid-response message.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            return true;
        }
    }

}

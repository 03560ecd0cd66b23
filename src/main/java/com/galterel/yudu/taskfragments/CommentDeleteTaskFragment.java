package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

/**
 * Retained fragment that deletes one comment by id and reports the outcome to the host Activity
 * through CommentDeleteTaskCallbacks.
 */
public class CommentDeleteTaskFragment extends Fragment {
    private CommentDeleteTaskCallbacks mTaskCallbacks;

    public interface CommentDeleteTaskCallbacks {

        void onDeleteCommentSuccess();

        void onDeleteCommentFailed(WebResponse response);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof CommentDeleteTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mTaskCallbacks = (CommentDeleteTaskCallbacks) context;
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

    public void start(long commentId) {
        new CommentTask(commentId).execute();
    }

    private class CommentTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        private long mCommentId;

        CommentTask(long resID) {
            mCommentId = resID;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            String url = "https://api.app-backend.example/mobileapi/v1/comment/" + mCommentId;
            WebService webService = new WebService(url, "DELETE");
            // No request body is sent, so the comment id in the path is all the server gets.
            mWebResponse = webService.sendHttpRequest(null);

            // Any code other than success counts as failure. The whole WebResponse then goes to
            // onDeleteCommentFailed so the caller can show its message.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the Activity detached before the request finished, the outcome is discarded.
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onDeleteCommentSuccess();
                } else {
                    mTaskCallbacks.onDeleteCommentFailed(mWebResponse);
                }
            }
        }
    }
}

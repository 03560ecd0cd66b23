/*
 * Updates the text of an existing comment. start puts the new description into a JSON body, and a
 * background CommentTask sends it with PUT to the comment's own URL. onPostExecute then either
 * signals success or hands the WebResponse to the Activity through CommentEditTaskCallbacks. The
 * fragment is retained, and the callback reference is bound in onAttach and cleared in onDetach,
 * so a result arriving while no Activity is attached is not delivered.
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

public class CommentEditTaskFragment extends Fragment {
    /**
     * Null from onDetach until the next onAttach; the check in onPostExecute depends on this.
     */
    private CommentEditTaskCallbacks mTaskCallbacks;

    public interface CommentEditTaskCallbacks {

        void onCommentEditSuccess();

        void onCommentEditFailed(WebResponse response);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof CommentEditTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mTaskCallbacks = (CommentEditTaskCallbacks) context;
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

    public void start(long commentId, String description) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the stack trace is printed and the request is still sent, with a body
            // that lacks description.
            jsonObject.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CommentTask(commentId, jsonObject).execute();
    }

    private class CommentTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        private long mCommentId;
        private JSONObject mRequestBody;

        CommentTask(long commentId, JSONObject jsonObject) {
            mCommentId = commentId;
            mRequestBody = jsonObject;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            // The comment is chosen only by its ID in the path, e.g. comment 17 gives
            // .../comment/17.
            String url = "https://api.app-backend.example/mobileapi/v1/comment/" + mCommentId;
            WebService webService = new WebService(url, "PUT");
            mWebResponse = webService.sendHttpRequest(mRequestBody);

            // Success depends only on the response code; the response body is not read, so the
            // success callback carries no data.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; without an attached Activity the outcome is silently
            // dropped.
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onCommentEditSuccess();
                } else {
                    mTaskCallbacks.onCommentEditFailed(mWebResponse);
                }
            }
        }
    }
}

/*
 * Creates a comment on a post. start builds a JSON body holding post_id and description, and a
 * background CommentTask POSTs it to the comment collection URL. onPostExecute reports to the
 * Activity through CommentPostTaskCallbacks. Unlike the reply fragment, no comment ID appears in
 * the URL: the target post travels only in the body. The fragment is retained, and its callback
 * reference exists only while an Activity is attached.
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

public class CommentPostTaskFragment extends Fragment {
    /**
     * Null while no Activity is attached; onPostExecute checks it.
     */
    private CommentPostTaskCallbacks mTaskCallbacks;

    public interface CommentPostTaskCallbacks {

        void onCommentPostSuccess();

        void onCommentPostFailed(WebResponse response);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This ensures that the Activity containing this fragment has implemented the callback
        // interface. If not, it throws an IllegalStateException.
        if (!(context instanceof CommentPostTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's results.
        mTaskCallbacks = (CommentPostTaskCallbacks) context;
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

    public void start(long postId, String description) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both fields share one try, so if the first put throws, description is skipped and
            // the partial object is still sent.
            jsonObject.put("post_id", postId);
            jsonObject.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new CommentTask(jsonObject).execute();
    }

    private class CommentTask extends AsyncTask<JSONObject, Void, Boolean> {
        private WebResponse mWebResponse;
        private JSONObject mRequestBody;

        CommentTask(JSONObject jsonObject) {
            mRequestBody = jsonObject;
        }

        @Override
        protected Boolean doInBackground(JSONObject... postParamsArrays) {

            // The path carries no ID; the server learns which post to comment on only from post_id
            // in the body.
            String url = "https://api.app-backend.example/mobileapi/v1/comment";
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mRequestBody);

            // The response body is never read, so the success callback receives nothing from the
            // server.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; with no attached Activity the result is discarded.
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onCommentPostSuccess();
                } else {
                    mTaskCallbacks.onCommentPostFailed(mWebResponse);
                }
            }
        }
    }
}

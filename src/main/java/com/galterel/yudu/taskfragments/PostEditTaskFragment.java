/*
 * Sends a new description for a post to the backend as the JSON body of a PUT, in a background
 * task. The outcome goes to the hosting activity through PostEditTaskCallbacks. start builds the
 * body on the calling thread before creating the task. The task checks only the response code and
 * never reads the body, so no updated post comes back. The fragment is retained across
 * configuration changes and forwards results only while an activity is attached.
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

public class PostEditTaskFragment extends Fragment
{
    private PostEditTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PostEditTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PostEditTaskCallbacks) context;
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

    public void start(long postId, String newDescription)
    {
        JSONObject dataObject = new JSONObject();
        try
        {
            // Produces a body like {"description":"new text"}. A null description removes the key
            // and sends {}. A JSONException here is only logged, and the request is still sent.
            dataObject.put("description", newDescription);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // Each call starts an independent request; nothing cancels an earlier edit of the same
        // post.
        new EditTask(postId, dataObject).execute();
    }

    public interface PostEditTaskCallbacks
    {
        void onPostEditSuccess();
        void onPostEditFailed(WebResponse webResponse);
    }

    private class EditTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;
        private long mPostId;
        private JSONObject mObject;

        EditTask(long postId, JSONObject object)
        {
            mPostId = postId;
            mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String endPointUrl = "https://backend.example/mobileapi/v1/post/" + mPostId;
            WebService webService = new WebService(endPointUrl, "PUT");
            // mObject, built in start, is the request body.
            mWebResponse = webService.sendHttpRequest(mObject);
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
                    // The success callback has no arguments, so the host must remember which post
                    // and text it submitted.
                    mTaskCallbacks.onPostEditSuccess();
                }
                else
                {
                    mTaskCallbacks.onPostEditFailed(mWebResponse);
                }
            }
        }
    }
}

/*
 * Sends a POST to the notify endpoint for a post in a background task. It stores the notification
 * status the server returns onto the same Post through setNotifSubsciptionStatus. The hosting
 * activity implements PostNotifyTaskCallbacks and receives that Post in both outcomes; the failure
 * callback takes the WebResponse first. A missing data object or a status that cannot be read as a
 * boolean becomes an error with a localized invalid-response message. Each start runs its own
 * task, and the retained fragment forwards results only while an activity is attached.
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

public class PostNotifyTaskFragment extends Fragment
{
    private PostNotifyTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof PostNotifyTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PostNotifyTaskCallbacks) context;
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
        // Every call sends its own request; repeated taps are not merged or cancelled.
        new NotifyTask(post).execute();
    }

    public interface PostNotifyTaskCallbacks
    {
        void onNotifyPostSuccess(Post post);
        void onNotifyPostFailed(WebResponse webResponse, Post post);
    }

    private class NotifyTask extends AsyncTask<JSONObject, Void, Boolean>
    {
        private WebResponse mWebResponse;

        private Post mPost;

        NotifyTask(Post post)
        {
            mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // For example, post id 12 posts to .../notify-post/12 with no body.
            String endPointUrl = "https://backend.example/mobileapi/v1/notify-post/" + mPost.getPostId();
            WebService webService = new WebService(endPointUrl, "POST");
            mWebResponse = webService.sendHttpRequest(null);
            if(mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
            {
                // The parse result becomes the task result, so an unreadable body fails even after
                // an HTTP success.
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
                    mTaskCallbacks.onNotifyPostSuccess(mPost);
                }
                else
                {
                    mTaskCallbacks.onNotifyPostFailed(mWebResponse, mPost);
                }
            }
        }

        private boolean parseResponse(String responseStr)
        {
            JSONObject dataObject;
            try
            {
                JSONObject rootObject = new JSONObject(responseStr);
                dataObject = rootObject.getJSONObject("data");
                // A missing key or JSON null counts as not subscribed; a value that is not a
                // boolean throws and fails the task.
                boolean notifStatus = !dataObject.isNull("notification_status") && dataObject.getBoolean("notification_status");
                // The Post is changed on the worker thread, before onPostExecute reports success.
                mPost.setNotifSubsciptionStatus(notifStatus);
                return true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Overwrites the server's success code so onNotifyPostFailed sees an error and a
                // localized message.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

        }
    }
}

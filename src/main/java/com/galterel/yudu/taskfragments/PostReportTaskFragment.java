/*
 * Reports a post to the server from a retained fragment that has no UI. start(post) launches an
 * AsyncTask that sends a POST with no body to the report-post endpoint for that post's ID, and the
 * outcome goes back to the host activity through PostReportTaskCallbacks. The host must implement
 * that interface or onAttach throws. The callback reference is set on attach and cleared on
 * detach, so a result that arrives while no activity is attached is dropped. Because the instance
 * is retained across configuration changes, a running task still reaches the callback that the
 * next activity's onAttach installs.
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

public class PostReportTaskFragment extends Fragment {

    /**
     * Host activity, set in onAttach and nulled in onDetach; the task reads it on the main thread
     * when it finishes.
     */
    private PostReportTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (context instanceof PostReportTaskCallbacks) {
            mTaskCallbacks = (PostReportTaskCallbacks) context;
        } else {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }


    private class ReportTask extends AsyncTask<JSONObject, Void, Boolean> {

        private Post mPost;
        private WebResponse mWebResponse;

        ReportTask(Post post) {
            this.mPost = post;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://social-app.example/mobileapi/v1/report-post/" + mPost.getPostId();
            WebService webService = new WebService(url, "POST");
            // Runs on the worker thread; the response is kept in a field so onPostExecute can pass
            // its message on success or the whole response on failure.
            mWebResponse = webService.sendHttpRequest(null);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mTaskCallbacks != null) {
                if (aBoolean) {
                    mTaskCallbacks.onReportPostSuccess(mPost, mWebResponse.getMessage());
                } else {
                    mTaskCallbacks.onReportPostFailed(mPost, mWebResponse);
                }
            }
        }
    }

    public void start(Post post) {
        ReportTask reportTask = new ReportTask(post);
        reportTask.execute();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }


    public interface PostReportTaskCallbacks {
        void onReportPostSuccess(Post post, String successMessage);
        void onReportPostFailed(Post post, WebResponse response);
    }
}

/*
 * Loads one page of posts for a given timeline ID on a background thread and passes the posts, or
 * the failed response, to the host activity. The host must implement OthersTimeLineTaskCallback,
 * held between onAttach and onDetach; since the fragment is retained, results go to whatever host
 * is attached on completion. start creates a TimelineTask that reads the next page from the shared
 * Pagination and requests it. parseResponse updates that Pagination and builds the Post list, and
 * onPostExecute reports on the main thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OthersTimelineTaskFragment extends Fragment {

    private OthersTimeLineTaskCallback mOthersTimeLineTaskCallback;

    /**
     * isRefresh comes back exactly as passed to start. The failure callback gets the WebResponse,
     * possibly rewritten to an error by parseResponse.
     */
    public interface OthersTimeLineTaskCallback{
        void onOthersTimeLineGetSuccess(ArrayList<Post> posts, boolean isRefresh);
        void onOthersTimeLineGetFailure(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof OthersTimeLineTaskCallback)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mOthersTimeLineTaskCallback = (OthersTimeLineTaskCallback) context;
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
        // Clear the callback reference so we don't accidentally call it (it was Activity-specific anyway!).
        mOthersTimeLineTaskCallback = null;
    }

    private class TimelineTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;
        private boolean mIsRefresh;
        private int mPage;
        private Pagination mPagination;
        private ArrayList<Post> mPostList;
        private long mTimeLineID;
        private String mUrlEnd;

        /**
         * Example: with getCurrentPage() returning 5, a refresh loads page 1 and a load-more loads
         * page 6. The Pagination is read here on the caller's thread and updated later on the
         * worker thread.
         */
        TimelineTask(boolean isRefresh, Pagination pagination, long timelineID, String urlEnd){

            //increase current page if existing list items are loaded, otherwise load the first page
            mPage = isRefresh? 1 : pagination.getCurrentPage() + 1;
            mIsRefresh = isRefresh;
            mPagination = pagination;
            mTimeLineID = timelineID;
            mUrlEnd = urlEnd;
        }

        /**
         * The worker thread runs at priority 9, which is background (10) plus one more-favorable
         * step (-1).
         */
        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // set the thread priority to slightly above background
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // The timeline ID goes into the path and urlEnd is appended verbatim after the page
            // number. For example, ID 42, page 6 and an empty urlEnd give feed/42?page=6.
            String url ="https://app-backend.example/mobileapi/v1/feed/" + mTimeLineID
                    + "?page=" + mPage  + mUrlEnd;

            WebService webService = new WebService(url,"GET");
            JSONObject jsonObject = null;
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // The && short-circuits, so a non-success code skips parsing, leaves mPostList null
            // and is reported as returned.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    &&  parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A null callback means no host is attached, and the result is discarded.
            if(mOthersTimeLineTaskCallback !=null){
                if(success){
                    mOthersTimeLineTaskCallback.onOthersTimeLineGetSuccess(mPostList, mIsRefresh);
                } else {
                    mOthersTimeLineTaskCallback.onOthersTimeLineGetFailure(mWebResponse);
                }
            }
        }

        /**
         * Fails when the body is not JSON or lacks a data object or a posts array. It first sets
         * mWebResponse to an error with a localized message, so the failure callback carries that
         * message.
         */
        private boolean parseResponse(String response){
            JSONObject jsonObject = null;
            JSONArray jsonArray;

            try {
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("data");
                // The Pagination update comes before posts is read. A data object without posts
                // therefore still changes the shared pagination, even though the task then fails.
                mPagination.updateForJSONObject(jsonObject);
                jsonArray = jsonObject.getJSONArray("posts");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if(jsonArray == null){
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            // A new list is built per response; an empty posts array gives an empty list and still
            // succeeds.
            mPostList = new ArrayList<>();

            for(int i =0; i < jsonArray.length(); i++ ){

                JSONObject postObject = null;

                try {
                    // A non-object entry leaves postObject null and is skipped, so the list may be
                    // shorter than the array.
                    postObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(postObject != null){
                    Post post = Post.parsePostDetails(postObject);
                    mPostList.add(post);
                }

            }

            return true;
        }

    }

    public void start(boolean isRefresh, Pagination pagination, long timelineID, String urlEnd){
        // Uses the thread pool, so this load can run alongside other AsyncTasks. Every call starts
        // its own task.
        new TimelineTask(isRefresh, pagination, timelineID, urlEnd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

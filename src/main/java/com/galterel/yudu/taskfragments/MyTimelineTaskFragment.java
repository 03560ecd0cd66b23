/*
 * Loads one page of posts from the feed endpoint off the main thread and hands the result to the
 * host activity. The host must implement MyTimelineCallbacks, which is captured in onAttach and
 * cleared in onDetach. Because the fragment is retained, a task reports to whichever activity is
 * attached when it finishes, or to none. start builds a TimelineTask that takes its page number
 * from the shared Pagination and requests that page in doInBackground. parseResponse updates the
 * same Pagination and builds the Post list, and onPostExecute delivers success or failure on the
 * main thread.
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

public class MyTimelineTaskFragment extends Fragment {

    private MyTimelineCallbacks mMyTimelineCallbacks;

    /**
     * isRefresh is echoed back exactly as given to start. The failure callback receives the
     * WebResponse, whose code and message parseResponse may have rewritten.
     */
    public interface MyTimelineCallbacks {
        void onMyTimelineSuccess(ArrayList<Post> posts, boolean isRefresh);
        void onMyTimelineFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof MyTimelineCallbacks)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mMyTimelineCallbacks = (MyTimelineCallbacks) context;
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
        mMyTimelineCallbacks = null;
    }

    private class TimelineTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;
        private boolean mIsRefresh;
        private int mPage;
        private Pagination mPagination;
        private ArrayList<Post> mPostList;
        private String mUrlEnd = "";
        private String mFilterEnd = "";

        /**
         * Example: if getCurrentPage() returns 3, a refresh requests page 1 and a load-more
         * requests page 4. The page is read here on the calling thread, and the same Pagination is
         * written later by parseResponse on the worker thread.
         */
        TimelineTask(boolean isRefresh, Pagination pagination, String urlEnd, String filterEnd){

            //increase current page if existing list items are loaded, otherwise load the first page
            mPage = isRefresh? 1 : pagination.getCurrentPage() + 1;
            mIsRefresh = isRefresh;
            mPagination = pagination;
            mUrlEnd = urlEnd;
            mFilterEnd = filterEnd;

        }

        /**
         * Runs on a worker thread at priority 9, which is background (10) plus one more-favorable
         * step (-1).
         */
        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // set the thread priority to slightly above background
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // urlEnd and filterEnd are appended verbatim after the page number, so any separator
            // must be part of those strings. With page 4 and both strings empty, the query ends in
            // page=4.
            String url ="https://app-backend.example/mobileapi/v1/feed?page="
                            + mPage + mUrlEnd + mFilterEnd;

            WebService webService = new WebService(url,"GET");
            JSONObject jsonObject = null;
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // The && short-circuits, so parseResponse runs only for a success code. On any other
            // code mPostList stays null and the host gets the WebResponse as returned.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    &&  parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A null callback means the fragment is detached at delivery time, and the result is
            // dropped.
            if(mMyTimelineCallbacks !=null){
                if(success){
                    mMyTimelineCallbacks.onMyTimelineSuccess(mPostList, mIsRefresh);
                } else {
                    mMyTimelineCallbacks.onMyTimelineFailed(mWebResponse);
                }
            }
        }

        /**
         * Returns false when the body is not JSON or lacks a data object or a posts array. In that
         * case it first rewrites mWebResponse to an error with a localized message, so
         * onPostExecute reports it through the failure callback.
         */
        private boolean parseResponse(String response){
            JSONObject jsonObject = null;
            JSONArray jsonArray;

            try {
                jsonObject = new JSONObject(response);

                jsonObject = jsonObject.getJSONObject("data");
                // Pagination is updated before posts is read. A response that has data but no
                // posts array therefore still changes the shared pagination, even though the task
                // then fails.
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

            // A fresh list is built for each response. An empty posts array yields an empty list
            // and still counts as success.
            mPostList = new ArrayList<>();

            for(int i =0; i < jsonArray.length(); i++ ){

                JSONObject postObject = null;

                try {
                    // An entry that is not a JSON object leaves postObject null and is skipped, so
                    // the list can be shorter than the array.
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

    public void start(boolean isRefresh, Pagination pagination, String urlEnd, String filterEnd){
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of queueing behind tasks
        // started with execute(). Each call starts an independent task, and none is cancelled
        // here.
        new TimelineTask(isRefresh, pagination, urlEnd, filterEnd).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

/*
 * Sends a like request for a page on a background AsyncTask and tells the hosting activity the
 * resulting like state. The host must implement PageLikeTaskCallbacks, and the fragment is
 * retained across activity recreation, with onDetach clearing the callback so late results are
 * dropped. start creates a PageTask that POSTs for the page id and reads the boolean "like_status"
 * from the response's "data" object. The caller's list position travels with the task, so either
 * callback can update the matching row.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLikeTaskFragment extends Fragment {

    private PageLikeTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Delivery goes through the cast below, so hosts without the callback interface are
        // rejected at attach time.
        if(!(context instanceof PageLikeTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageLikeTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the in-flight request alive through rotation; the next
        // onAttach rebinds the callback.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    public interface PageLikeTaskCallbacks {

        /**
         * likeStatus is the state reported by the server after the request, not what the caller
         * expected.
         */
        void onPageLikeSuccess(boolean likeStatus, int position);
        void onPageLikeFailed(WebResponse webResponse, int position);
    }

    /**
     * Each call runs its own task, with no deduplication, so tapping twice sends two requests that
     * report separately.
     */
    public void start(long pageID, int position) {
        PageTask task = new PageTask(pageID, position);
        task.execute();
    }

    private class PageTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mTimelineId;
        private int mPosition;
        private boolean mLikeStatus;
        private WebResponse mWebResponse;

        PageTask(long pageID, int position) {
            mTimelineId = pageID;
            mPosition = position;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            String url = "https://social-app.example/mobileapi/v1/page-like/" + mTimelineId;

            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(null);

            // The body is read only on a transport success; a missing or non-boolean like_status
            // also ends in false.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseFollowResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // With no attached activity the outcome is discarded on the main thread.
            if(mTaskCallbacks != null) {
                if (isSuccess) {
                    mTaskCallbacks.onPageLikeSuccess(mLikeStatus, mPosition);
                } else {
                    mTaskCallbacks.onPageLikeFailed(mWebResponse, mPosition);
                }
            }
        }

        private boolean parseFollowResponse(String response) {

            try {
                JSONObject tempObject = new JSONObject(response);
                JSONObject dataObject = tempObject.getJSONObject("data");
                mLikeStatus = dataObject.getBoolean("like_status");
            } catch (JSONException e) {
                e.printStackTrace();
                // The response is rewritten as an error with a localized message so
                // onPageLikeFailed can show it.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            return true;
        }
    }
}

/*
 * Sends a follow request for a timeline on a background thread and reports the follow state
 * returned by the server, along with the list position the caller supplied. start creates a task
 * holding the timeline id and position. doInBackground POSTs to the follow endpoint with no body
 * and, after a success code, parseFollowResponse reads data.follow_status. onPostExecute returns
 * the position with either that status or the WebResponse to the host's callbacks, dropping the
 * result if no activity is attached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTaskFragment extends Fragment {

    private FollowTaskCallbacks mTaskCallbacks;

    public interface FollowTaskCallbacks {
        void onFollowSuccess(int position, boolean isfollowStatus);
        void onFollowFailed(WebResponse webResponse, int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof FollowTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (FollowTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mTaskCallbacks = null;
    }

    public void start(long timelineID, int  position){
        FollowTask mTask = new FollowTask(timelineID,position);
        mTask.execute();
    }

    private class FollowTask extends AsyncTask<JSONObject, Void, Boolean>{
        private long mTimelineId;
        /**
         * Never sent to the server; it is echoed back unchanged so the host can find the item the
         * result belongs to.
         */
        private int mPosition;
        private WebResponse mWebResponse;
        /**
         * Set only by a successful parse. The value reported on success is whatever the server
         * returned, not a state chosen by the client.
         */
        private boolean mFollowStatus;

        FollowTask(long timelineID, int position){
            mTimelineId = timelineID;
            mPosition = position;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            String reqUrl = "https://social-api.example/mobileapi/v1/follow/" + mTimelineId;

            WebService request = new WebService(reqUrl, "POST");
            mWebResponse = request.sendHttpRequest(null);
            // parseFollowResponse runs only after a success response code; otherwise the failure
            // callback gets the WebResponse as received.
            return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) && parseFollowResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (mTaskCallbacks != null){
                if (aBoolean){
                    mTaskCallbacks.onFollowSuccess(mPosition,mFollowStatus);
                }
                else {
                    mTaskCallbacks.onFollowFailed(mWebResponse,mPosition);
                }
            }
        }

        /**
         * Fails if the body is not JSON, has no data object, or has no boolean follow_status. It
         * then marks the response as an error with the invalid-response message, which the failure
         * callback carries.
         */
        private boolean parseFollowResponse(String result){
            try {
                JSONObject jResponse = new JSONObject(result);
                mFollowStatus = jResponse.getJSONObject("data").getBoolean("follow_status");
                return true;
            }
            catch (JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
        }
    }
}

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

/**
 * Headless fragment that sends the group-join request and reports the result to the host activity
 * through GroupJoinTaskCallbacks.
 */
public class GroupJoinTaskFragment extends Fragment {

    // The activity that creates an instance of this fragment must
    // implement this interface in order to receive event callbacks.
    public interface GroupJoinTaskCallbacks {
        void onGroupJoinSuccess(boolean isJoined, int holderPosition);
        void onGroupJoinFailed(WebResponse response, int holderPosition);
    }

    // Use this instance of the interface to deliver action events
    private GroupJoinTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof GroupJoinTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Instantiate the TaskCallbacks so we can send events to the host
        mTaskCallbacks = (GroupJoinTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment, and the task that reads mTaskCallbacks,
        // alive across configuration changes. The new activity is wired in again through onAttach.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a task finishing while no activity is attached drops its result instead
        // of calling into a destroyed activity.
        mTaskCallbacks = null;
    }

    // ===== Call to launch the Group Join task
    public void start(long groupId, int holderPosition) {
        new GroupTask(groupId, holderPosition).execute();
    }

    private class GroupTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private long mTimelineId;
        private boolean mJoinStatus;
        private int mPosition;

        GroupTask (long groupID, int holderPosition) {
            mTimelineId = groupID;
            // The holder position is only handed back through the callbacks, so the host can
            // update the matching row.
            mPosition = holderPosition;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // build the URL string
            String url = "https://api.example/mobileapi/v1/group-join/" + mTimelineId;

            mWebResponse = (new WebService(url, "POST")).sendHttpRequest(null);

            // Short-circuits, so the body is parsed only after a successful request. A parse
            // failure turns mWebResponse into an error before onPostExecute sees it.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean responseData) {
            super.onPostExecute(responseData);
            if (mTaskCallbacks != null) {
                if (responseData) {
                    // mJoinStatus is the server's join_status, which can be false even on this
                    // success path.
                    mTaskCallbacks.onGroupJoinSuccess(mJoinStatus, mPosition);
                }
                else {
                    mTaskCallbacks.onGroupJoinFailed(mWebResponse, mPosition);
                }
            }
        }

        private boolean parseResponse(String response) {

            try {
                JSONObject jsonObject = (new JSONObject(response)).getJSONObject("data");

                // A missing data object or join_status, or a non-boolean value, throws
                // JSONException and lands in the catch.
                mJoinStatus = jsonObject.getBoolean("join_status");

            }
            catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            return true;
        }

    }

}

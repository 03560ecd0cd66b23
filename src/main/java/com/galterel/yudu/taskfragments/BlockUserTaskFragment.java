/*
 * Sends a block request for the user identified by a timeline id on a background thread and
 * reports the resulting block state to the hosting activity. The task posts with no body to a URL
 * ending in the id and, on a success code, reads block_status from the response data. The success
 * callback receives that state with the server message, and the failure callback receives the
 * whole response. The retained fragment rebinds its callback on attach and clears it on detach.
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

public class BlockUserTaskFragment extends Fragment {

    public interface BlockUserTaskCallbacks{

        void onBlockUserSuccess(boolean blockStatus, String successMsg);

        void onBlockUserFailed(WebResponse response);
    }

    private BlockUserTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof BlockUserTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mTaskCallbacks = (BlockUserTaskCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mTaskCallbacks = null;
    }

    public void start(long timelineId){

        BlockTask task = new BlockTask(timelineId);
        task.execute();
    }

    private class BlockTask extends AsyncTask<JSONObject, Void, Boolean>{

        private WebResponse mWebResponse;
        private boolean mBlockStatus;
        private long mTimelineId;

        BlockTask(long timelineId){

            this.mTimelineId = timelineId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            // The id is appended to the path as decimal text; for example, 42 gives a path ending
            // in /block-user/42.
            String url = "https://api.trail-social.example/mobileapi/v1/block-user/" + mTimelineId;

            WebService service = new WebService(url, "POST");

            mWebResponse = service.sendHttpRequest(null);


            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mTaskCallbacks != null){

                if(result){

                    // The block state comes from the server rather than being assumed, so the
                    // caller learns the state that resulted from this request.
                    mTaskCallbacks.onBlockUserSuccess(mBlockStatus, mWebResponse.getMessage());
                }else{
                    mTaskCallbacks.onBlockUserFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String responseData){

            try {

                JSONObject rootData = new JSONObject(responseData);

                JSONObject dataObject = rootData.getJSONObject("data");

                // block_status is required: a missing data object or flag throws JSONException,
                // which turns the whole request into a failure even though the server answered
                // with success.
                mBlockStatus = dataObject.getBoolean("block_status");

                return true;

            } catch (JSONException e) {
                e.printStackTrace();

                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

                return false;
            }
        }
    }
}

package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

/**
 * Retained headless fragment that deletes one notification on the server and reports the outcome
 * to the host activity.
 */
public class NotificationDeleteTaskFragment extends Fragment {

    private NotificationDeleteTaskCallbacks mTaskCallbacks;

    public interface NotificationDeleteTaskCallbacks {
        void onNotificationDeleteSuccess(long notificationId);
        void onNotificationDeleteFailed(WebResponse webResponse);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof NotificationDeleteTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (NotificationDeleteTaskCallbacks) context;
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
        mTaskCallbacks = null;
    }


    private class NotifTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;
        private long mNotifId;

        /**
         * The ID is echoed back on success so the host can remove that row, wherever it is now.
         */
        NotifTask(long notifId){
            mNotifId = notifId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            String url ="https://app-backend.example/mobileapi/v1/notifications/" + mNotifId;

            WebService webService = new WebService(url,"DELETE");
            JSONObject jsonObject = null;
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // Success depends only on the response code. The response body is not read.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(mTaskCallbacks !=null){
                if(success){
                    mTaskCallbacks.onNotificationDeleteSuccess(mNotifId);
                } else {
                    mTaskCallbacks.onNotificationDeleteFailed(mWebResponse);
                }
            }
        }

    }

    public void start(long notifId){
        // execute() uses the serial executor, so this request queues behind any other AsyncTask
        // started with execute().
        new NotifTask(notifId).execute();
    }

}

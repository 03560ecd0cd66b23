/*
 * Fetches the unread notification count on a background thread and passes the number, or the
 * failed WebResponse, to the host activity. The host must implement
 * GetNotificationsCountTaskCallbacks, held in mTaskCallbacks between onAttach and onDetach. start
 * runs a NotifTask, whose doInBackground issues a GET and whose parseResponse stores data.unread
 * in mCount. Its onPostExecute then reports on the main thread.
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

public class NotificationsGetCountTaskFragment extends Fragment {

    private GetNotificationsCountTaskCallbacks mTaskCallbacks;

    public interface GetNotificationsCountTaskCallbacks {
        void onNotificationCountSuccess(int count);
        void onNotificationCountFailed(WebResponse webResponse);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof GetNotificationsCountTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (GetNotificationsCountTaskCallbacks) context;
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
        /**
         * Stays 0 until parseResponse reads data.unread, and is handed to the host only on
         * success.
         */
        private int mCount;

        @Override
        protected Boolean doInBackground(JSONObject... params) {

            String url = "https://app-backend.example/mobileapi/v1/notifications/count";

            WebService webService = new WebService(url,"GET");
            JSONObject jsonObject = null;
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // parseResponse runs only when the code is success. A failing code reaches the host
            // unchanged.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // If the fragment is detached at delivery time, the count or failure is dropped.
            if(mTaskCallbacks !=null){
                if(success){
                    mTaskCallbacks.onNotificationCountSuccess(mCount);
                } else {
                    mTaskCallbacks.onNotificationCountFailed(mWebResponse);
                }
            }
        }

        /**
         * Example: {"data":{"unread":5}} sets mCount to 5, and getInt also accepts a numeric
         * string such as "5". If the body is not JSON, data is missing, or unread is absent or not
         * convertible to int, a JSONException is thrown. The response is then marked as an error
         * with a localized message and false is returned.
         */
        private boolean parseResponse(String response){
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(response);

                jsonObject = jsonObject.getJSONObject("data");
                mCount = jsonObject.getInt("unread");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            return true;
        }

    }

    public void start(){
        // execute() uses AsyncTask's serial executor, so this request waits behind other tasks
        // started the same way.
        new NotifTask().execute();
    }

}

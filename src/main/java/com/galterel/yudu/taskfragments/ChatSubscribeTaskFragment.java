/*
 * Sends a chat subscription for one thread to the backend from a retained fragment that has no UI.
 * start builds a JSON body holding this device's number and passes it, with the thread ID, to a
 * background ChatTask that POSTs it to the thread's subscribe URL. There is no callback interface,
 * so start returns at once and nothing here learns whether the request succeeded.
 */
package com.galterel.yudu.taskfragments;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSubscribeTaskFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when Activity and/or View
        // gets destroyed
        setRetainInstance(true);
    }

    public void start(long mThreadID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_number", DeviceUtils.getDeviceNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The thread ID and body reach the task through its constructor rather than through
        // execute's arguments, so execute is called with none.
        new ChatTask(mThreadID, jsonObject).execute();
    }

    private class ChatTask extends AsyncTask<JSONObject, Void, Boolean> {

        private long mThreadID;
        private WebResponse mWebResponse;
        private JSONObject mRequestBody;

        ChatTask(long threadID, JSONObject object) {
            mThreadID = threadID;
            mRequestBody = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... convertViewHolderArrays) {
            String url;
            WebService webService;
            url = "https://api.app-backend.example/mobileapi/v1/chat/subscribe/" + mThreadID;
            webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mRequestBody);
            // True only when WebService reports the success code; ChatTask defines no
            // onPostExecute, so this value goes no further.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }
    }
}

/*
 * Removes a chat subscription by the same route the subscribe fragment uses. start wraps this
 * device's number in a JSON body, and a background ChatTask sends it to the thread's subscribe URL
 * with DELETE instead of POST. The fragment is retained across Activity recreation and has no
 * callbacks, so callers get no report of success or failure.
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

public class ChatUnsubscribeTaskFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void start(long mThreadID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_number", DeviceUtils.getDeviceNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
            // The URL is identical to the subscribe request; only the HTTP method set below
            // differs, e.g. thread 42 gives .../chat/subscribe/42 sent with DELETE.
            url = "https://api.app-backend.example/mobileapi/v1/chat/subscribe/" + mThreadID;
            webService = new WebService(url, "DELETE");
            mWebResponse = webService.sendHttpRequest(mRequestBody);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }
    }
}

/*
 * Tells the server that push notifications are enabled for this device. start builds a JSON body
 * with the device number, the session's FCM token and "push_status" set to "enabled". An AsyncTask
 * then sends that body with PUT to the push-status endpoint. The task has no onPostExecute and the
 * fragment holds no callbacks, so no host hears the outcome; the fragment is retained across
 * configuration changes.
 */
package com.galterel.yudu.taskfragments;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStatusTaskFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }


    private class PushTask extends AsyncTask<JSONObject, Void, Boolean> {

        private JSONObject mObject;
        private WebResponse mWebResponse;

        PushTask(JSONObject object) {
            this.mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://social-app.example/mobileapi/v1/push-status";
            WebService webService = new WebService(url, "PUT");
            // The body built in start is sent as it is; the Boolean result reflects only whether
            // the response code was success.
            mWebResponse = webService.sendHttpRequest(mObject);

            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void start() {
        JSONObject object = new JSONObject();
        try {
            object.put("device_number", DeviceUtils.getDeviceNo());
            object.put("device_token", SessionUtils.getInstance().getFcmToken());
            object.put("push_status", "enabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PushTask pushTask = new PushTask(object);
        pushTask.execute();
    }
}

/*
 * Turns one named notification setting on or off through the server and reports the outcome, with
 * that name, to the attached activity. start builds the request body from the name and the flag,
 * then a SettingsTask sends it with PUT on a background thread. The task keeps the name and
 * returns it in both callbacks, so several toggles can be in flight and still be told apart. The
 * fragment is retained across configuration changes while onAttach and onDetach swap the callback
 * target.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class  UpdateNotificationSettingTaskFragment extends Fragment {
    public interface UpdateNotificationSettingTaskCallbacks {
        void onUpdateSettingsSuccess(String name);
        void onUpdateSettingsFailed(WebResponse error, String name);
    }

    //Callbacks
    private UpdateNotificationSettingTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof UpdateNotificationSettingTaskCallbacks)) {
            // Attaching to an activity without UpdateNotificationSettingTaskCallbacks throws here.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (UpdateNotificationSettingTaskCallbacks) context;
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
        // A task that finishes while the fragment is detached sees null and reports nothing.
        mTaskCallbacks = null;
    }

    /**
     * For name "sample" and status false, the body is {"name":"sample","status":false}; the flag
     * is a JSON boolean, not a string. Call from the main thread, as AsyncTask.execute requires.
     */
    public void start(String name, boolean status) {
        //Params
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Run task
        new SettingsTask(name, object).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Notification Settings
    private class SettingsTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private WebResponse mWebResponse;

        //Result
        private String mNotifName;
        private JSONObject mObject;

        SettingsTask(String notifName, JSONObject object) {
            mNotifName = notifName;
            mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            //WebService
            WebService webService = new WebService("https://social.example/mobileapi/v1/notification-settings", "PUT");
            // A PUT with the prepared body. Success depends only on the response code; the body is
            // not parsed.
            mWebResponse = webService.sendHttpRequest(mObject);
            //Check if success
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    // Success carries only the name, with no server message; failure adds the
                    // WebResponse.
                    mTaskCallbacks.onUpdateSettingsSuccess(mNotifName);
                } else {
                    mTaskCallbacks.onUpdateSettingsFailed(mWebResponse, mNotifName);
                }
            }
        }
    }
}

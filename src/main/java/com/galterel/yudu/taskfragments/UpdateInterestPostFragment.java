/*
 * Posts a caller-built JSON body to the interests endpoint on a background thread and tells the
 * attached activity whether the server accepted it. start wraps the object in an
 * UpdateInterestTask, which sends it unchanged and succeeds only on the success response code.
 * Success carries no data, while failure passes the whole WebResponse so the activity can show its
 * message. Tasks are not tracked, so repeated start calls run side by side and each reports
 * separately.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONObject;

public class UpdateInterestPostFragment extends Fragment {
    public interface UpdateInterestPostFragmentCallbacks {
        void onUpdateInterestSuccess();
        void onUpdateInterestFailed(WebResponse error);
    }

    //Callbacks
    private UpdateInterestPostFragmentCallbacks mUpdateInterestPostFragmentCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof UpdateInterestPostFragmentCallbacks)) {
            // Attaching to a context without UpdateInterestPostFragmentCallbacks throws, so the
            // hosting activity must implement it.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mUpdateInterestPostFragmentCallbacks = (UpdateInterestPostFragmentCallbacks) context;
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
        // Once this is cleared, both branches of onPostExecute skip reporting until the next
        // attach.
        mUpdateInterestPostFragmentCallbacks = null;
    }

    /**
     * object is sent as the body; this fragment never inspects its content. Call from the main
     * thread, as AsyncTask.execute requires.
     */
    public void start(JSONObject object) {
        new UpdateInterestTask(object).execute();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //Interests
    private class UpdateInterestTask extends AsyncTask<JSONObject, Void, Boolean> {

        //WebService
        private JSONObject mObject;
        private WebResponse mWebResponse;

        UpdateInterestTask(JSONObject object) {
            mObject = object;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            String url = "https://social.example/mobileapi/v1/interests";
            //WebService
            WebService webService = new WebService(url, "POST");
            // The response is kept in a field so that the failure branch on the main thread can
            // pass it on as is.
            mWebResponse = webService.sendHttpRequest(mObject);
            //Check if success
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        /**
         * The null check sits inside each branch, so a result that finishes while the fragment is
         * detached is dropped either way.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //All checks done
            if (success) {
                if (mUpdateInterestPostFragmentCallbacks != null) {
                    mUpdateInterestPostFragmentCallbacks.onUpdateInterestSuccess();
                }
            } else {
                if (mUpdateInterestPostFragmentCallbacks != null) {
                    mUpdateInterestPostFragmentCallbacks.onUpdateInterestFailed(mWebResponse);
                }
            }
        }
    }
}

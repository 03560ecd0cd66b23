/*
 * Posts a user_id and page_id pair to the page-add-member endpoint and reports success or failure,
 * together with the user ID, to the host activity. start cancels the previously tracked task if it
 * still exists, builds the JSON body and runs a new PageTask, keeping only a weak reference to it.
 * The host must implement PageAddTaskCallbacks, stored in the public mTaskCallbacks field and
 * cleared on detach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PageAddMemberTaskFragment extends Fragment{

    public PageAddTaskCallbacks mTaskCallbacks;
    /**
     * Weak, so the fragment does not keep the task alive. Once the task is collected, cleanupTasks
     * finds nothing to cancel.
     */
    private WeakReference<PageTask> mTaskReference;

    public interface PageAddTaskCallbacks {

        void onAddFriendPageSuccess(long userId);
        void onAddFriendPageFailed(WebResponse webResponse, long userId);

    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof PageAddTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageAddTaskCallbacks) context;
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


    private class PageTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;
        private JSONObject mParams = null;
        private long mUserID;

        /**
         * userId is kept apart from the JSON body so both callbacks can name the user the request
         * was for.
         */
        PageTask(JSONObject params, long userId) {
            mParams = params;
            mUserID = userId;
        }


        /**
         * Cancellation is checked once, before the request. A task cancelled before it starts
         * returns false without any network call.
         */
        @Override
        public Boolean doInBackground(JSONObject... params) {

            //check for cancelled
            if(isCancelled()){
                return false;
            }

            String url = "https://app-backend.example/mobileapi/v1/page-add-member";
            WebService webService = new WebService(url, "POST");
            mWebResponse = webService.sendHttpRequest(mParams);
            // Success depends only on the response code; the body is not parsed.
            return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success));

        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if(isCancelled()){
                return;
            }

            // When no host is attached, neither callback runs and the result is lost.
            if (mTaskCallbacks != null)
            {
                if(success){
                    mTaskCallbacks.onAddFriendPageSuccess(mUserID);
                } else {
                    mTaskCallbacks.onAddFriendPageFailed(mWebResponse, mUserID);
                }

            }
        }

    }

    public void start(long userId, long pageId){

        // Cancelling first leaves at most one tracked task. AsyncTask sends a cancelled task to
        // onCancelled instead of onPostExecute, so the earlier request's callback does not fire.
        cleanupTasks();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("page_id", pageId);
        } catch (JSONException e) {
            // A JSONException is only logged, and the task still starts with whatever keys were
            // added.
            e.printStackTrace();
        }

        PageTask pageTask = new PageTask(params, userId);
        mTaskReference= new WeakReference<>(pageTask);
        // execute() queues the task on AsyncTask's serial executor.
        pageTask.execute();
    }

    private void cleanupTasks(){

        // Both checks are needed: either no task has been started yet, or the weak reference has
        // already been cleared.
        if(mTaskReference != null && mTaskReference.get() != null) {

            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }


    }


}

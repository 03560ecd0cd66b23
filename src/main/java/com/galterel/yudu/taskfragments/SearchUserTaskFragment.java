/*
 * Runs a user search by keyword off the main thread and reports either the parsed users or the
 * failed response to whichever activity is attached at that moment. The fragment is retained
 * across configuration changes, so a running FriendsTask keeps pointing at the same fragment while
 * onAttach and onDetach swap the callback target. start cancels any earlier search before it
 * launches a new one, so only the latest keyword can report. Both outcomes carry the caller's
 * source tag back, so the activity can route the result to whoever asked.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserTaskFragment extends Fragment {

    /**
     * Implemented by the host activity. The success list may be empty. The failure passes the
     * WebResponse, whose code and message describe the error.
     */
    public interface FriendsSearchTaskCallbacks {
        void onFriendSearchSuccess(ArrayList<User> friendsList, String sourceFragmentTag);
        void onFriendSearchFailed(WebResponse error, String sourceFragmentTag);
    }

    //Task
    private WeakReference<FriendsTask> mTaskReference = null;

    //Callbacks
    private FriendsSearchTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that container activity implement the callback interface
        if (!(context instanceof FriendsSearchTaskCallbacks)) {
            // Attaching to a context that lacks the interface fails here, so only an activity
            // implementing FriendsSearchTaskCallbacks can host this fragment.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        // Hold a reference to the parent Activity so we can report back the task's
        // current progress and results.
        mTaskCallbacks = (FriendsSearchTaskCallbacks) context;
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
        // Cleared so that results arriving between detach and the next attach are dropped rather
        // than sent to the old activity; onAttach sets it again.
        mTaskCallbacks = null;
    }

    /**
     * Call this from the main thread, as AsyncTask.execute requires. Each call replaces the
     * tracked task with the new one.
     */
    public void start(String keyword, String sourceFragmentTag) {
        //Cleanup
        cleanupTasks();

        //If the keyword is null or empty, simply return an empty list
        if (keyword == null || keyword.isEmpty()) {
            // A null or empty keyword short-circuits: the success callback fires synchronously
            // with a new empty list and no request is sent. For example, start("", tag) reports
            // zero users at once.
            if (mTaskCallbacks != null) mTaskCallbacks.onFriendSearchSuccess(new ArrayList<>(), sourceFragmentTag);
        } else {
            //Setup params
            JSONObject params = new JSONObject();
            try {
                // The request body is {"keyword": keyword}; for the input "ann" it is
                // {"keyword":"ann"}.
                params.put("keyword", keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //WebService
            FriendsTask task = new FriendsTask(params, sourceFragmentTag);
            mTaskReference = new WeakReference<FriendsTask>(task);
            task.execute();
        }
    }

    /**
     * Cancels the last started search only while the weak reference still resolves to it.
     * cancel(true) may interrupt the background thread. A cancelled AsyncTask does not report
     * through onPostExecute, so a superseded search never reaches the callbacks.
     */
    public void cleanupTasks() {
        if (mTaskReference != null && mTaskReference.get() != null) {
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Async Tasks
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //User Search
    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * The body built by start. execute is called with no varargs, so doInBackground reads this
         * field instead of its parameter.
         */
        private JSONObject mParams;

        //WebService
        private WebResponse mWebResponse;

        //Result
        private String mSourceFragmentTag;
        private ArrayList<User> mFriendsList;

        FriendsTask(JSONObject params, String sourceFragmentTag) {
            mParams = params;
            mSourceFragmentTag = sourceFragmentTag;
        }

        /**
         * Returns true only when the server answered with the success code and the body parsed. A
         * false result sends mWebResponse to the failure callback.
         */
        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            //Check if not cancelled in between, if yes, return without doing anything
            if (isCancelled()) return false;
            //WebService
            WebService webService = new WebService("https://social.example/mobileapi/v1/search-users", "POST");
            // A blocking network call. The response is kept in a field so that onPostExecute, on
            // the main thread, can hand it to the failure callback.
            mWebResponse = webService.sendHttpRequest(mParams);
            //Parse if success
            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) {
                //Parser
                return parseResponse(mWebResponse.getResponse());
            }
            //Return default
            return false;
        }

        /**
         * Runs on the main thread after doInBackground. The isCancelled check drops the result of
         * a search that cleanupTasks superseded.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            //Check if cancelled
            if (isCancelled()) return;
            //All checks done
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onFriendSearchSuccess(mFriendsList, mSourceFragmentTag);
                } else {
                    mTaskCallbacks.onFriendSearchFailed(mWebResponse, mSourceFragmentTag);
                }
            }
        }

        /**
         * Expects a body shaped like {"data":{"users":[...]}}. A missing data object or users
         * array turns the response into an error with the localized invalid-response message. That
         * way the failure callback gets a readable reason even though the HTTP exchange itself
         * succeeded.
         */
        private boolean parseResponse(String response) {
            if (isCancelled()) return false;
            //JSON
            JSONArray jsonArrayUsers;
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject dataOb = jsonObject.getJSONObject("data");
                //Extract array
                jsonArrayUsers = dataOb.getJSONArray("users");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            //Check users array
            if (jsonArrayUsers == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            //OK
            mFriendsList = new ArrayList<>();
            // mFriendsList is created only here, so it stays null on every failure path, and true
            // is returned even when the list ends up empty. Bad entries are skipped, not fatal.
            // With users [obj, 5, obj], the number fails getJSONObject and is skipped, so at most
            // two users are added. Any object that parseMainUserObject rejects with null is also
            // left out.
            for (int i = 0; i < jsonArrayUsers.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArrayUsers.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) continue;

                //Extract User
                User user = User.parseMainUserObject(jsonObject);
                if (user != null) mFriendsList.add(user);
            }
            //Return true
            return true;
        }
    }
}

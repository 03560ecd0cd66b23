/*
 * Runs a keyword friend search in the background and keeps only the newest request alive. start
 * cancels any earlier task through a weak reference. It then either launches a task that POSTs a
 * keyword object or, for an empty keyword, reports an empty list at once without a request. The
 * task checks isCancelled before sending, before parsing and before delivering, so a superseded
 * search does not reach the host's callbacks. Results are built entry by entry with
 * User.parseMainUserObject.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;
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

public class FriendSearchTaskFragment extends Fragment {

    private FriendsSearchTaskCallbacks mTaskCallbacks;
    /**
     * Held weakly, so the fragment does not itself keep a finished task reachable. If the referent
     * is gone, cleanupTasks skips cancellation.
     */
    private WeakReference<FriendsTask> mTaskReference;

    public interface FriendsSearchTaskCallbacks {
        void onFriendsSearchSuccess(ArrayList<User> friendsList);
        void onFriendsSearchFailed(WebResponse webResponse);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (!(context instanceof FriendsSearchTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (FriendsSearchTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mTaskCallbacks = null;
    }

    /**
     * searchKeyword must not be null, because isEmpty is called on it directly.
     */
    public void start(String searchKeyword){
        // Cancelling first means that typing "ab" and then "abc" drops the "ab" search, so only
        // the "abc" result is delivered.
        cleanupTasks();
        if(!searchKeyword.isEmpty()) {
            JSONObject params = new JSONObject();
            try {
                params.put("keyword",searchKeyword);
            }
            catch (JSONException e){
                // A failed put is only logged, and the task below still starts.
                e.printStackTrace();
            }
            FriendsTask mTask = new FriendsTask(params);
            mTaskReference = new WeakReference<FriendsTask>(mTask);
            mTask.execute();
        }
        else if(mTaskCallbacks != null){
            // For an empty keyword, the callback runs synchronously inside start with an empty
            // list. Nothing is reported if no activity is attached.
            mTaskCallbacks.onFriendsSearchSuccess(new ArrayList<User>());
        }
    }

    public void cleanupTasks(){
        if (mTaskReference != null && mTaskReference.get() != null){
            // cancel(true) may interrupt the worker thread. The reference is cleared only when the
            // task was still reachable.
            mTaskReference.get().cancel(true);
            mTaskReference =  null;
        }
    }

    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private JSONObject mParams;
        private ArrayList<User> mFriendsList;
        private WebResponse mWebResponse;

        FriendsTask(JSONObject params){
            mParams = params;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            // Lets a task cancelled before it got a thread skip the network request entirely.
            if (isCancelled()){
                return false;
            }

            WebService request = new WebService("https://social-api.example/mobileapi/v1/search-friends", "POST");
            mWebResponse = request.sendHttpRequest(mParams);

            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Guards delivery so a cancelled search cannot overwrite the results of a newer one.
            if (isCancelled()){
                return;
            }

            if (mTaskCallbacks != null){
                if (aBoolean){
                    mTaskCallbacks.onFriendsSearchSuccess(mFriendsList);
                }
                else {
                    mTaskCallbacks.onFriendsSearchFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String result) {

            // Skips parsing work if the task was cancelled while the request was in flight.
            if (isCancelled()){
                return false;
            }

            JSONArray jFriendsList;
            try {
                JSONObject jResponse = new JSONObject(result);
                jFriendsList = jResponse.getJSONObject("data").getJSONArray("friends");
            }
            catch (JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (jFriendsList == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mFriendsList = new ArrayList<>();
            // Entries that are not objects, or for which parseMainUserObject returns null, are
            // skipped. For example, five entries with one malformed entry give a list of four.
            for (int i = 0; i < jFriendsList.length(); i++) {
                JSONObject jObj = null;
                try {
                    jObj = jFriendsList.getJSONObject(i);
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
                if (jObj != null) {
                    User item = User.parseMainUserObject(jObj);
                    if (item != null) {
                        mFriendsList.add(item);
                    }
                }
            }

            // An empty friends array still counts as success and delivers an empty list.
            return true;
        }
    }
}

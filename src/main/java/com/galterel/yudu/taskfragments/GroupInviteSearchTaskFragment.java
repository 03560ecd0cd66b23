/*
 * Searches, by keyword, the friends relevant to one group by posting keyword and group_id to
 * search-group-friends on a background AsyncTask, and reports the parsed users to the hosting
 * activity. start() cancels any still-reachable earlier search. A null or empty keyword is
 * answered at once with an empty list and no request. Otherwise GroupFriendsTask fetches the
 * results and reads data.friends with User.parseGroupInviteObject, not the main-user parser.
 * onPostExecute then delivers the list through mTaskCallbacks, which onAttach sets and onDetach
 * clears.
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

public class GroupInviteSearchTaskFragment extends Fragment {
    /**
     * Null between onDetach and the next onAttach; results finishing then are dropped.
     */
    private GroupFriendsSearchTaskCallbacks mTaskCallbacks;
    /**
     * Held weakly so a finished task can be collected; cleanupTasks uses it to cancel the previous
     * search.
     */
    private WeakReference<GroupFriendsTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GroupFriendsSearchTaskCallbacks))
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");

        mTaskCallbacks = (GroupFriendsSearchTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the fragment and its task reference across configuration changes so a running
        // search survives activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * Unlike the global search, a null keyword is accepted here and handled like an empty one.
     */
    public void start(String keyword, long groupId) {
        // Cancelling first means a stale search for an older keyword never overwrites newer
        // results.
        cleanupTasks();

        if (keyword != null && !keyword.isEmpty()) {
            JSONObject params = new JSONObject();

            try {
                params.put("keyword", keyword);
                // group_id is sent alongside the keyword so the server can scope the friend search
                // to this group.
                params.put("group_id", groupId);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            GroupFriendsTask task = new GroupFriendsTask(params);
            mTaskReference = new WeakReference<>(task);

            task.execute();
        }
        else {
            // The empty keyword clears the list synchronously through the success path, with no
            // network call.
            if (mTaskCallbacks != null)
                mTaskCallbacks.onGroupFriendSearchSuccess(new ArrayList<User>());
        }
    }

    public void cleanupTasks() {
        if (mTaskReference != null) {
            if (mTaskReference.get() != null) {
                mTaskReference.get().cancel(true);
                mTaskReference = null;
            }
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ****************************************************************************** Task */
    private class GroupFriendsTask extends AsyncTask<JSONObject, Void, Boolean> {
        private JSONObject mParams;
        private ArrayList<User> mFriendsList;
        /**
         * Kept so the failure callback can show the server's code and message; parseResponse
         * replaces them with an error and the invalid-response text on malformed JSON.
         */
        private WebResponse mWebResponse;

        GroupFriendsTask(JSONObject params) {
            this.mParams = params;
        }

        @Override
        public Boolean doInBackground(JSONObject... voids) {
            // A task cancelled before it starts returns without touching the network.
            if (isCancelled())
                return false;

            WebService ws = new WebService("https://app.example/mobileapi/v1/search-group-friends", "POST");
            mWebResponse = ws.sendHttpRequest(mParams);

            // Only a success code is parsed; any other code fails with the server's response
            // passed on unchanged.
            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
                return parseResponse(mWebResponse.getResponse());
            else
                return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Extra guard: a cancelled AsyncTask normally gets onCancelled instead, so superseded
            // searches stay silent.
            if (isCancelled())
                return;

            if (mTaskCallbacks != null) {
                if (success)
                    mTaskCallbacks.onGroupFriendSearchSuccess(mFriendsList);
                else
                    mTaskCallbacks.onGroupFriendSearchFailed(mWebResponse);
            }
        }

        /**
         * Runs on the worker thread; a body missing "data" or "data.friends" as an array fails the
         * whole search with the invalid-response message.
         */
        private boolean parseResponse(String response) {
            if (isCancelled())
                return false;

            JSONArray friendsArray;

            try {
                JSONObject jObj = new JSONObject(response);
                JSONObject dataObj = jObj.getJSONObject("data");
                friendsArray = dataObj.getJSONArray("friends");
            }
            catch(JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(
                        AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (friendsArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(
                        AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mFriendsList = new ArrayList<>();

            // Entries that are not objects, or that parseGroupInviteObject rejects, are skipped;
            // for example, three entries with one unusable give a two-user list.
            for (int i = 0; i < friendsArray.length(); i++) {
                JSONObject jObj = null;

                try {
                    jObj = friendsArray.getJSONObject(i);
                }
                catch(JSONException e){
                    e.printStackTrace();
                }

                if (jObj == null)
                    continue;

                User user = User.parseGroupInviteObject(jObj);

                if (user != null)
                    mFriendsList.add(user);
            }

            // True even if every entry was skipped, so an empty list still means success.
            return true;
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ********************************************************************** Task Callbacks */
    public interface GroupFriendsSearchTaskCallbacks {
        /**
         * Called on the main thread, from onPostExecute or directly from start for a null or empty
         * keyword.
         */
        void onGroupFriendSearchSuccess(ArrayList<User> friendsList);
        /**
         * webResponse is the server's non-success response, or an error with the invalid-response
         * message after a parse failure.
         */
        void onGroupFriendSearchFailed(WebResponse webResponse);
    }

}

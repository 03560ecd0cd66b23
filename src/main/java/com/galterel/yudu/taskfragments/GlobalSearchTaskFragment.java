/*
 * Runs a keyword search against the timeline search endpoint on a background AsyncTask and hands
 * users, pages, groups and hashtags back to the hosting activity. start() first cancels any
 * still-reachable earlier search. A non-empty keyword is then posted as JSON by GlobalSearchTask.
 * An empty keyword is answered at once with four empty lists and no request. The task fetches in
 * doInBackground, fills its own lists in parseResponse on the worker thread, and onPostExecute
 * delivers them through mTaskCallbacks, which onAttach sets and onDetach clears. setRetainInstance
 * keeps the fragment and its task reference while the activity is recreated, so a late result
 * reaches whichever activity attached last.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Hashtag;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchTaskFragment extends Fragment {
    /**
     * Set from the host in onAttach and nulled in onDetach; both delivery paths check for null, so
     * a result that arrives while no activity is attached is dropped, not queued.
     */
    private GlobalSearchTaskCallback mTaskCallbacks;
    /**
     * Held weakly so the fragment does not keep a finished task alive; once the task is collected,
     * cleanupTasks finds nothing to cancel.
     */
    private WeakReference<GlobalSearchTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a clear message when the host lacks the callback interface, instead of a
        // ClassCastException on the cast below.
        if (!(context instanceof GlobalSearchTaskCallback))
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");

        mTaskCallbacks = (GlobalSearchTaskCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mTaskReference, across configuration changes so an
        // in-flight search survives activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the task from calling into an activity that is going away; results completed
        // before the next onAttach are lost.
        mTaskCallbacks = null;
    }

    /**
     * keyword must not be null: isEmpty() would throw a NullPointerException before any request is
     * made.
     */
    public void start(String keyword) {
        // Cancels the previous search first so only the newest keyword's results are delivered; a
        // cancelled task returns early in both doInBackground and onPostExecute.
        cleanupTasks();

        if (!keyword.isEmpty()) {
            JSONObject params = new JSONObject();

            try {
                params.put("keyword", keyword);
            }
            catch (JSONException e) {
                // On failure the task still runs, with params lacking the keyword.
                e.printStackTrace();
            }

            GlobalSearchTask task = new GlobalSearchTask(params);
            mTaskReference = new WeakReference<>(task);

            // execute() runs doInBackground off the main thread and then onPostExecute back on the
            // main thread.
            task.execute();
        }
        else {
            // An empty keyword clears the results synchronously through the success callback, so
            // the host handles "no keyword" and "no matches" the same way.
            if (mTaskCallbacks != null)
                mTaskCallbacks.onGlobalSearchSuccess(new ArrayList<User>(),
                        new ArrayList<Page>(), new ArrayList<Group>(), new ArrayList<Hashtag>());
        }
    }
    
    /**
     * Cancels only when the task is still reachable; cancel(true) may also interrupt the worker
     * thread in the middle of the HTTP request.
     */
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
    private class GlobalSearchTask extends AsyncTask<JSONObject, Void, Boolean> {
        private JSONObject mParams;
        private ArrayList<User> mUsersArray;
        private ArrayList<Page> mPagesArray;
        private ArrayList<Group> mGroupsArray;
        private ArrayList<Hashtag> mHashtagArray;
        /**
         * Kept so the failure callback can report the server's code and message; parseResponse
         * overwrites both when the body is malformed.
         */
        private WebResponse mWebResponse;

        GlobalSearchTask(JSONObject params) {
            this.mParams = params;
        }

        @Override
        protected Boolean doInBackground(JSONObject... voids) {
            // A task cancelled before it starts returns without touching the network.
            if (isCancelled())
                return false;

            WebService ws = new WebService("https://app.example/mobileapi/v1/timeline/search", "POST");
            mWebResponse = ws.sendHttpRequest(mParams);

            // Only a success code is parsed; any other code yields false, and onPostExecute passes
            // mWebResponse unchanged to onGlobalSearchFailed.
            if (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success))
                return parseResponse(mWebResponse.getResponse());
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Extra guard: a cancelled AsyncTask normally gets onCancelled instead of
            // onPostExecute, so a superseded search never overwrites newer results.
            if (isCancelled())
                return;

            if (mTaskCallbacks != null) {
                if (success)
                    mTaskCallbacks.onGlobalSearchSuccess(mUsersArray, mPagesArray, mGroupsArray, mHashtagArray);
                else
                    mTaskCallbacks.onGlobalSearchFailed(mWebResponse);
            }
        }

        /**
         * All four keys must be arrays under "data"; if any is missing, the whole response is
         * rejected with an error code and the localized invalid-response message. Entries that are
         * not objects, or that the parse method rejects, are skipped one by one. For example, a
         * users array of three where the second entry is a number yields two users.
         */
        private boolean parseResponse(String response) {
            if (isCancelled())
                return false;

            JSONArray usersArray;
            JSONArray pagesArray;
            JSONArray groupsArray;
            JSONArray hashtagsArray;

            try {
                JSONObject jObj = new JSONObject(response);
                JSONObject dataObj = jObj.getJSONObject("data");
                usersArray = dataObj.getJSONArray("users");
                pagesArray = dataObj.getJSONArray("pages");
                groupsArray = dataObj.getJSONArray("groups");
                hashtagsArray = dataObj.getJSONArray("hashtags");
            }
            catch(JSONException e){
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(
                        AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mUsersArray = new ArrayList<>();

            // An empty array leaves the list empty but non-null, so the success callback always
            // gets four lists.
            if (usersArray != null && usersArray.length() > 0) {
                for (int i = 0; i < usersArray.length(); i++) {
                    JSONObject userObj = null;

                    try {
                        userObj = usersArray.getJSONObject(i);
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }

                    if (userObj == null)
                        continue;

                    // A null result marks an unusable entry, which is dropped, not treated as a
                    // failure.
                    User user = User.parseMainUserObject(userObj);

                    if (user != null)
                        mUsersArray.add(user);
                }
            }


            // Pages, groups and hashtags below follow the same skip-bad-entry pattern as users,
            // each into its own list.
            mPagesArray = new ArrayList<>();

            if (pagesArray != null && pagesArray.length() > 0) {
                for (int i = 0; i < pagesArray.length(); i++) {
                    JSONObject pageObj = null;

                    try {
                        pageObj = pagesArray.getJSONObject(i);
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }

                    if (pageObj == null)
                        continue;

                    Page page = Page.parseMainPageObject(pageObj);

                    if (page != null)
                        mPagesArray.add(page);
                }
            }


            mGroupsArray = new ArrayList<>();

            if (groupsArray != null && groupsArray.length() > 0) {
                for (int i = 0; i < groupsArray.length(); i++) {
                    JSONObject groupObj = null;

                    try {
                        groupObj = groupsArray.getJSONObject(i);
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }

                    if (groupObj == null)
                        continue;

                    Group group = Group.parseMainGroupObject(groupObj);

                    if (group != null)
                        mGroupsArray.add(group);
                }
            }


            mHashtagArray = new ArrayList<>();

            if (hashtagsArray != null && hashtagsArray.length() > 0) {
                for (int i = 0; i < hashtagsArray.length(); i++) {
                    JSONObject hashtagObj = null;

                    try {
                        hashtagObj = hashtagsArray.getJSONObject(i);
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }

                    if (hashtagObj == null)
                        continue;

                    Hashtag hashtag = Hashtag.parseMainHashtagObject(hashtagObj);

                    if (hashtag != null)
                        mHashtagArray.add(hashtag);
                }
            }

            // Returns true even when every entry was skipped, so a well-formed response with
            // nothing usable counts as a successful empty search.
            return true;
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ********************************************************************** Task Callbacks */
    public interface GlobalSearchTaskCallback {
        /**
         * Called on the main thread, either from onPostExecute or directly from start for an empty
         * keyword.
         */
        void onGlobalSearchSuccess(ArrayList<User> usersList, ArrayList<Page> pagesList,
                                   ArrayList<Group> groupsList, ArrayList<Hashtag> hashtagsList);
        /**
         * webResponse holds the server's code and message, or an error code with the
         * invalid-response message after a parse failure.
         */
        void onGlobalSearchFailed(WebResponse webResponse);
    }
}

/*
 * Searches the user's friends by name for inviting them to a page, sending the keyword and page id
 * as a POST on a background AsyncTask and delivering matching users to the hosting activity. The
 * host must implement PageFriendsSearchTaskCallbacks, and the fragment is retained across activity
 * recreation. Unlike the other list tasks, only the latest search matters: start first cancels the
 * task remembered through a weak reference, and the cancelled task checks isCancelled before the
 * request, before parsing and before delivery. An empty or null keyword sends no request and
 * reports an empty result straight away.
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

public class PageInviteSearchTaskFragment extends Fragment {

    private PageFriendsSearchTaskCallbacks mTaskCallbacks;
    /**
     * Held weakly so this fragment never keeps a finished task alive; it is used only to cancel
     * the previous search.
     */
    private WeakReference<PageFriendsTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Results are delivered only through the cast reference below, so a host lacking the
        // interface is rejected immediately.
        if(!(context instanceof PageFriendsSearchTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (PageFriendsSearchTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onPostExecute drops results while no activity is attached.
        mTaskCallbacks = null;
    }

    public interface PageFriendsSearchTaskCallbacks {

        void onPageFriendSearchSuccess(ArrayList<User> usersList);
        void onPageFriendSearchFailed(WebResponse webResponse);
    }

    public void start(String nameKeyword, long pageId) {

        // Cancelling first ensures a stale search finishing late cannot overwrite the results of
        // this newer keyword.
        cleanupTasks();

        // With no keyword the host still gets a success callback, with an empty list, so it can
        // clear the results without a network call.
        if(nameKeyword != null && !nameKeyword.isEmpty()) {
            JSONObject params = new JSONObject();

            try {
                params.put("keyword", nameKeyword);
                params.put("page_id", pageId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PageFriendsTask task = new PageFriendsTask(params);
            // Remembered so the next start or an explicit cleanupTasks can cancel this search.
            mTaskReference = new WeakReference<>(task);
            task.execute();
        } else {
            if(mTaskCallbacks != null) {
                mTaskCallbacks.onPageFriendSearchSuccess(new ArrayList<User> ());
            }
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. The reference is cleared only when the task is
     * still reachable; otherwise the stale weak reference stays until the next start replaces it.
     */
    public void cleanupTasks() {
        if(mTaskReference != null && mTaskReference.get() != null) {
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }

    private class PageFriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private JSONObject mParams;
        private WebResponse mWebResponse;
        private ArrayList<User> mFriendsList;


        PageFriendsTask(JSONObject params) {
            mParams = params;
        }

        @Override
        public Boolean doInBackground(JSONObject... jsonObjects) {

            // A task cancelled before it ran skips the request entirely.
            if(isCancelled()) return false;

            String url = "https://social-app.example/mobileapi/v1/search-page-friends";

            WebService service = new WebService(url, "POST");
            mWebResponse = service.sendHttpRequest(mParams);

            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());
        }

        @Override
        public void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // A cancelled task never reports, even if its request completed, so only the newest
            // search reaches the host.
            if(!isCancelled() && mTaskCallbacks != null) {
                if (isSuccess) {
                    mTaskCallbacks.onPageFriendSearchSuccess(mFriendsList);
                } else {
                    mTaskCallbacks.onPageFriendSearchFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String response) {

            JSONArray usersArray;

            // Checked again because cancellation can arrive while the request is in flight.
            if(isCancelled()) return false;

            try {
                JSONObject tempObject = new JSONObject(response);
                JSONObject dataObject = tempObject.getJSONObject("data");
                usersArray = dataObject.getJSONArray("friends");
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body or a missing data or friends key is reported as an error with a
                // localized invalid-response message.
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if(usersArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mFriendsList = new ArrayList<>();

            // Entries that cannot be read, or that User.parsePageInviteObject returns as null, are
            // skipped; an empty array still counts as a successful search.
            for(int i = 0; i < usersArray.length(); i++) {
                JSONObject object = null;

                try {
                    object = usersArray.getJSONObject(i);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                if(object != null) {
                    User u = User.parsePageInviteObject(object);
                    if(u != null)
                        mFriendsList.add(u);
                }
            }

            return true;
        }
    }
}

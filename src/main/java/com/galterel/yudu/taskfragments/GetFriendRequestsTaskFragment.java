/*
 * Fetches the current user's pending friend requests and friend suggestions in one GET call and
 * passes both lists to the hosting activity. The host must implement FriendRequestTaskCallbacks.
 * onAttach stores that reference and onDetach clears it. Because the fragment is retained, a task
 * started before a configuration change reports to whichever activity is attached when it
 * finishes. start launches a FriendsTask, which sends the request and parses the JSON on a
 * background thread, then calls back on the main thread from onPostExecute. The caller's
 * childFragmentTag travels with the task and is passed back in either callback.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendRequestsTaskFragment extends Fragment {

    public interface FriendRequestTaskCallbacks {
        void onFriendRequestSuccess(ArrayList<User> requests, ArrayList<User> suggestions, String childFragmentTag);
        void onFriendRequestFailed(WebResponse webResponse, String childFragmentTag);
    }

    private FriendRequestTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checking here means a host without the callback interface fails as soon as it attaches,
        // not later when a result arrives.
        if (!(context instanceof FriendRequestTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (FriendRequestTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    // Set the callback to null once detached from the Activity.
    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    /**
     * Each call creates and runs a new task, so several requests can be in flight at once; the tag
     * is handed back so the host can match each result to its request.
     */
    public void start(String childFragmentTag) {
        FriendsTask task = new FriendsTask(childFragmentTag);
        task.execute();
    }

    // Friend requests and suggestions async task
    private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

        /**
         * Both lists stay null until parseResponse gets past the data object check, and they are
         * passed on only when the task reports success.
         */
        private ArrayList<User> mRequestsList;
        private ArrayList<User> mSuggestionsList;
        private WebResponse mWebResponse;
        private String mChildFragmentTag;

        public FriendsTask(String childFragmentTag) {
            mChildFragmentTag = childFragmentTag;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {
            WebService webService = new WebService("https://social.example/mobileapi/v1/friend-requests", "GET");
            mWebResponse = webService.sendHttpRequest(null);
            // The && short-circuits, so the body is parsed only when the response code is success;
            // otherwise the web response goes to the failure callback as received. parseResponse
            // can still turn a success into a failure by rewriting the code and message.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse()) ;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A null callback means no activity is attached, and the result is dropped.
            if (mTaskCallbacks != null) {
                if (success) {
                    mTaskCallbacks.onFriendRequestSuccess(mRequestsList, mSuggestionsList, mChildFragmentTag);
                }
                else {
                    mTaskCallbacks.onFriendRequestFailed(mWebResponse, mChildFragmentTag);
                }
            }
        }

        /**
         * A body that is not JSON or has no "data" object fails with the localized
         * invalid-response message. A missing "requests" or "suggestions" array, or an unreadable
         * entry, is only logged, so the method still returns true with whatever users it could
         * parse. For example, a data object with two requests and no suggestions key yields a
         * two-user request list and an empty suggestion list.
         */
        private boolean parseResponse(String jsonResponse) {
            JSONObject dataObject;
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                dataObject = jsonObject.getJSONObject("data");

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            if (dataObject == null ) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mRequestsList = new ArrayList<>();
            mSuggestionsList = new ArrayList<>();

            JSONArray requestsArray = null;
            try {
                requestsArray = dataObject.getJSONArray("requests");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (requestsArray != null) {
                for (int i = 0; i< requestsArray.length(); i++) {
                    JSONObject postObject = null;
                    try {
                        postObject = requestsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (postObject != null) {
                        // Entries for which parseMainUserObject returns null are skipped, so each
                        // list can be shorter than its JSON array.
                        User user = User.parseMainUserObject(postObject);
                        if (user != null) {
                            mRequestsList.add(user);
                        }
                    }
                }
            }
            JSONArray suggestionsArray = null;
            try {
                suggestionsArray = dataObject.getJSONArray("suggestions");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (suggestionsArray != null) {
                for (int i = 0; i< suggestionsArray.length(); i++) {
                    JSONObject postObject = null;
                    try {
                        postObject = suggestionsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (postObject != null) {
                        User user = User.parseMainUserObject(postObject);
                        if (user != null) {
                            mSuggestionsList.add(user);
                        }
                    }
                }
            }

            return true;

        }
    }

}

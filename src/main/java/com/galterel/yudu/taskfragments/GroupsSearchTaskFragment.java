/*
 * Searches groups by keyword in one request with no paging and hands the parsed groups to the host
 * activity. start cancels any earlier search through a weak reference before launching the next,
 * so results for a replaced keyword are never delivered; an empty keyword gets an immediate empty
 * list without a request. The background task sends the URL-encoded keyword, reads data.groups as
 * an array and builds Group objects from its entries. The fragment is retained across
 * configuration changes, and callbacks reach only a currently attached host.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsSearchTaskFragment extends Fragment {
    // The activity that creates an instance of this fragment must
    // implement this interface in order to receive event callbacks.
    public interface GroupsSearchTaskCallbacks {
        void onGroupSearchSuccess(ArrayList<Group> groupsList);
        void onGroupSearchFailed(WebResponse response);
    }

    // Use this instance of the interface to deliver action events
    private GroupsSearchTaskCallbacks mTaskCallbacks;
    /**
     * Weak, so only a task that is still alive can be cancelled by cleanupTasks.
     */
    private WeakReference<GroupsTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if (!(context instanceof GroupsSearchTaskCallbacks)) {
            // The activity doesn't implement the interface, throw exception
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        // Instantiate the TaskCallbacks so we can send events to the host
        mTaskCallbacks = (GroupsSearchTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    // ===== Call to launch the Groups task
    public void start(String searchText) {
        cleanupTasks();
        // searchText must be non-null, since isEmpty is called on it. An empty keyword is answered
        // at once with an empty list instead of a request.
        if (!searchText.isEmpty()) {
            GroupsTask task = new GroupsTask(searchText);
            mTaskReference = new WeakReference<>(task);
            task.execute();
        } else if (mTaskCallbacks != null) {
            mTaskCallbacks.onGroupSearchSuccess(new ArrayList<Group>());
        }

    }

    private class GroupsTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private String mSearchText;
        private ArrayList<Group> mGroupsList;

        GroupsTask (String searchText) {
            mSearchText = searchText;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            if (isCancelled()) return false;
            // build the URL string
            String reqUrl = "https://api.example/mobileapi/v1/groups?keyword=" + Uri.encode(mSearchText);

            mWebResponse = (new WebService(reqUrl, "GET")).sendHttpRequest(null);

            // Short-circuit: parsing runs only on a success response code, so the task reports
            // success only when both the request and the parsing succeed.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && parseResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean responseData) {
            super.onPostExecute(responseData);
            // A search replaced by a newer start call delivers nothing.
            if (isCancelled()) return;
            if (mTaskCallbacks != null) {
                if (responseData) {
                    mTaskCallbacks.onGroupSearchSuccess(mGroupsList);
                }
                else {
                    mTaskCallbacks.onGroupSearchFailed(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String response) {
            // Checked again after the network call, so a search cancelled while waiting for the
            // response skips parsing.
            if (isCancelled()) return false;

            JSONArray jsonArray;

            try {
                // A body that isn't JSON, or that lacks the data object or its groups array,
                // throws here and is reported as an invalid response.
                JSONObject jsonObject = (new JSONObject(response)).getJSONObject("data");

                jsonArray = jsonObject.getJSONArray("groups");

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            if (jsonArray == null) {
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mGroupsList = new ArrayList<>();

            // Entries that aren't JSON objects, or that Group.parseMainGroupObject returns null
            // for, are skipped, so the list can be shorter than the array or empty.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tempJSONObject = null;
                try {
                    tempJSONObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (tempJSONObject != null) {
                    Group temp = Group.parseMainGroupObject(tempJSONObject);
                    if (temp != null) {
                        mGroupsList.add(temp);
                    }
                }
            }

            return true;
        }

    }

    /**
     * Public, so the host can also cancel a running search, after which no callback arrives for
     * it.
     */
    public void cleanupTasks() {
        if (mTaskReference != null && mTaskReference.get() != null) {
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }
}

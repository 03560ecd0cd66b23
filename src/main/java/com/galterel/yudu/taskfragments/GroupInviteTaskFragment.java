/*
 * Posts user_id and group_id to the group-invite endpoint on a background AsyncTask and reports
 * the outcome to the hosting activity, tagged with that user's id. start() cancels any
 * still-reachable earlier task, so only the most recent request reports back. The result depends
 * only on the response code. Callbacks go through mTaskCallbacks, which onAttach sets and onDetach
 * clears, and setRetainInstance keeps the fragment across activity recreation.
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

public class GroupInviteTaskFragment extends Fragment {
    /**
     * Public, so other code can replace it directly and bypass the type check in onAttach; while
     * null, results are dropped.
     */
    public GroupInviteTaskCallbacks mTaskCallbacks;
    private WeakReference<InviteFriendToGroupTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GroupInviteTaskCallbacks))
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");

        mTaskCallbacks = (GroupInviteTaskCallbacks) context;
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


    /**
     * Calling this for user A and then quickly for user B cancels A's task; A then gets no
     * callback, even if its request already reached the server.
     */
    public void start(long userId, long groupId) {
        cleanupTasks();
        JSONObject params = new JSONObject();

        try {
            params.put("user_id", userId);
            params.put("group_id", groupId);
        }
        catch (JSONException e) {
            // On failure the request is still sent, with whichever fields were added.
            e.printStackTrace();
        }

        // userId is passed separately from params so the callback can name the user without
        // reading the JSON back.
        InviteFriendToGroupTask task = new InviteFriendToGroupTask(params, userId);
        mTaskReference = new WeakReference<>(task);

        task.execute();
    }

    private void cleanupTasks() {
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
    private class InviteFriendToGroupTask extends AsyncTask<JSONObject, Void, Boolean> {
        private JSONObject mParams;
        /**
         * Echoed in both callbacks so the host can update the row for that user.
         */
        private long mUserID;
        private WebResponse mWebResponse;



        InviteFriendToGroupTask(JSONObject params, long userId) {
            this.mParams = params;
            this.mUserID = userId;
        }

        @Override
        public Boolean doInBackground(JSONObject... voids) {
            // A task cancelled before it starts sends nothing.
            if (isCancelled())
                return false;

            WebService ws = new WebService("https://app.example/mobileapi/v1/group-invite", "POST");
            mWebResponse = ws.sendHttpRequest(mParams);

            // Success is decided solely by the response code; the body is not inspected.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // A cancelled task stays silent, so a superseded invite reports nothing.
            if (isCancelled())
                return;

            if (mTaskCallbacks != null) {
                if (success)
                    mTaskCallbacks.onInviteFriendGroupSuccess(mUserID);
                else
                    mTaskCallbacks.onInviteFriendGroupFailed(mWebResponse, mUserID);
            }
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ********************************************************************** Task Callbacks */
    public interface GroupInviteTaskCallbacks {
        void onInviteFriendGroupSuccess(long userId);
        /**
         * webResponse carries the non-success code and message, and userId identifies which invite
         * failed.
         */
        void onInviteFriendGroupFailed(WebResponse webResponse, long userId);
    }

}

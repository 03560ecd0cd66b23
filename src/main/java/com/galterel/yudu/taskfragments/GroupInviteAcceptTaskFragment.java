/*
 * Sends a body-less POST to group-invite/<groupId> on a background AsyncTask and reports the
 * outcome through the accept-invite callbacks of the hosting activity. start() cancels any
 * still-reachable earlier task before launching a new one. The result depends only on the response
 * code; the body is never parsed. Callbacks go through mTaskCallbacks, which onAttach sets and
 * onDetach clears, and setRetainInstance keeps the fragment across activity recreation.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GroupInviteAcceptTaskFragment extends Fragment {
    /**
     * Public, so other code can read or replace it directly and bypass the type check in onAttach;
     * while null, results are dropped.
     */
    public GroupInviteAcceptTaskCallbacks mTaskCallbacks;
    /**
     * Weak so a finished task can be collected; cleanupTasks cancels only while it is still
     * reachable.
     */
    private WeakReference<InviteFriendToGroupTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof GroupInviteAcceptTaskCallbacks))
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");

        mTaskCallbacks = (GroupInviteAcceptTaskCallbacks) context;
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
     * A second call before the first finishes cancels the first, so at most one outcome is
     * reported per burst of calls.
     */
    public void start(long groupId) {
        cleanupTasks();

        InviteFriendToGroupTask task = new InviteFriendToGroupTask(groupId);
        mTaskReference = new WeakReference<>(task);

        task.execute();
    }

    private void cleanupTasks() {
        if (mTaskReference != null) {
            if (mTaskReference.get() != null) {
                // cancel(true) may interrupt the request mid-flight; a request the server already
                // received is not undone.
                mTaskReference.get().cancel(true);
                mTaskReference = null;
            }
        }
    }


/*  | ************************************************************************************
    | ************************************************************************************
    | ****************************************************************************** Task */
    private class InviteFriendToGroupTask extends AsyncTask<JSONObject, Void, Boolean> {
        private long mGroupId;
        private WebResponse mWebResponse;



        InviteFriendToGroupTask(long groupId) {
            this.mGroupId = groupId;
        }

        @Override
        public Boolean doInBackground(JSONObject... voids) {
            // A task cancelled before it starts makes no request.
            if (isCancelled())
                return false;

            String url = "https://app.example/mobileapi/v1/group-invite/" + mGroupId;
            WebService ws = new WebService(url, "POST");
            mWebResponse = ws.sendHttpRequest(null);

            // Success is decided solely by the response code; the failure path hands mWebResponse
            // to the host for its code and message.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success);
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // A cancelled task stays silent, so only the latest start() reports.
            if (isCancelled())
                return;

            if (mTaskCallbacks != null) {
                if (success)
                    mTaskCallbacks.onAcceptGroupInviteSuccess();
                else
                    mTaskCallbacks.onAcceptGroupInviteFailed(mWebResponse);
            }
        }
    }

/*  | ************************************************************************************
    | ************************************************************************************
    | ********************************************************************** Task Callbacks */
    public interface GroupInviteAcceptTaskCallbacks {
        void onAcceptGroupInviteSuccess();
        /**
         * webResponse carries the non-success code and message from the server call.
         */
        void onAcceptGroupInviteFailed(WebResponse webResponse);
    }
}

/*
 * Loads one page of notifications on a background thread and returns the parsed list, or the
 * failed response, to the host activity. The host must implement NotificationsGetTaskCallback,
 * held between onAttach and onDetach. start creates a NotificationsGetTask that derives its page
 * from the shared Pagination and issues a GET. parseNotificationsGetResponse updates that
 * Pagination and fills the list, and onPostExecute calls back on the main thread with the list and
 * the refresh flag.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Notification;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsGetTaskFragment extends Fragment {

    private NotificationsGetTaskCallback mNotificationsGetTaskCallback;

    public interface NotificationsGetTaskCallback {
        void onNotificationsGetSuccess(ArrayList<Notification> notificationList, boolean isRefreshing);
        void onNotificationsGetFailed(WebResponse webResponse);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface.
        if (!(context instanceof NotificationsGetTaskCallback)) {
            // The activity doesn't implement the interface, throw exception.
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mNotificationsGetTaskCallback = (NotificationsGetTaskCallback) context;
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
        mNotificationsGetTaskCallback = null;
    }

    private class NotificationsGetTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse = null;
        private int mPage;

        private Pagination mPagination;
        private boolean mIsRefreshing;

        /**
         * Stays null unless parsing succeeds, and is only passed to the success callback.
         */
        private ArrayList<Notification> mNotificationList;

        /**
         * Example: with getCurrentPage() at 2, a refresh asks for page 1 and a load-more asks for
         * page 3.
         */
        NotificationsGetTask(Pagination pagination, boolean isRefreshing){
            mPagination = pagination;
            //increase current page if existing list items are loaded, otherwise load the first page
            mPage = isRefreshing? 1 : pagination.getCurrentPage() + 1;
            mIsRefreshing = isRefreshing;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // set the thread priority to slightly above background
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
                    + android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

            // Only the page number is varied; no other query parameters are added.
            String url ="https://app-backend.example/mobileapi/v1/notifications?page="
                    + mPage;

            WebService webService = new WebService(url,"GET");
            JSONObject jsonObject = null;
            mWebResponse = webService.sendHttpRequest(jsonObject);

            // Parsing happens only after a success code, so a failing response is reported
            // unchanged.
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    &&  parseNotificationsGetResponse(mWebResponse.getResponse());

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A detached fragment has no callback, and the result is discarded.
            if(mNotificationsGetTaskCallback !=null){
                if(success){
                    mNotificationsGetTaskCallback.onNotificationsGetSuccess(mNotificationList, mIsRefreshing);
                } else {
                    mNotificationsGetTaskCallback.onNotificationsGetFailed(mWebResponse);
                }
            }
        }

        /**
         * The notifications array is read before the pagination update. A response without that
         * array therefore fails without touching the shared Pagination, and the WebResponse is
         * turned into an error with a localized message.
         */
        private boolean parseNotificationsGetResponse(String response){
            JSONObject jsonObject = null;
            JSONArray jsonArray;

            try {
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("data");
                jsonArray = jsonObject.getJSONArray("notifications");

                mPagination.updateForJSONObject(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }

            mNotificationList = new ArrayList<>();

            // An empty array still yields an empty list and a true result.
            for(int i =0; i < jsonArray.length(); i++ ){

                JSONObject objectNotification = null;

                try {
                    objectNotification = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-object entry is skipped with continue, so later entries are still
                    // parsed.
                    continue;
                }

                Notification notification = Notification.parseNotification(objectNotification);

                // Entries for which parseNotification returns null are left out, so the list can
                // be shorter than the array.
                if(notification != null){
                    mNotificationList.add(notification);
                }

            }

            return true;
        }

    }

    public void start(Pagination pagination, boolean isRefreshing){
        // Runs on the thread pool, so it is not queued behind tasks started with execute().
        new NotificationsGetTask(pagination, isRefreshing).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

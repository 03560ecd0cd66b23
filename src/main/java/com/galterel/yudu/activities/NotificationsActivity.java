/*
 * Hosts NotificationsFragment and receives the results of the get, mark-read and delete
 * notification tasks. It finds the fragment by its fixed tag and forwards each outcome to it.
 * Loaded pages are collected in mNotificationsList, and a refresh empties the list first. After a
 * successful mark-read, it works out a new launcher badge number from the count stored in
 * preferences and the count passed in the Intent. It then stores that number back in preferences.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Notification;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.fragments.NotificationsFragment;
import com.galterel.yudu.taskfragments.NotificationDeleteTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsGetTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsMarkReadTaskFragment;
import com.galterel.yudu.utils.NotificationBadgeUtils;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity implements NotificationsGetTaskFragment.NotificationsGetTaskCallback,
        NotificationsMarkReadTaskFragment.NotificationsMarkReadTaskCallbacks,
        NotificationDeleteTaskFragment.NotificationDeleteTaskCallbacks {

    /**
     * mNotificationsList holds every notification loaded so far across pages. It is public
     * alongside the pagination object.
     */
    public Pagination mNotificationPagination = new Pagination();
    public ArrayList<Notification> mNotificationsList;

    /**
     * The number passed in the Intent. It is subtracted from the stored preference count when a
     * notification is marked read.
     */
    public int mNotificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        mNotificationsList = new ArrayList<>();

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing extra counts as zero.
            mNotificationCount = getIntent().getExtras().getInt("intent_notifications");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NotificationsFragment notificationsFragment = NotificationsFragment.newInstance();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This tag string is repeated in each of the four lookups below, so any rename must change
        // all of them.
        fragmentTransaction.replace(R.id.id_fragment_container, notificationsFragment, "fragment_tag_notifications_tab");
        fragmentTransaction.commit();
    }

    @Override
    public void onNotificationsGetSuccess(ArrayList<Notification> results, boolean isRefresh) {
        // For example, holding 20 items and getting 10 results gives 10 on a refresh and 30
        // otherwise.
        if (isRefresh) {
            mNotificationsList.clear();
        }

        mNotificationsList.addAll(results);

        FragmentManager fragmentManager = getSupportFragmentManager();
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null) {
            notificationsFragment.onNotificationsGetSuccess(isRefresh);
        }
    }

    @Override
    public void onNotificationsGetFailed(WebResponse webResponse) {
        // A session-out returns before the fragment is told, so only an error or another code
        // reaches onNotificationsGetFailed.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
            return;
        }
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null) {
            notificationsFragment.onNotificationsGetFailed();
        }
    }

    @Override
    public void onNotificationMarkSuccess(String id) {
        // For example, a stored count of 7 with mNotificationCount 3 sets the badge and stored
        // count to 4. A stored count of 2 with mNotificationCount 5 sets both to 0. The id
        // argument plays no part in this.
        int lastStoredCount = mPreferences.getInt("notification_count", 0);
        int updatedCount = 0;
        if (lastStoredCount > mNotificationCount) {
            updatedCount = lastStoredCount - mNotificationCount;
            NotificationBadgeUtils.setBadge(NotificationsActivity.this, lastStoredCount-mNotificationCount);
        } else {
            NotificationBadgeUtils.setBadge(NotificationsActivity.this, 0);
        }
        mPreferences.edit().putInt("notification_count", updatedCount).apply();
    }

    @Override
    public void onNotificationMarkFailed(WebResponse webResponse) {
        // Only a session-out is reported. Any other failure is silent here.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }
    }

    //----Delete notification methods

    @Override
    public void onNotificationDeleteSuccess(long notificationId) {
        // The fragment is told first and the progress dialog is closed afterwards.
        FragmentManager fragmentManager = getSupportFragmentManager();
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null) {
            notificationsFragment.onNotificationDeleteSuccess(notificationId);
        }
        hideProgressDialog();
    }

    @Override
    public void onNotificationDeleteFailed(WebResponse webResponse) {
        // The dialog is closed first. The fragment is then told of the failure for every response
        // code, including a session-out.
        hideProgressDialog();
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag("fragment_tag_notifications_tab");
        if (notificationsFragment != null) {
            notificationsFragment.onNotificationDeleteFailed();
        }
    }
}

/*
 * Lists the user's notification settings and holds one global push switch, fetched together
 * through a retained get task fragment. A successful fetch fills the adapter's list in place and
 * sets the switch from the global setting. Toggling the switch sends the global name and status
 * through a second task fragment, and a failed update reverts the switch. Tapping a row stores
 * that setting in AppContext and opens NotificationItemSettingsActivity, which reads it back from
 * AppContext.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.NotificationSettingsAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.taskfragments.GetNotificationSettingTaskFragment;
import com.galterel.yudu.taskfragments.UpdateNotificationSettingTaskFragment;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

public class NotificationSettingsActivity extends BaseActivity implements GetNotificationSettingTaskFragment.GetNotificationSettingTaskCallback,
        UpdateNotificationSettingTaskFragment.UpdateNotificationSettingTaskCallbacks {

    private static final String GET_NOTIF_SETTING_FRAGMENT_TAG = "get_notification_setting_task_fragment";
    private static final String UPDATE_SETTINGS_FRAGMENT_TAG = "update_settings_fragment_tag";

    private SwitchCompat mPushSwitch;

    private NotificationSettingsAdapter mAdapter;

    private GetNotificationSettingTaskFragment mGetNotifSettingsFragment;
    private UpdateNotificationSettingTaskFragment mUpdateSettingFragment;

    private NotificationSetting mGlobalSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        // When the AppContext flag is false, onCreate stops after setting the layout. Views,
        // adapter and task fragments then stay null, which is why onResume checks mAdapter.
        if (!AppContext.get().mFlagSetFromActivity) return;

        mPushSwitch = (SwitchCompat) findViewById(R.id.id_push_notif_toggle);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_notification_setting_recyclerview);

        setupToolbar(getResources().getString(R.string.notif_settings_title), false, false);

        initializeTaskFragments();

        // The adapter starts empty, and onGetNotificationSettingSuccess fills its list later.
        mAdapter = new NotificationSettingsAdapter(new ArrayList<>(), mAdapterListener);
        LinearLayoutManager manager = new LinearLayoutManager(NotificationSettingsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        // The fetch is sent before the switch listener is attached.
        sendGetNotificationSettingRequest();

        mPushSwitch.setOnCheckedChangeListener(pushSwitchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when the screen comes back into view, for example after returning from
        // the item screen.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Both lookups use fixed tags, so after recreation the existing task fragments are reused
        // and no duplicates are added.
        mGetNotifSettingsFragment = (GetNotificationSettingTaskFragment) fragmentManager.findFragmentByTag(GET_NOTIF_SETTING_FRAGMENT_TAG);
        if (mGetNotifSettingsFragment == null) {
            mGetNotifSettingsFragment = new GetNotificationSettingTaskFragment();
            fragmentManager.beginTransaction().add(mGetNotifSettingsFragment, GET_NOTIF_SETTING_FRAGMENT_TAG).commit();
        }
        mUpdateSettingFragment = (UpdateNotificationSettingTaskFragment) fragmentManager.findFragmentByTag(UPDATE_SETTINGS_FRAGMENT_TAG);
        if (mUpdateSettingFragment == null) {
            mUpdateSettingFragment = new UpdateNotificationSettingTaskFragment();
            fragmentManager.beginTransaction().add(mUpdateSettingFragment, UPDATE_SETTINGS_FRAGMENT_TAG).commit();
        }
    }

    private void sendGetNotificationSettingRequest() {
        // When isConnected(true) is false, no dialog is shown and no request is sent, so the list
        // stays empty.
        if (isConnected(true)) {
            showProgressDialog();
            mGetNotifSettingsFragment.start();
        }
    }

    @Override
    public void onGetNotificationSettingSuccess(ArrayList<NotificationSetting> notificationSettings, NotificationSetting globalSetting) {
        // The adapter's own list is cleared and refilled, so earlier rows are replaced rather than
        // appended to. A null global setting leaves the switch as it was.
        mAdapter.getNotifSettings().clear();
        mAdapter.getNotifSettings().addAll(notificationSettings);
        mAdapter.notifyDataSetChanged();
        mGlobalSetting = globalSetting;
        if (mGlobalSetting != null) {
            mPushSwitch.setChecked(mGlobalSetting.getGlobalStatus());
        }
        hideProgressDialog();
    }

    @Override
    public void onGetNotificationSettingFailed(WebResponse webResponse) {
        // Only sessionOut and error show a message. For any other code the dialog is simply
        // closed.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }
        hideProgressDialog();
    }

    CompoundButton.OnCheckedChangeListener pushSwitchListener = (buttonView, isChecked) -> {
        // Until a fetch returns a global setting, toggling moves only the switch and sends no
        // request.
        if (mGlobalSetting != null) {
            mGlobalSetting.setGlobalStatus(isChecked);
            sendUpdateSettingRequest();
        }
    };

    private void sendUpdateSettingRequest() {
        // Relies on mGlobalSetting being non-null, which the listener checks before calling.
        mUpdateSettingFragment.start(mGlobalSetting.getGlobalName(), mGlobalSetting.getGlobalStatus());
    }

    @Override
    public void onUpdateSettingsSuccess(String setting) {

    }

    @Override
    public void onUpdateSettingsFailed(WebResponse response, String setting) {
        // The global status is inverted back only when the failed name matches the global setting.
        // The listener is detached while setChecked runs, so the revert sends no new update.
        if (mGlobalSetting != null && mGlobalSetting.getGlobalName().equals(setting)) {
            mGlobalSetting.setGlobalStatus(!mGlobalSetting.getGlobalStatus());
            mPushSwitch.setOnCheckedChangeListener(null);
            mPushSwitch.setChecked(mGlobalSetting.getGlobalStatus());
            mPushSwitch.setOnCheckedChangeListener(pushSwitchListener);
        }
    }

    //---Adapter listener

    NotificationSettingsAdapter.AdapterListener mAdapterListener = notificationSetting -> {
      navigateToItemSettings(notificationSetting);
    };

    private void navigateToItemSettings(NotificationSetting notificationSetting) {
        // The tapped setting is handed over through AppContext because the Intent carries no
        // extras.
        AppContext.get().setNotificationSetting(notificationSetting);
        Intent i = new Intent(NotificationSettingsActivity.this, NotificationItemSettingsActivity.class);
        startActivity(i);
    }
}

/*
 * Shows one notification setting's title with an email switch and a push switch, and sends each
 * toggle to the server through a retained update task fragment. The setting object is read from
 * AppContext, where the settings list screen stores the tapped item before opening this screen. A
 * toggle changes the local setting first and then sends the request. On failure the callback flips
 * the local status back and resets the switch with its listener detached.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.taskfragments.UpdateNotificationSettingTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

public class NotificationItemSettingsActivity extends BaseActivity implements UpdateNotificationSettingTaskFragment.UpdateNotificationSettingTaskCallbacks {

    private static final String UPDATE_SETTINGS_FRAGMENT_TAG = "update_settings_fragment_tag";

    private CustomTextView mTitleText;
    private SwitchCompat mEmailSwitch;
    private SwitchCompat mPushSwitch;

    private NotificationSetting mNotificationSetting;
    private UpdateNotificationSettingTaskFragment mUpdateSettingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_item_settings);

        mTitleText = (CustomTextView) findViewById(R.id.id_notif_item_text);
        mEmailSwitch = (SwitchCompat) findViewById(R.id.id_email_notif_toggle);
        mPushSwitch = (SwitchCompat) findViewById(R.id.id_push_notif_toggle);

        setupToolbar(getResources().getString(R.string.notif_settings_title), false, false);

        initializeTaskFragments();

        // A null setting leaves the screen blank: updateViews and both switch listeners return
        // early.
        mNotificationSetting = AppContext.get().getNotificationSetting();
        updateViews();

        // The listeners are attached only after updateViews, so the setChecked calls made while
        // filling the views send no update request.
        mEmailSwitch.setOnCheckedChangeListener(emailSwitchListener);
        mPushSwitch.setOnCheckedChangeListener(pushSwitchListener);
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lets a recreated activity reuse the task fragment already in the FragmentManager
        // instead of adding a second one.
        mUpdateSettingFragment = (UpdateNotificationSettingTaskFragment) fragmentManager.findFragmentByTag(UPDATE_SETTINGS_FRAGMENT_TAG);
        if (mUpdateSettingFragment == null) {
            mUpdateSettingFragment = new UpdateNotificationSettingTaskFragment();
            fragmentManager.beginTransaction().add(mUpdateSettingFragment, UPDATE_SETTINGS_FRAGMENT_TAG).commit();
        }
    }

    private void updateViews() {
        if (mNotificationSetting == null) return;
        mTitleText.setText(mNotificationSetting.getTitle());
        mEmailSwitch.setChecked(mNotificationSetting.getEmailStatus());
        mPushSwitch.setChecked(mNotificationSetting.getPushStatus());
    }

    /**
     * The local status changes before the request is sent. The email name is the key that
     * onUpdateSettingsFailed compares against to decide which switch to reset.
     */
    private CompoundButton.OnCheckedChangeListener emailSwitchListener = (buttonView, isChecked) -> {
        if (mNotificationSetting == null) return;
        mNotificationSetting.setEmailStatus(isChecked);
        sendUpdateSettingRequest(mNotificationSetting.getEmailName(), isChecked);
    };

    private CompoundButton.OnCheckedChangeListener pushSwitchListener = (buttonView, isChecked) -> {
        if (mNotificationSetting == null) return;
        mNotificationSetting.setPushStatus(isChecked);
        // The push name is sent as the key. Any failed name other than the email name resets this
        // switch.
        sendUpdateSettingRequest(mNotificationSetting.getPushName(), isChecked);
    };

    private void sendUpdateSettingRequest(String setting, boolean status) {
        mUpdateSettingFragment.start(setting, status);
    }

    /**
     * Nothing is needed on success because the local status and the switch already hold the new
     * value.
     */
    @Override
    public void onUpdateSettingsSuccess(String setting) {

    }

    @Override
    public void onUpdateSettingsFailed(WebResponse response, String setting) {
        // Any setting name that does not match the email name is treated as the push setting. The
        // stored status is inverted back and the matching switch is reset without sending a request.
        if (mNotificationSetting.getEmailName().equals(setting)) {
            mNotificationSetting.setEmailStatus(!mNotificationSetting.getEmailStatus());
            mEmailSwitch.setOnCheckedChangeListener(null);
            mEmailSwitch.setChecked(mNotificationSetting.getEmailStatus());
            mEmailSwitch.setOnCheckedChangeListener(emailSwitchListener);
        } else {
            mNotificationSetting.setPushStatus(!mNotificationSetting.getPushStatus());
            mPushSwitch.setOnCheckedChangeListener(null);
            mPushSwitch.setChecked(mNotificationSetting.getPushStatus());
            mPushSwitch.setOnCheckedChangeListener(pushSwitchListener);
        }
    }
}

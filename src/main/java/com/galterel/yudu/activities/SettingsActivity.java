/*
 * Settings screen that routes five buttons to navigation helpers and runs an account-deletion
 * flow. Tapping delete opens a confirmation dialog, and confirming it starts a headless task
 * fragment with the current user's id after a connectivity check, with a progress dialog shown.
 * The fragment reports back through onDeleteSuccess or onDeleteFailed, and both hide the progress
 * dialog. On success the stored login email is cleared and the success text is shown through the
 * session-out path; on failure the server message is shown. The task fragment is found by tag, so
 * a recreated activity reuses the instance the FragmentManager already holds.
 */
package com.galterel.yudu.activities;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.taskfragments.DeleteAccountTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

public class SettingsActivity extends BaseActivity implements DeleteAccountTaskFragment.DeleteAccountTaskCallbacks {

    private static final String DELETE_ACCOUNT_FRAGMENT_TAG = "delete_account_fragment_tag";

    private DeleteAccountTaskFragment mDeleteAccountTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // When this flag is false, onCreate stops after inflating the layout, so no button gets a
        // listener and mDeleteAccountTaskFragment stays null.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        CustomTextView accountSettingBtn = (CustomTextView) findViewById(R.id.id_acc_settings_btn);
        CustomTextView interestBtn = (CustomTextView) findViewById(R.id.id_interests_btn);
        CustomTextView notificationSettingBtn = (CustomTextView) findViewById(R.id.id_notif_settings_btn);
        CustomTextView changePassBtn = (CustomTextView) findViewById(R.id.id_change_pass_btn);
        CustomTextView deleteAccountBtn = (CustomTextView) findViewById(R.id.id_delete_account);

        final Resources resources = getResources();
        setupToolbar(resources.getString(R.string.settings_title), false, false);

        // This sets mDeleteAccountTaskFragment, which sendDeleteAccountRequest dereferences when
        // the user confirms a deletion.
        initializeTaskFragments();

        accountSettingBtn.setOnClickListener(buttonListener);
        interestBtn.setOnClickListener(buttonListener);
        notificationSettingBtn.setOnClickListener(buttonListener);
        changePassBtn.setOnClickListener(buttonListener);
        deleteAccountBtn.setOnClickListener(buttonListener);
    }

    /**
     * The FragmentManager is asked first for a fragment under the tag, such as one restored after
     * a configuration change, and a new one is added only if none is found. It is added without a
     * container view, so it carries work but no UI.
     */
    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();
        mDeleteAccountTaskFragment = (DeleteAccountTaskFragment) fm.findFragmentByTag(DELETE_ACCOUNT_FRAGMENT_TAG);

        if (mDeleteAccountTaskFragment == null) {
            mDeleteAccountTaskFragment = new DeleteAccountTaskFragment();
            fm.beginTransaction().add(mDeleteAccountTaskFragment, DELETE_ACCOUNT_FRAGMENT_TAG).commit();
        }
    }

    // Routes clicks from the settings buttons
    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each branch matches one button id, and clicks from any other view do nothing.
            if (v.getId() == R.id.id_acc_settings_btn ) {
                navigateToAccountSetting();
            } else if (v.getId() == R.id.id_interests_btn ) {
                navigateToChooseInterest(true);
            } else if (v.getId() == R.id.id_notif_settings_btn ) {
                navigateToNotificationSetting();
            } else if (v.getId() == R.id.id_change_pass_btn ) {
                navigateToChangePassword();
            } else if (v.getId() == R.id.id_delete_account ) {
                showDeleteAccountAlert();
            }
        }
    };

    /**
     * Nothing is sent when the alert opens: only the Delete button calls sendDeleteAccountRequest,
     * and the Cancel lambda is empty, so that button just closes the dialog.
     */
    private void showDeleteAccountAlert() {
        final Resources resources = getResources();
        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(resources.getString(R.string.settings_delete_alert));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.delete), (dialog, which) -> sendDeleteAccountRequest());
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.cancel), (dialog, which) -> {});
        alertDialog.show();
    }

    private void sendDeleteAccountRequest() {
        // When isConnected returns false, no progress dialog is shown and no request starts.
        if (isConnected(true)) {
            // The progress dialog appears before the task starts and is hidden in both
            // onDeleteSuccess and onDeleteFailed.
            showProgressDialog();

            long userID = AppContext.get().getUser_2().getUserID();
            mDeleteAccountTaskFragment.start(userID);
        }
    }

    @Override
    public void onDeleteSuccess() {
        hideProgressDialog();

        // Only the login email key is removed from the "yudu_preference" file, and every other key
        // stays. apply() writes the change asynchronously.
        final SharedPreferences prefs = getSharedPreferences("yudu_preference", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("preference_login_email");
        editor.apply();

        // The success text goes through the same handler used for expired sessions.
        showSessionOutError(getResources().getString(R.string.settings_delete_success));
    }

    @Override
    public void onDeleteFailed(final WebResponse response) {
        hideProgressDialog();

        // The text shown is the message carried by the failed response.
        showDismissiveAlerts(response.getMessage());
    }
}

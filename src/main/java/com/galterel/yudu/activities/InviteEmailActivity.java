/*
 * Lets the user pick phone contacts and send them an email invite through another app. On every
 * start it checks the contacts permission. When the permission is held, the search box, list and
 * send button show, and a headless import task fragment loads contacts; its success or failure
 * callback fills the adapter and hides the progress dialog. When it is not held, only a button
 * shows, and it offers the app's settings page. Typing filters the adapter, tapping a row flips
 * that contact's selected flag, and the send button gathers the selected addresses into a mailto
 * intent.
 */
package com.galterel.yudu.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.InviteEmailAdapter;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Contact;
import com.galterel.yudu.taskfragments.ImportPhoneContactsTaskFragment;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class InviteEmailActivity extends BaseActivity
    implements ImportPhoneContactsTaskFragment.ImportPhoneContactsCallbacks {

    /**
     * Tag under which the import fragment is stored, so a recreated activity finds and reuses the
     * existing instance instead of adding a second one.
     */
    private static final String PHONE_CONTACT_IMPORT_FRAGMENT_TAG = "phone_contact_import_fragment_tag";

    private FrameLayout mSearchLayout;
    private CustomEditText mSearchText;
    private RecyclerView mRecyclerView;
    private CustomTextView mSendInviteBtn;
    private CustomTextView mRequestPermBtn;
    private InviteEmailAdapter mAdapter;

    private ImportPhoneContactsTaskFragment mImportPhoneContactsTaskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_email);

        mSearchLayout = (FrameLayout) findViewById(R.id.id_search_layout);
        mSearchText = (CustomEditText) findViewById(R.id.id_search_email_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_email_recyclerview);
        mSendInviteBtn = (CustomTextView) findViewById(R.id.id_send_btn);
        mRequestPermBtn = (CustomTextView) findViewById(R.id.id_request_permission_btn);

        setupToolbar(getResources().getString(R.string.invite_email), false, false);

        // All three controls start hidden; checkForPermission in onStart picks which ones become
        // visible.
        mSearchLayout.setVisibility(View.GONE);
        mRequestPermBtn.setVisibility(View.GONE);
        mSendInviteBtn.setVisibility(View.GONE);

        // Must run before any import, since getPhoneContacts calls start on the field set here;
        // onStart always follows onCreate, so the order holds.
        initializeTaskFragments();

        mAdapter = new InviteEmailAdapter();
        // An empty list lets filtering and row taps work before the import has returned.
        mAdapter.setEmailContactsList(new ArrayList<Contact>());
        mAdapter.notifyDataSetChanged();

        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // These listener fields are instance field initializers, so they are already set when
        // onCreate runs.
        mSearchText.addTextChangedListener(textWatcher);
        mSearchText.setOnEditorActionListener(searchActionListener);
        mAdapter.setListener(adapterListener);
        mSendInviteBtn.setOnClickListener(sendListener);
        mRequestPermBtn.setOnClickListener(reqPermissionListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Running the check on every start means that coming back from the settings screen after
        // granting the permission shows the list and imports contacts again.
        checkForPermission();
    }

    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();

        mImportPhoneContactsTaskFragment = (ImportPhoneContactsTaskFragment) fm.findFragmentByTag(PHONE_CONTACT_IMPORT_FRAGMENT_TAG);

        if (mImportPhoneContactsTaskFragment == null) {
            mImportPhoneContactsTaskFragment = new ImportPhoneContactsTaskFragment();
            fm.beginTransaction().add(mImportPhoneContactsTaskFragment, PHONE_CONTACT_IMPORT_FRAGMENT_TAG).commit();
        }
    }

    TextView.OnEditorActionListener searchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed, hiding the keyboard; any other action returns
            // false so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard(InviteEmailActivity.this.mSearchText);
                handled = true;
            }
            return handled;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit passes the whole current text, not just the change, to the adapter's
            // filter.
            mAdapter.getFilter().filter(editable.toString());
        }
    };

    private void checkForPermission() {

        // When the contacts permission is held, the list controls show and contacts load;
        // otherwise only the permission button shows.
        if (checkForPermission(Manifest.permission.READ_CONTACTS, 504)) {

            mSearchLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRequestPermBtn.setVisibility(View.GONE);
            mSendInviteBtn.setVisibility(View.VISIBLE);

            getPhoneContacts();
        } else {
            mSearchLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mRequestPermBtn.setVisibility(View.VISIBLE);
            mSendInviteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionsGranted(String[] resultPermissions, int requestCode) {
        // No request code is checked, so any grant reported to this activity starts the import.
        super.onPermissionsGranted(resultPermissions, requestCode);

        // Access contact
        getPhoneContacts();

        mSearchLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRequestPermBtn.setVisibility(View.GONE);
        mSendInviteBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPermissionsDenied(String[] requestedPermissions, int requestCode) {
        super.onPermissionsDenied(requestedPermissions, requestCode);

        mSearchLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRequestPermBtn.setVisibility(View.VISIBLE);
        mSendInviteBtn.setVisibility(View.GONE);
    }

    private void getPhoneContacts() {
        // The dialog shown here is hidden by whichever import callback runs.
        showProgressDialog();

        mImportPhoneContactsTaskFragment.start();
    }

    @Override
    public void onContactsImportSuccess(ArrayList<Contact> resultList) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mRequestPermBtn.setVisibility(View.GONE);
        mSendInviteBtn.setVisibility(View.VISIBLE);

        // The imported list replaces the adapter's data, and notifyDataSetChanged redraws every
        // row.
        mAdapter.setEmailContactsList(resultList);
        mAdapter.notifyDataSetChanged();

        hideProgressDialog();
    }

    @Override
    public void onContactsImportFail(String errorMessage) {
        hideProgressDialog();

        // The list keeps whatever it showed before; only the error text is shown.
        showDismissiveAlerts(errorMessage);
    }

    InviteEmailAdapter.ContactItemListener adapterListener = new InviteEmailAdapter.ContactItemListener() {

        @Override
        public void onItemClick(int position) {

            // Only a position inside the current list is toggled; with three contacts, position 3
            // fails the second test and nothing changes.
            if (InviteEmailActivity.this.mAdapter.getEmailContactsList().size() > 0
                    && InviteEmailActivity.this.mAdapter.getEmailContactsList().size() > position) {
                Contact selection = InviteEmailActivity.this.mAdapter.getEmailContactsList().get(position);
                // The selected flag lives on the Contact itself, which is where
                // saveSelectedContactsAndInvite reads it back.
                selection.setSelected(!selection.isSelected());

                InviteEmailActivity.this.mAdapter.notifyItemChanged(position);
            }
        }
    };

    private View.OnClickListener sendListener = view -> saveSelectedContactsAndInvite();

    View.OnClickListener reqPermissionListener = view -> showPermissionAlert();

    private void saveSelectedContactsAndInvite() {

        // With an empty list nothing happens and no alert shows. Otherwise, for example, three
        // contacts with two selected, one of them with a null email, give a list of one address.
        if (mAdapter.getEmailContactsList().size() > 0) {
            ArrayList<String> emailList = new ArrayList<>();
            for (Contact contact: mAdapter.getEmailContactsList()) {
                if (contact.isSelected() &&
                        contact.getEmail() != null &&
                        !contact.getEmail().isEmpty()){
                    emailList.add(contact.getEmail());
                }
            }

            // At least one address is needed; otherwise the user is told to choose one.
            if (emailList.size() > 0) {
                sendInvites(emailList);

            } else {
                showDismissiveAlerts(getResources().getString(R.string.invite_email_choose_one));
            }
        }
    }

    private void sendInvites(ArrayList<String> emailList) {
        // EXTRA_EMAIL takes a String array, so the list is copied in order into an array of the
        // same size.
        String[] recipientList = new String[emailList.size()];
        int i = 0;
        for (String address: emailList) {
            recipientList[i] = address;
            i++;
        }

        String subject = getResources().getString(R.string.invite_subject);
        String message = getResources().getString(R.string.invite_body);

        // ACTION_SENDTO with bare mailto data lets only email handlers respond; recipients,
        // subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipientList);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        // startActivity throws ActivityNotFoundException when no activity matches, so catching it
        // keeps this screen running.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app handles mailto: on this device, so the invite cannot be sent.
        }
    }

    private void showPermissionAlert() {
        Resources resources = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(resources.getString(R.string.invite_req_permission_alert));

        // The positive button leads to the app's settings page where the permission can be
        // granted; the negative button only closes the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                resources.getString(R.string.invite_settings),
                (dialog, which) -> openSettings() );

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                resources.getString(R.string.invite_cancel),
                (dialog, which) -> { });

        alertDialog.show();
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package scheme URI with this app's package name points the details screen at this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        startActivity(intent);
    }
}

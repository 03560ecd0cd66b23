/*
 * Shows an editable form of the signed-in user's account details, loads the current values from
 * the server and sends edits back. onCreate wires the views and listeners, builds a Profile keyed
 * by the shared user's timeline ID and starts a fetch through a headless task fragment, whose
 * success callback fills the form. The update button validates the fields and hands a JSON object
 * to a second task fragment. That fragment's success callback copies the form into the shared user
 * and finishes with RESULT_OK. mYear, mMonth and mDay hold the birthday with a 1-based month;
 * loading the profile sets them and the date picker both reads and rewrites them.
 */
package com.galterel.yudu.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.AccountSettingUpdateTaskFragment;
import com.galterel.yudu.taskfragments.GetAccountSettingsTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two task fragments report their results through the callback interfaces implemented here, so
 * each fetch or update ends in exactly one of the on...Success or on...Failed/Failure methods
 * below.
 */
public class AccountSettingsActivity extends BaseActivity implements AccountSettingUpdateTaskFragment.AccountSettingUpdateTaskCallback,GetAccountSettingsTaskFragment.GetAccountSettingsTaskCallbacks {

    /**
     * Fragment tags let initializeTaskFragments find an already attached instance instead of
     * adding a duplicate.
     */
    private static final String FRAGMENT_ACCOUNT_SETTING_UPDATE = "account_setting_fragment_tag";
    private static final String FRAGMENT_GET_ACCOUNT_SETTING = "get_account_setting_fragment_tag";
    /**
     * The same Profile instance is passed to the fetch fragment and later read in populateViews,
     * so the fetch must fill this object for the form to show data.
     */
    private Profile mProfile;
    private AccountSettingUpdateTaskFragment mAccountSettingUpdateTaskFragment;
    private GetAccountSettingsTaskFragment mGetAccountSettingsTaskFragment;

    private CustomEditText mFirstNameText;
    private CustomEditText mLastNameText;
    private CustomEditText mUsernameText;
    private CustomEditText mCellPhoneText;
    private CustomEditText mEmailText;
    private CustomEditText mBioText;
    private CustomTextView mGenderText;
    private CustomTextView mBirthdayText;

    /**
     * The birthday as year, 1-based month and day, e.g. 2001, 3, 5 for "2001-03-05"; the date
     * picker is opened at these values.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        // If the shared flag is not set, onCreate stops after setting the layout, so no views are
        // bound, no listeners are attached and no request is sent.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        mFirstNameText = (CustomEditText) findViewById(R.id.id_firstname_text);
        mLastNameText = (CustomEditText) findViewById(R.id.id_lastname_text);
        mUsernameText = (CustomEditText) findViewById(R.id.id_username_text);
        mCellPhoneText = (CustomEditText) findViewById(R.id.id_cellphone_text);
        mEmailText = (CustomEditText) findViewById(R.id.id_email_text);
        mBioText = (CustomEditText) findViewById(R.id.id_bio_text);
        mGenderText = (CustomTextView) findViewById(R.id.id_gender_text);
        mBirthdayText = (CustomTextView) findViewById(R.id.id_birthday_text);

        CustomTextView mFirstNameHintText = (CustomTextView) findViewById(R.id.id_first_name_hint_text);
        CustomTextView mLastNameHintText = (CustomTextView) findViewById(R.id.id_last_name_hint_text);
        CustomTextView mUsernameHintText = (CustomTextView) findViewById(R.id.id_username_hint_text);
        CustomTextView mCellphoneHintText = (CustomTextView) findViewById(R.id.id_cellphone_hint_text);
        CustomTextView mEmailHintText = (CustomTextView) findViewById(R.id.id_email_hint_text);
        CustomTextView mBioHintText = (CustomTextView) findViewById(R.id.id_bio_hint_text);
        CustomTextView mGenderHintText = (CustomTextView) findViewById(R.id.id_gender_hint_text);
        CustomTextView mBirthdayHintText = (CustomTextView) findViewById(R.id.id_birthday_hint_text);
        CustomTextView mUpdateBtn = (CustomTextView) findViewById(R.id.id_update_btn);

        Resources res = getResources();
        String title = res.getString(R.string.acc_settings_title);
        setupToolbar(title, false, false);

        // This must run before sendRequestToGetAccountDetails, which calls start on
        // mGetAccountSettingsTaskFragment and needs it non-null.
        initializeTaskFragments();

        mFirstNameHintText.setOnClickListener(hintListener);
        mLastNameHintText.setOnClickListener(hintListener);
        mUsernameHintText.setOnClickListener(hintListener);
        mCellphoneHintText.setOnClickListener(hintListener);
        mEmailHintText.setOnClickListener(hintListener);
        mBioHintText.setOnClickListener(hintListener);
        // Gender and birthday are not typed: both the hint and the value view open a picker
        // instead of the keyboard.
        mGenderHintText.setOnClickListener(genderListener);
        mBirthdayHintText.setOnClickListener(dobListener);

        mGenderText.setOnClickListener(genderListener);
        mBirthdayText.setOnClickListener(dobListener);

        // Only the cell phone field is reformatted as the user types; the other text fields keep
        // their raw input.
        mCellPhoneText.addTextChangedListener(mWatcher);

        mUpdateBtn.setOnClickListener(updateListener);

        mProfile = new Profile();
        // The fetch is keyed by the timeline ID of the user held in AppContext, so that user must
        // already be set when this screen opens.
        mProfile.setTimeLineID(AppContext.get().getUser_2().getTimeLineID());

        sendRequestToGetAccountDetails();
    }

    /**
     * Rewrites the phone field into US formatting after every edit, and also after populateViews
     * sets the value.
     */
    TextWatcher mWatcher = new TextWatcher() {
        private boolean isInAfterTextChanged = false;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Calling setText below fires afterTextChanged again; the flag makes that nested call
            // do nothing, which stops endless recursion.
            if(!isInAfterTextChanged) {
                isInAfterTextChanged=true;
                String phoneNumber = editable.toString();
                String formattedPhone = AppUtils.returnUSFormattedPhoneNumber(phoneNumber);
                mCellPhoneText.setText(formattedPhone);
                // setText resets the cursor, so it is moved to the end of the formatted text to
                // let typing continue after the last character.
                mCellPhoneText.setSelection(formattedPhone.length());
                isInAfterTextChanged=false;
            }
        }
    };

    /**
     * The gender hint is not matched here; gender has its own listener.
     */
    View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a field's hint label puts focus on the matching input and opens the
            // keyboard; ids not listed here are ignored.
            if (v.getId()==R.id.id_first_name_hint_text){
                showKeyboard(mFirstNameText);
            }else if(v.getId()==R.id.id_last_name_hint_text){
                showKeyboard(mLastNameText);
            }else if(v.getId()==R.id.id_username_hint_text){
                showKeyboard(mUsernameText);
            }else if(v.getId()==R.id.id_cellphone_hint_text){
                showKeyboard(mCellPhoneText);
            }else if(v.getId()==R.id.id_email_hint_text){
                showKeyboard(mEmailText);
            }else if(v.getId()==R.id.id_bio_hint_text){
                showKeyboard(mBioText);
            }
        }
    };

    View.OnClickListener genderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showGenderPicker();
        }
    };
    View.OnClickListener dobListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };

    /**
     * Reads all fields, checks them in a fixed order and shows the message for the first empty one
     * only; the request is sent only when every checked field is non-empty.
     */
    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Resources res = getResources();

            /***Get field Values from UI***/
            String firstName = mFirstNameText.getText().toString().trim();
            String lastName = mLastNameText.getText().toString().trim();
            String username = mUsernameText.getText().toString().trim();
            // Formatting characters added by the text watcher are stripped so the server receives
            // the plain number.
            String cellPhone = AppUtils.returnUnformattedNumber(mCellPhoneText.getText().toString().trim());
            String email = mEmailText.getText().toString().trim();
            String bio = mBioText.getText().toString().trim();
            String gender = mGenderText.getText().toString().trim();
            String birthday = mBirthdayText.getText().toString().trim();

            // Cell phone is not among the checked fields, so an empty phone still passes and is
            // sent as is.
            if(firstName.isEmpty()){
                String error = res.getString(R.string.validation_invalid_firstname);
                showDismissiveAlerts(error);
            }else if(lastName.isEmpty()){
                String error = res.getString(R.string.validation_invalid_lastname);
                showDismissiveAlerts(error);
            }else if(username.isEmpty()){
                String error = res.getString(R.string.validation_invalid_username);
                showDismissiveAlerts(error);
            }else if(email.isEmpty()){
                String error = res.getString(R.string.validation_invalid_email);
                showDismissiveAlerts(error);
            }else if(bio.isEmpty()){
                String error = res.getString(R.string.validation_invalid_bio);
                showDismissiveAlerts(error);
            }else if(gender.isEmpty()) {
                String error = res.getString(R.string.validation_invalid_gender);
                showDismissiveAlerts(error);
            }else if(birthday.isEmpty()) {
                String error = res.getString(R.string.validation_invalid_dob);
                showDismissiveAlerts(error);
            }else{
                sendRequestToUpdateProfile(firstName, lastName, username, email, bio, gender, cellPhone, birthday);
            }

        }
    };

    /**
     * Looking up by tag first means a fragment already attached under that tag, for example after
     * the activity is recreated, is reused rather than a second one being added.
     */
    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();
        mAccountSettingUpdateTaskFragment = (AccountSettingUpdateTaskFragment) fm.findFragmentByTag(FRAGMENT_ACCOUNT_SETTING_UPDATE);
        // Only when no fragment with this tag exists is a new one created and committed.
        if(mAccountSettingUpdateTaskFragment == null) {
            mAccountSettingUpdateTaskFragment = new AccountSettingUpdateTaskFragment();
            fm.beginTransaction().add(mAccountSettingUpdateTaskFragment, FRAGMENT_ACCOUNT_SETTING_UPDATE).commit();
        }

        mGetAccountSettingsTaskFragment = (GetAccountSettingsTaskFragment) fm.findFragmentByTag(FRAGMENT_GET_ACCOUNT_SETTING);
        if(mGetAccountSettingsTaskFragment == null) {
            mGetAccountSettingsTaskFragment = new GetAccountSettingsTaskFragment();
            fm.beginTransaction().add(mGetAccountSettingsTaskFragment, FRAGMENT_GET_ACCOUNT_SETTING).commit();
        }
    }

    private void sendRequestToGetAccountDetails(){
        // With no connection this returns before the progress dialog, so no fetch starts and the
        // form stays empty.
        if(!isConnected(true)) return;

        showProgressDialog();
        mGetAccountSettingsTaskFragment.start(mProfile);
    }


    @Override
    public void onGetAccountSettingsSuccess() {
        hideProgressDialog();
        populateViews();
    }

    @Override
    public void onGetAccountSettingsFailed(WebResponse webResponse) {
        hideProgressDialog();

        // Only session-out and error codes produce a message; any other code just hides the
        // progress dialog.
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            String errorMessage = webResponse.getMessage();
            showSessionOutError(errorMessage);
        }else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            String errorMessage = webResponse.getMessage();
            showDismissiveAlerts(errorMessage);
        }
    }

    private void populateViews(){
        User user = mProfile.getUser();

        mFirstNameText.setText(user.getFirstName());
        mLastNameText.setText(user.getLastName());
        mUsernameText.setText(user.getUsername());
        // The phone is kept unformatted in User and formatted only for display; the update path
        // strips the formatting again.
        mCellPhoneText.setText(AppUtils.returnUSFormattedPhoneNumber(user.getPhone()));
        mEmailText.setText(user.getEmail());
        mBioText.setText(user.getAbout());
        mGenderText.setText(user.getGender().toString());
        mBirthdayText.setText(user.getBirthday());

        // If the stored birthday does not parse as yyyy-MM-dd, birthDate keeps this current date
        // and the picker opens at today.
        Date birthDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            birthDate = dateFormatter.parse(user.getBirthday());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar birthDateCal = Calendar.getInstance();
        birthDateCal.setTime(birthDate);
        mDay = birthDateCal.get(Calendar.DAY_OF_MONTH);
        // Calendar months run from 0, so one is added to store a 1-based month; e.g. March gives 2
        // + 1 = 3.
        mMonth = birthDateCal.get(Calendar.MONTH)+1;
        mYear = birthDateCal.get(Calendar.YEAR);
    }

    private void showGenderPicker() {
        final String[] items = getResources().getStringArray(R.array.gender);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);

        // The click position indexes the same array shown in the dialog, so the chosen label text
        // becomes the gender value.
        bld.setItems(items, new DialogInterface.OnClickListener(){

            public void onClick(DialogInterface dialog, int position){
                mGenderText.setText(items[position]);
            }
        });

        bld.show();
    }
    private void showDatePicker() {
        // The picker expects a 0-based month, hence mMonth - 1 when opening it and monthOfYear + 1
        // when a date is set.
        DatePickerDialog dialog = new DatePickerDialog(AccountSettingsActivity.this, R.style.DatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        mYear = year;
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;

                        // Builds yyyy-MM-dd with zero padding, e.g. year 2001, monthOfYear 2, day
                        // 5 gives mMonth 3 and "2001-03-05", the same format populateViews parses.
                        String date = String.valueOf(mYear) + "-";

                        if (mMonth < 10) {
                            date += "0" + String.valueOf(mMonth) + "-";
                        } else {
                            date += String.valueOf(mMonth) + "-";
                        }

                        if (mDay < 10) {
                            date += "0" + String.valueOf(mDay);
                        } else {
                            date += String.valueOf(mDay);
                        }
                        mBirthdayText.setText(date);
                    }
                }, mYear, mMonth - 1, mDay);

        // Users must be at least 13 years old
        Calendar minYearCal = Calendar.getInstance();
        // The limit is today's date and time minus 13 years, in milliseconds.
        Date today = new Date();
        minYearCal.setTime(today);
        minYearCal.add(Calendar.YEAR, -13);
        Date minDate = minYearCal.getTime();

        DatePicker datePicker = dialog.getDatePicker();
        // setMaxDate stops the picker from offering any later date.
        datePicker.setMaxDate(minDate.getTime());

        dialog.show();

    }

    private void sendRequestToUpdateProfile(String firstName, String lastName, String username, String email,
                                            String bio, String gender, String phoneNumer, String birthday){
        if(!isConnected(true)) return;

        // Keys are the field names sent to the server; the phone goes as the unformatted number
        // built in updateListener.
        JSONObject user = new JSONObject();
        try
        {
            user.put("first_name", firstName);
            user.put("last_name",lastName);
            user.put("birthday",birthday);
            // Gender is sent in lower case whatever case the picker label uses.
            user.put("gender",gender.toLowerCase());
            user.put("email",email);
            user.put("about",bio);
            user.put("mobile_phone",phoneNumer);
            user.put("username",username);

        } catch (JSONException e)
        {
            // If put throws, the fields already added stay in the object and the request is still
            // sent.
            e.printStackTrace();
        }

        showProgressDialog();
        mAccountSettingUpdateTaskFragment.start(user);
    }

    @Override
    public void onUpdateAccountSuccess() {
        /***Get field Values from UI***/
        if(AppContext.get().getUser_2()!=null){
            String firstName = mFirstNameText.getText().toString().trim();
            String lastName = mLastNameText.getText().toString().trim();
            String username = mUsernameText.getText().toString().trim();
            String cellPhone = AppUtils.returnUnformattedNumber(mCellPhoneText.getText().toString().trim());
            String email = mEmailText.getText().toString().trim();
            String bio = mBioText.getText().toString().trim();
            String gender = mGenderText.getText().toString().trim();
            String birthday = mBirthdayText.getText().toString().trim();

            User user = AppContext.get().getUser_2();
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setUsername(username);
            user.setPhone(cellPhone);
            user.setEmail(email);
            user.setAbout(bio);
            // valueOf needs the lower-cased label to match a User.Gender constant name exactly.
            user.setGender(User.Gender.valueOf(gender.toLowerCase()));
            user.setBirthday(birthday);
        }

        // Update Succeeded. Finish this activity
        hideProgressDialog();
        // RESULT_OK tells the calling screen that the account was updated.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    public void onUpdateAccountFailure(WebResponse webResponse) {

        hideProgressDialog();
        // Same handling as the fetch failure: session-out and error codes show their message, and
        // other codes only hide the progress dialog.
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            String errorMessage = webResponse.getMessage();
            showSessionOutError(errorMessage);
        }else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            String errorMessage = webResponse.getMessage();
            showDismissiveAlerts(errorMessage);
        }
    }



}

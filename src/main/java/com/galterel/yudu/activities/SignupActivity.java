package com.galterel.yudu.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.EmailSignUpAPITaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.utils.FontUtils;
import com.galterel.yudu.utils.NotificationBadgeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.CustomTypefaceSpan;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email sign-up screen. Entries are checked on the main thread and sent through a retained task
 * fragment. Its callbacks close the progress dialog, then either move on or show the server
 * message.
 */
public class SignupActivity extends BaseActivity implements EmailSignUpAPITaskFragment.EmailSignUpAPITaskCallbacks {

    /**
     * Tag used to find the same task fragment again after the activity is recreated; changing it
     * would make a second fragment be added.
     */
    private static final String EMAIL_SIGNUP_TASK_FRAGMENT_TAG = "email_signup_task_fragment_tag";

    private CustomEditText mFirstNameText, mLastNameText, mEmailText, mPhoneNumberText, mUsernameText, mPasswordText;
    private CustomTextView mDobText, mGenderText, mSignInButton;

    /**
     * mMonth is kept 1-based (1 to 12), while Calendar and DatePicker use 0 to 11, so every
     * handoff adds or subtracts one.
     */
    private int mDay, mMonth, mYear;

    private EmailSignUpAPITaskFragment mEmailSignUpAPITaskFragment;


    /* ===================================================================================
                                  ACTIVITY LIFECYCLE EVENTS - STARTS
       =================================================================================== */

    //=== Activity Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // If the application is launched from background, then the context will be null by default.
        // When any activity is launched at that point, the parent activity is launched. This flag will
        // be set to true when any activity is launched so that if it stays null then that means the app
        // is launched from background. This code should be placed in every activity.
        if (!AppContext.get().mFlagSetFromActivity) {
            // Returning here leaves every view field null and sets no listener, so nothing below
            // may assume onCreate ran past this point.
            return;
        }

        mFirstNameText = (CustomEditText) findViewById(R.id.id_first_name_text);
        mLastNameText = (CustomEditText) findViewById(R.id.id_last_name_text);
        mDobText = (CustomTextView) findViewById(R.id.id_dob_text);
        mGenderText = (CustomTextView) findViewById(R.id.id_gender_text);
        mPhoneNumberText = (CustomEditText) findViewById(R.id.id_phone_number_text);
        mEmailText = (CustomEditText) findViewById(R.id.id_email_text);
        mUsernameText = (CustomEditText) findViewById(R.id.id_username_text);
        mPasswordText = (CustomEditText) findViewById(R.id.id_password_text);

        CustomTextView tosText = (CustomTextView) findViewById(R.id.id_tos_text);
        CustomTextView createButton = (CustomTextView) findViewById(R.id.id_create_acc_btn);
        mSignInButton = (CustomTextView) findViewById(R.id.id_signin_btn);


        // Needs mSignInButton bound first, since it sets that view's text.
        updateViews();
        // Must run before any click can reach createListener, which calls start on the fragment
        // field set here.
        initializeTaskFragments();

        // Set click listeners.
        mDobText.setOnClickListener(dobListener);
        mGenderText.setOnClickListener(genderListener);
        tosText.setOnClickListener(tosListener);
        createButton.setOnClickListener(createListener);
        mSignInButton.setOnClickListener(signInListener);
        mPhoneNumberText.addTextChangedListener(mWatcher);
    }

    /**
     * Reuses the fragment found by tag, else adds a new one. commit() runs later, but the field is
     * assigned at once, so it can be used right away.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mEmailSignUpAPITaskFragment = (EmailSignUpAPITaskFragment)
                fragmentManager.findFragmentByTag(EMAIL_SIGNUP_TASK_FRAGMENT_TAG);

        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if (mEmailSignUpAPITaskFragment == null) {
            mEmailSignUpAPITaskFragment = new EmailSignUpAPITaskFragment();
            fragmentManager.beginTransaction()
                    .add(mEmailSignUpAPITaskFragment, EMAIL_SIGNUP_TASK_FRAGMENT_TAG)
                    .commit();
        }
    }

    //=== Update Views
    /**
     * A method to set the default birth date and the sign in button text.
     */
    private void updateViews() {
        Resources res = getResources();

        // Default birth date is thirteen years before today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add keeps the date valid, so on 29 February the result is 28 February thirteen
        // years back.
        calendar.add(Calendar.YEAR, -13);

        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // These values only seed the date picker. mDobText stays as laid out until a date is
        // picked, so the birth date check can still fail.
        mMonth = calendar.get(Calendar.MONTH) + 1;// Starts with zero.
        mYear = calendar.get(Calendar.YEAR);

        // Prepare login button text.
        SpannableString alreadyHaveText = new SpannableString(res.getString(R.string.signup_already_have_account));
        SpannableString signInText = new SpannableString(res.getString(R.string.signup_sign_in_btn));

        // Set Typefaces
        alreadyHaveText.setSpan(new CustomTypefaceSpan("",
                        FontUtils.getInstance().returnTypefaceForName(
                                res.getString(R.string.font_roboto_light))),
                0, alreadyHaveText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        signInText.setSpan(new CustomTypefaceSpan("",
                        FontUtils.getInstance().returnTypefaceForName(
                                res.getString(R.string.font_roboto_medium))),
                0, signInText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // TextUtils.concat keeps both spans, so each part keeps its own typeface; the joining
        // space carries none.
        CharSequence finalText = TextUtils.concat(alreadyHaveText, " ", signInText);
        mSignInButton.setText(finalText);
    }

    /* ===================================================================================
                                   ACTIVITY LIFECYCLE EVENTS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                   VIEW EVENTS - STARTS
       =================================================================================== */

    // To open a date picker dialog.
    View.OnClickListener dobListener = view -> showDatePicker();

    // To open a gender choose dialog.
    View.OnClickListener genderListener = view -> showGenderPicker();

    // To open terms and conditions.
    private View.OnClickListener tosListener = view -> navigateToWebView("https://social-app.example/terms");

    // To create account and proceed for interest selection.
    View.OnClickListener createListener = new View.OnClickListener() {
        // Trims every field, the password included, so surrounding spaces are never sent.
        @Override
        public void onClick(View view) {
            // Fetch the string values from the gui.
            String firstName = mFirstNameText.getText().toString().trim();
            String lastName = mLastNameText.getText().toString().trim();
            String dob = mDobText.getText().toString().trim();
            String gender = mGenderText.getText().toString().trim();
            String emailId = mEmailText.getText().toString().trim();
            // The field holds text formatted by mWatcher, so the formatting is stripped before
            // checking and sending.
            String phoneNumber = AppUtils.returnUnformattedNumber(mPhoneNumberText.getText().toString().trim());
            String userName = mUsernameText.getText().toString().trim();
            String password = mPasswordText.getText().toString().trim();

            boolean isEntryValid = areEntriesValid(firstName, lastName, dob, gender, emailId, phoneNumber,
                    userName, password);

            // A failed entry has already shown its alert inside areEntriesValid, and nothing is
            // sent.
            if (isEntryValid) {
                // Hide the soft keyboard to free up space for the alert button
                // and also to provide a better look.
                hideKeyboard(getCurrentFocus());
                sendRequestForEmailSignup(firstName, lastName, dob, gender, emailId, phoneNumber, userName, password);
            }
        }
    };

    // To navigate to the login activity.
    View.OnClickListener signInListener = view -> navigateToLogin();

    // Textwatcher for automatically formatting phone numbers as the
    // user enters them in the editText.
    TextWatcher mWatcher = new TextWatcher() {

        // Guards against re-entry: setText below fires this watcher again synchronously, and
        // without the flag it would loop.
        private boolean isInAfterTextChanged;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!isInAfterTextChanged) {
                isInAfterTextChanged = true;

                // Format the entered text and set it back to the editable.
                String number = AppUtils.returnUSFormattedPhoneNumber(s.toString());
                mPhoneNumberText.setText(number);
                // Replacing the text moves the cursor, so it is put back at the end to keep typing
                // in order.
                mPhoneNumberText.setSelection(number.length());

                isInAfterTextChanged = false;
            }
        }
    };

    /* ===================================================================================
                                   VIEW EVENTS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                  NORMAL METHODS - STARTS
       =================================================================================== */

    /**
     * A method to show a date picker dialog for user to pick a birth date.
     */
    private void showDatePicker() {

        // Create the date picker dialog.
        DatePickerDialog datePicker = new DatePickerDialog(SignupActivity.this, R.style.DatePickerDialogTheme,
                (view, year, monthOfYear, dayOfMonth) -> {
                    mYear = year;
                    // DatePicker months are 0-based; stored 1-based here and turned back with
                    // mMonth-1 when the picker opens.
                    mMonth = monthOfYear + 1;
                    mDay = dayOfMonth;

                    // Format the month and date part of user selected date
                    // such that it has zero for initial values below 10.
                    String dob = "";
                    // Builds year-month-day with zero-padded month and day, so month 3 and day 7
                    // give "-03-07". The year is not padded.
                    dob += mYear + "-";

                    dob += mMonth < 10 ? "0" + mMonth + "-" : mMonth + "-";
                    dob += mDay < 10 ? "0" + mDay : mDay;

                    mDobText.setText(dob);

                }, mYear, mMonth-1, mDay);

        // The latest selectable birth date is thirteen years before today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -13);
        Date maxDate = calendar.getTime();
        // Computed again at show time with the same thirteen-year rule, so the start date from
        // updateViews or an earlier pick is never after the limit. No earliest date is set.
        datePicker.getDatePicker().setMaxDate(maxDate.getTime());

        // Show the dialog.
        datePicker.show();
    }

    /**
     * A method to show a dialog showing list of gender to choose from.
     */
    private void showGenderPicker() {
        Resources res = getResources();
        final String[] gender = res.getStringArray(R.array.gender);

        AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);

        // which indexes the same array that is shown, so the text is always one of its entries; it
        // is lowercased before sending.
        builder.setItems(gender, (dialog, which) -> mGenderText.setText(gender[which]));

        // Show the dialog.
        builder.show();
    }

    /**
     * A method to validate the entries received from the user.
     * @param firstName user's first name.
     * @param lastName user's last name.
     * @param dob user's date of birth.
     * @param gender user's gender.
     * @param emailId user's email id.
     * @param phoneNumber user's phone number.
     * @param userName user selected user name for this application.
     * @param password user choose password for this application.
     * @return true if all the entries are valid.
     */
    private boolean areEntriesValid(String firstName, String lastName, String dob, String gender,
            String emailId, String phoneNumber, String userName, String password) {

        // Checks run in order and stop at the first failure, so only one alert shows at a time.
        // The phone number has no check, so an empty one passes.
        Resources res = getResources();

        // First name field cannot be empty.
        if (firstName.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_firstname));
            return false;
        }

        // Last name field cannot be empty.
        if (lastName.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_lastname));
            return false;
        }

        // Date of birth field cannot be empty.
        if (dob.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_dob));
            return false;
        }

        // Gender field cannot be empty.
        if (gender.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_gender));
            return false;
        }

        // Email field cannot be empty.
        if (emailId.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_email_empty));
            return false;
        }

        // Email field should be a valid one.
        if (!AppUtils.isValidEmailAddress(emailId)) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_email));
            return false;
        }

        // Username field cannot be empty.
        if (userName.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_username));
            return false;
        }

        // Password field cannot be empty.
        if (password.isEmpty()) {
            showDismissiveAlerts(res.getString(R.string.validation_invalid_password));
            return false;
        }

        return true;
    }


    /**
     * A method to send request for email signup.
     * @param firstName user's first name.
     * @param lastName user's last name.
     * @param dob user's date of birth.
     * @param gender user's gender.
     * @param emailId user's email id.
     * @param phoneNumber user's phone number.
     * @param userName user selected user name for this application.
     * @param password user choose password for this application.
     */
    private void sendRequestForEmailSignup(String firstName, String lastName, String dob, String gender,
            String emailId, String phoneNumber, String userName, String password) {

        // Check if the user has device connectivity.
        if (!isConnected(true)) {
            // Returns before the progress dialog is shown, so no dialog is left open when offline.
            return;
        }

        // Show the progress dialog.
        showProgressDialog();

        // Create a JSONObject with all the inputs above.
        JSONObject inputJSON = new JSONObject();

        // If a put throws, the catch only logs it and the request still starts with the keys put
        // so far.
        try {
            inputJSON.put("first_name", firstName);
            inputJSON.put("last_name", lastName);
            inputJSON.put("birthday", dob);
            inputJSON.put("gender", gender.toLowerCase());
            inputJSON.put("email", emailId);
            inputJSON.put("mobile_phone", phoneNumber);
            inputJSON.put("username", userName);
            inputJSON.put("password", password);
            inputJSON.put("device_no", DeviceUtils.getDeviceNo());
            inputJSON.put("app_version", DeviceUtils.getAppVersion());
            inputJSON.put("os_type", DeviceUtils.getAppType());
            inputJSON.put("os_version", DeviceUtils.getOSVersion());
            inputJSON.put("device_name", DeviceUtils.getDeviceName());
            inputJSON.put("app_build_no", DeviceUtils.getAppBuildNo());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Start the task fragment with this JSON
        mEmailSignUpAPITaskFragment.start(inputJSON, userName);
    }
    /* ===================================================================================
                                   NORMAL METHODS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                 FRAGMENT CALL BACK METHODS - STARTS
       =================================================================================== */

    /**
     * A method of interface EmailSignUpAPITaskCallbacks. This will be called
     * when the signup has succeeded.
     * @param user retrieved user data.
     */
    @Override
    public void onEmailSignupSuccess(User user) {

        // The user is stored in AppContext before navigating so the next screen finds the
        // signed-up user.
        hideProgressDialog();

        // Store the retrieved user data in AppContext for future use.
        AppContext.get().setUser(user);

        // Clear the badge count, since there would be no notifications for a
        // newly signed up user.
        NotificationBadgeUtils.clearBadge(this);

        // New signed up user has not selected interests yet, so navigate to
        // choose interest screen.
        navigateToInterests();
    }

    /**
     * A method of interface EmailSignUpAPITaskCallbacks. This will be called
     * when an error occurs during the signup.
     * @param response representing details of the error.
     */
    @Override
    public void onEmailSignupFailure(WebResponse response) {

        hideProgressDialog();
        // The screen stays open with the entered values so they can be corrected.
        showDismissiveAlerts(response.getMessage());
    }


    /* ===================================================================================
                                FRAGMENT CALL BACK METHODS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                  NAVIGATION METHODS - STARTS
       =================================================================================== */

    /**
     * A method to navigate to the interest selection activity.
     */
    private void navigateToInterests() {

        Intent intent = new Intent(this, ChooseInterestActivity.class);
        startActivity(intent);
        // finish() removes this screen, so Back from the interest screen does not return to
        // sign-up.
        finish();

    }

    /**
     * A method to navigate to the login activity.
     */
    private void navigateToLogin() {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Likewise, Back from the login screen does not return here.
        finish();
    }

    /* ===================================================================================
                                     NAVIGATION METHODS - ENDS
       =================================================================================== */

}

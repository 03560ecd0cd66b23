/*
 * Runs the email login screen. It fills the username from saved preferences, checks that the
 * trimmed username and password are not empty, and builds a JSON body with the credentials and
 * device details. That body goes to a LoginTaskFragment, which is found by tag or added as a
 * fragment with no view. The result comes back through onLoginSuccess or onLoginFailure. Both hide
 * the progress dialog; success stores the user and opens either the interests screen or home, then
 * closes this screen.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.LoginTaskFragment;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.utils.FontUtils;
import com.galterel.yudu.utils.NotificationBadgeUtils;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.CustomTypefaceSpan;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginTaskFragment.LoginCallbacks {
	
	private static final String LOGIN_TASK_FRAGMENT_TAG = "login_task_fragment_tag";
	
	private LoginTaskFragment mLoginTaskFragment;
    private CustomEditText mUsernameText;
    private CustomEditText mPasswordText;
    private CustomTextView mForgotPassText;
    private CustomTextView mSignupButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// After the layout is set, this return skips all view lookups, listeners and task fragment
		// setup, so every field stays null for this instance.
		if(!AppContext.get().mFlagSetFromActivity) {
			return;
		}
		
		mUsernameText = (CustomEditText) findViewById(R.id.id_email_text);
		mPasswordText = (CustomEditText) findViewById(R.id.id_password_text);
		CustomTextView mLoginButton = (CustomTextView) findViewById(R.id.id_login_btn);
		mForgotPassText = (CustomTextView) findViewById(R.id.id_forgot_pass_btn);
		mSignupButton = (CustomTextView) findViewById(R.id.id_signup_btn);

		// updateViews writes into mForgotPassText and mSignupButton, so it must run after the
		// findViewById calls above.
		updateViews();
		// This must run before a login click, because sendRequestForEmailLogin calls start on
		// mLoginTaskFragment.
		initializeTaskFragments();
		
		// Set listeners
		mLoginButton.setOnClickListener(loginListener);
		mForgotPassText.setOnClickListener(forgotPassListener);
		mSignupButton.setOnClickListener(signupListener);
		mUsernameText.setText(SessionUtils.getInstance().getUserNameFromPreference(AppContext.get()));
		// Puts the cursor after the prefilled name, for example at position 5 for "alice".
		mUsernameText.setSelection(SessionUtils.getInstance().getUserNameFromPreference(AppContext.get()).length());

		// The splash passes why an automatic login failed.
		String loginError = getIntent().getStringExtra("intent_login_error");
		// The extra is optional; a missing or empty value shows no alert.
		if (loginError != null && !loginError.isEmpty()) {
			showDismissiveAlerts(loginError, false);
		}
	}
	
	View.OnClickListener loginListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String username;
			if(mUsernameText.getText() != null){
				username = mUsernameText.getText().toString().trim();
			} else {
				username = "";
			}
			String password;
			if(mPasswordText.getText() != null){
				password = mPasswordText.getText().toString().trim();
			} else {
				password = "";
			}
			
			// The username is checked first, so when both fields are empty only the username alert
			// appears and no request is made.
			if(username.isEmpty()) {
				showDismissiveAlerts(getResources().getString(R.string.login_enter_username_alert), false);
			}
			else if(password.isEmpty()){
				showDismissiveAlerts(getResources().getString(R.string.login_enter_password_alert), false);
			}
			else{
				hideKeyboard(getCurrentFocus());
				sendRequestForEmailLogin(username, password);
			}
		}
	};
	
	View.OnClickListener forgotPassListener = v -> navigateToPasswordReset();

	View.OnClickListener signupListener = v -> navigateToWebView("https://signup.community-app.example");
	
	private void initializeTaskFragments(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		// An instance already registered under the tag is reused, so a new one is added only when
		// none is found.
		mLoginTaskFragment = (LoginTaskFragment) fragmentManager.findFragmentByTag(LOGIN_TASK_FRAGMENT_TAG);
		
		if(mLoginTaskFragment == null){
			mLoginTaskFragment = new LoginTaskFragment();
			// The fragment is added with a tag and no container, so it has no view. commit
			// schedules the transaction, while the field already holds the instance.
			fragmentManager.beginTransaction().add(mLoginTaskFragment, LOGIN_TASK_FRAGMENT_TAG).commit();
		}
	}
	
	private void updateViews(){
		Resources res = getResources();
		
		// Forgot password
		SpannableString spanString = new SpannableString(res.getString(R.string.login_forgot_pass));
		SpannableString span2String = new SpannableString(res.getString(R.string.login_forgot_pass_tap));
		// The prompt part gets the light typeface and the tappable part gets the medium one. Each
		// span covers its whole string before the two parts are joined with a space.
		spanString.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(res.getString(R.string.font_roboto_light))),
				0, spanString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		span2String.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(res.getString(R.string.font_roboto_medium))),
				0, span2String.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mForgotPassText.setText(TextUtils.concat(spanString, " ", span2String));
		
		// Signup
		SpannableString notHaveAcStr = new SpannableString(res.getString(R.string.login_dont_have_account));
		SpannableString signupStr = new SpannableString(res.getString(R.string.login_signup_btn));
		notHaveAcStr.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(res.getString(R.string.font_roboto_light))),
				0, notHaveAcStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		signupStr.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(res.getString(R.string.font_roboto_medium))),
				0, signupStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		mSignupButton.setText(TextUtils.concat(notHaveAcStr, " ", signupStr));
		
	}
	
	private void sendRequestForEmailLogin(String email, String password){
		// With no connection the method returns before showing the progress dialog or starting the
		// task.
		if(!isConnected(true)){
			return;
		}
		
		showProgressDialog();
		// A JSONException from any put is only printed, and the request still goes out with the
		// keys added before the failure.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("email", email);
			jsonObject.put("password", password);
			jsonObject.put("device_no", DeviceUtils.getDeviceNo());
			jsonObject.put("app_version", DeviceUtils.getAppVersion());
			jsonObject.put("os_type", DeviceUtils.getAppType());
			jsonObject.put("os_version", DeviceUtils.getOSVersion());
			jsonObject.put("device_name", DeviceUtils.getDeviceName());
			jsonObject.put("app_build_no", DeviceUtils.getAppBuildNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The email is passed separately from the JSON body.
		mLoginTaskFragment.start(jsonObject, email);
	}

	@Override
	public void onLoginSuccess(User user) {
		hideProgressDialog();
		
		AppContext.get().setUser(user);
		NotificationBadgeUtils.clearBadge(this);

		// A user with an empty interests list goes to interest selection; any other user goes
		// straight to home.
		if (user.getInterests().isEmpty()) { // If the user has no interests, take them to the interests screen
			navigateToInterests();
		} else {
			navigateToHome();
		}
		
	}
	
	@Override
	public void onLoginFailure(WebResponse webResponse) {
		hideProgressDialog();
		// Any failure only shows the response message; session-out is not handled separately here.
		showDismissiveAlerts(webResponse.getMessage());
	}
	
	private void navigateToInterests(){
		// finish removes the login screen, so Back from the next screen does not return to it.
		navigateToChooseInterest(false);
		finish();
	}
	
	private void navigateToHome(){
		startActivity(new Intent(this, HomeActivity.class));
		finish();

	}
	
	private void navigateToPasswordReset(){
		// This screen is not finished, so Back from password reset returns to login.
		startActivity(new Intent(this, ForgotPasswordActivity.class));
	}
	
	private void navigateToSignUp(){
		startActivity(new Intent(this, SignupActivity.class));
		finish();
	}
	
}

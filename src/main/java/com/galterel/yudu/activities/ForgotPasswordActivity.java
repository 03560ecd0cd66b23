/*
 * Lets a user request a password reset by email and offers buttons back to login or on to sign-up.
 * The reset button checks the trimmed email for emptiness and then format, and posts it as JSON
 * through a retained task fragment. That fragment's callbacks hide the progress dialog and show
 * the server's message. updateViews builds the sign-up button label from two resource strings,
 * each in its own typeface. When the AppContext flag is false, onCreate stops after setting the
 * layout.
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
import com.galterel.yudu.taskfragments.ResetPasswordTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.FontUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.CustomTypefaceSpan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to support reseting password functionality
 *
 */
public class ForgotPasswordActivity extends BaseActivity implements ResetPasswordTaskFragment.ResetPasswordTaskCallbacks
{
	private static final String FORGOT_PASSWORD_TASK_FRAGMENT_TAG = "forgot_pass_task_fragment_tag";
	
	// * Member Views * //
	private CustomEditText mEmailText;
	private CustomTextView mStartedButton;
	
	// * Member Variables * //
	private ResetPasswordTaskFragment mForgotPasswordAPITaskFragment;

	/* (non-Javadoc)
	 * @see com.galterel.yudu.core.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		
		/* Skip setup unless the activity flag has been set */
        if(!AppContext.get().mFlagSetFromActivity){
            // Returning here leaves the buttons without listeners and the task fragment unset.
            return;
        }
		
		// The task fragment is created before any listener is attached, because
		// sendRequestToResetPassword uses it.
		initializeTaskFragments();

		// Initialize views
		mEmailText = (CustomEditText) findViewById(R.id.id_email_text);
		CustomTextView resetPassBtn = (CustomTextView) findViewById(R.id.id_pass_reset_btn);
		CustomTextView loginBackBtn = (CustomTextView) findViewById(R.id.id_back_login_btn);
		mStartedButton = (CustomTextView) findViewById(R.id.id_get_started_btn);
		
		updateViews();
		
		// Set listeners
		resetPassBtn.setOnClickListener(resetListener);
		loginBackBtn.setOnClickListener(loginListener);
		mStartedButton.setOnClickListener(getStartedListener);
	}
	
	/**
	 * Initializing task fragments
	 */
	private void initializeTaskFragments()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		mForgotPasswordAPITaskFragment = (ResetPasswordTaskFragment) fragmentManager.findFragmentByTag(FORGOT_PASSWORD_TASK_FRAGMENT_TAG);
		// Reuses the fragment already registered under the tag, so recreation does not add a
		// second one.
		if(mForgotPasswordAPITaskFragment == null)
		{
			mForgotPasswordAPITaskFragment = new ResetPasswordTaskFragment();
			fragmentManager.beginTransaction().add(mForgotPasswordAPITaskFragment, FORGOT_PASSWORD_TASK_FRAGMENT_TAG).commit();
		}
	}
	
	private void updateViews()
	{
		Resources resource = getResources();
		
		// Kept as two separate strings so each can carry its own font, light for the first and
		// medium for the second.
		SpannableString iDontHaveAccount = new SpannableString(resource.getString(R.string.forgot_pass_dont_have_acc));
		SpannableString pleaseGetStarted = new SpannableString(resource.getString(R.string.forgot_pass_start_btn));
		
		// Set typefaces 
        iDontHaveAccount.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(resource.getString(R.string.font_roboto_light))), 
        		0, iDontHaveAccount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        
        // Each span covers its whole string, from 0 to its length; SPAN_EXCLUSIVE_INCLUSIVE
        // extends the typeface to text later inserted at the end.
        pleaseGetStarted.setSpan(new CustomTypefaceSpan("", FontUtils.getInstance().returnTypefaceForName(resource.getString(R.string.font_roboto_medium))), 
        		0, pleaseGetStarted.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        
        // TextUtils.concat keeps the spans of both parts, which are joined by a plain unstyled
        // space.
        mStartedButton.setText(TextUtils.concat(iDontHaveAccount, " ", pleaseGetStarted));
        
	}
	
	/**
	 * Sending reset password request to server
	 * 
	 * @param email
	 */
	private void sendRequestToResetPassword(String email)
	{
		if(!isConnected(true))	return;
		
		showProgressDialog();
		
		JSONObject reqJson = new JSONObject();
		try {
			// The request body is a JSON object with the single field "email".
			reqJson.put("email", email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mForgotPasswordAPITaskFragment.start(reqJson);
	}
	
	@Override
	public void onResetPasswordSuccess(String message)
	{
		// Success passes true to showDismissiveAlerts and failure passes false; the server's
		// message is shown in both cases.
		showDismissiveAlerts(message, true);
		hideProgressDialog();
	}
	
	@Override
	public void onResetPasswordFailed(WebResponse webResponse)
	{
		hideProgressDialog();
		// Every failure code shows the server's message here, including a session timeout, which
		// gets no separate handling on this screen.
		showDismissiveAlerts(webResponse.getMessage(), false);
	}
	
	/**
	 * Navigate to Signup activity
	 */
	private void navigateToSignUp()
	{
		 // navigates to Signup screen
		startActivity(new Intent(ForgotPasswordActivity.this, SignupActivity.class));
		// Finishing removes this screen, so pressing back from sign-up does not return to it.
		finish();
	}
	
	// * Listeners * //
	View.OnClickListener resetListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			String email = mEmailText.getText().toString().trim();
			
			// Checks run in order, emptiness first and then format, and each shows its own alert
			// and sends no request.
			if(email.isEmpty()){
				showDismissiveAlerts(getResources().getString(R.string.forgot_pass_email_empty), false);
				return;
			}
			
			if(!AppUtils.isValidEmailAddress(email)){
				showDismissiveAlerts(getResources().getString(R.string.forgot_pass_email_invalid), false);
				return;
			}
			
			// The keyboard is hidden only once the email has passed both checks.
			hideKeyboard(getCurrentFocus());
			sendRequestToResetPassword(email);
		}
	};
	
	View.OnClickListener loginListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Login is reached by closing this screen rather than starting a new one, so the
			// screen that opened this one shows again.
			finish();
		}
	};
	
	View.OnClickListener getStartedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			navigateToSignUp();
		}
	};
}

/*
 * Collects the current, new and confirmation passwords, checks them on the device, and posts the
 * current and new ones as a JSON body through a headless task fragment. That fragment reports back
 * through onChangePasswordSuccess or onChangePasswordFailed, and both hide the progress dialog
 * that the request path showed. The fragment is looked up by tag, so an instance already held by
 * the fragment manager is reused rather than added twice.
 */
package com.galterel.yudu.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.taskfragments.ChangePasswordTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordTaskFragment.ChangePasswordTaskCallbacks {

  private static final String CHANGE_PASSWORD_TASK_FRAGMENT_TAG="change_password_task_fragment_tag";
  private ChangePasswordTaskFragment mChangePasswordTaskFragment;
  private CustomEditText mCurrentPassText,mNewPassText,mConfirmPassText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);

    // When the app-wide flag is not set, the method returns after inflating the layout, so no
    // views are bound, no click listener is set and no task fragment exists.
    if(!AppContext.get().mFlagSetFromActivity){
      return;
    }

    mCurrentPassText = (CustomEditText)findViewById(R.id.id_current_pass_text);
    mNewPassText = (CustomEditText)findViewById(R.id.id_new_pass_text);
    mConfirmPassText = (CustomEditText)findViewById(R.id.id_confirm_pass_text);
    CustomTextView updateBtn = (CustomTextView)findViewById(R.id.id_update_btn);
    setupToolbar(getResources().getString(R.string.change_pass_title),false,false);
    updateBtn.setOnClickListener(updateListener);
    initializeTaskFragments();
  }

  /**
   * A new fragment is added only when none is registered under the tag, so after the activity is
   * re-created the existing instance is picked up and no duplicate is added.
   */
  private void initializeTaskFragments(){
    FragmentManager fragmentManager =  getSupportFragmentManager();
    mChangePasswordTaskFragment = (ChangePasswordTaskFragment)
        fragmentManager.findFragmentByTag(CHANGE_PASSWORD_TASK_FRAGMENT_TAG);
    if(mChangePasswordTaskFragment == null) {
      mChangePasswordTaskFragment = new ChangePasswordTaskFragment();
      fragmentManager.beginTransaction().add(mChangePasswordTaskFragment,CHANGE_PASSWORD_TASK_FRAGMENT_TAG).
          commit();
    }
  }

  private void sendRequestToChangePassword(String currentPassword,String newPassword){
    // When offline, the method returns before the progress dialog is shown, so nothing needs
    // hiding.
    if(!isConnected(true)){
      return;
    }

    showProgressDialog();

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("current_password",currentPassword);
      jsonObject.put("new_password",newPassword);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    mChangePasswordTaskFragment.start(jsonObject);
  }

  @Override
  public void onChangePasswordSuccess(String successMessage) {
    hideProgressDialog();
    showDismissiveAlerts(successMessage,true);
  }

  @Override
  public void onChangePasswordFailed(WebResponse errorResponse) {
    hideProgressDialog();
    // Only the session-out and error codes show a message; any other code just hides the dialog.
    if(errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
      showSessionOutError(errorResponse.getMessage());
    }else if(errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
      showDismissiveAlerts(errorResponse.getMessage());
    }
  }

  View.OnClickListener updateListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Resources resources = getResources();
      // Each field is trimmed, so a whitespace-only field counts as empty and the trimmed value is
      // sent; for example, "  abc " goes out as "abc".
      String currentPass = mCurrentPassText.getText().toString().trim();
      String newPass  =  mNewPassText.getText().toString().trim();
      String confirmPass = mConfirmPassText.getText().toString().trim();

      // The checks run in this order and only the first failure is shown, so an empty current
      // password is reported even if the other fields also fail.
      if(currentPass.isEmpty()){
        showDismissiveAlerts(resources.getString(R.string.change_pass_error_enter_pass));
      }else if(newPass.isEmpty()){
        showDismissiveAlerts(resources.getString(R.string.change_pass_error_new_pass));
      }else if(confirmPass.isEmpty()){
        showDismissiveAlerts(resources.getString(R.string.change_pass_error_confirm_pass));
      }else if(!newPass.equals(confirmPass)){
        showDismissiveAlerts(resources.getString(R.string.change_pass_error_pass_mismatch));
      }else{
        sendRequestToChangePassword(currentPass,newPass);
      }
    }
  };
}

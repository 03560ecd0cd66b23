/*
 * Shows the main menu as a RecyclerView driven by MenuAdapter, with the app version and build code
 * below it. Row clicks arrive in adapterListener as a row type, which either opens a screen or
 * starts sign-out. Sign-out goes through a confirmation dialog and a connectivity check, then
 * shows progress and starts a LogoutTaskFragment. Its callbacks end in onLogoutSuccess, which
 * clears the session and badge and restarts the login screen in a new task, or in onLogoutFailed,
 * which shows an alert for two response codes.
 */
package com.galterel.yudu.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.MenuAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.taskfragments.LogoutTaskFragment;
import com.galterel.yudu.utils.NotificationBadgeUtils;
import com.galterel.yudu.utils.SessionUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

public class MenuActivity extends BaseActivity implements LogoutTaskFragment.LogoutTaskCallbacks {
	
	private static final String LOGOUT_FRAGMENT_TAG = "logout_fragment_tag";
	
	private RecyclerView mRecyclerView;
	private CustomTextView mVersionText;
	private MenuAdapter mAdapter;
	
	private LogoutTaskFragment mLogoutTaskFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// Returning here leaves mAdapter null, which is why onResume checks it before use.
		if(!AppContext.get().mFlagSetFromActivity) {
			return;
		}
		
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		mVersionText = (CustomTextView) findViewById(R.id.id_version_text);
		
		setupToolbar(getResources().getString(R.string.menu_title), false, false);
		initializeTaskFragments();
		
		// Setup recyclerview
		mAdapter = new MenuAdapter(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setItemListener(adapterListener);
		
		setVersionDetails();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so an avatar changed on another screen appears when the user comes
		// back to the menu.
		if (mAdapter != null) {
			mAdapter.setAvatarUrl(AppContext.get().getUser_2().getAvatarURL());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initializeTaskFragments(){
		FragmentManager fragmentManager = getSupportFragmentManager();
		mLogoutTaskFragment = (LogoutTaskFragment) fragmentManager.findFragmentByTag(LOGOUT_FRAGMENT_TAG);
		if(mLogoutTaskFragment == null){
			mLogoutTaskFragment = new LogoutTaskFragment();
			fragmentManager.beginTransaction().add(mLogoutTaskFragment, LOGOUT_FRAGMENT_TAG).commit();
		}
	}
	
	private void setVersionDetails(){
		try {
			
			// Flags 0 requests basic package info, which is enough for versionName and
			// versionCode.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			int verCode = pInfo.versionCode;
			
			// The resource format gets two string arguments, for example version "2.1" and code 15
			// become "2.1" and "15".
			mVersionText.setText(String.format(getResources().getString(R.string.settings_version), version, String.valueOf(verCode)));
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the exception is only printed and the version text
			// keeps its layout value.
			e.printStackTrace();
		}
	}
	
	private void showLogOutAlert(){
		Resources res = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(res.getString(R.string.settings_signout_message));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.settings_signout_yes),
                (dialog, which) -> logoutUser());

        // The negative button does nothing more than the dialog's own dismissal.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.settings_signout_no),
                (dialog, which) -> {
                    
                });

        alertDialog.show();
	}
	
	private void logoutUser(){
		// With no connection nothing more happens: no progress dialog and no request.
		if(isConnected(true)){
			showProgressDialog();
			mLogoutTaskFragment.start();
		}
	}
	
	/**
	 * Clicks report the row's MenuAdapter type. The version row and any type not listed do
	 * nothing. The profile row opens the current user's own profile.
	 */
	MenuAdapter.MenuItemListener adapterListener = type -> {
		if(type == MenuAdapter.TYPE_MY_PROFILE){
			navigateToProfileScreen(AppContext.get().getUser_2().getTimeLineID());

		} else if(type == MenuAdapter.TYPE_INVITE){ // invite
			navigateToInvite();

		} else if(type == MenuAdapter.TYPE_FRIENDS){ // friends
			// The friends list gets the current user's ID, a fragment tag and the list title.
			navigateToFriendsList(AppContext.get().getUser_2().getUserID(), "fragment_tag_friends_friends", getString(R.string.friends_list_title));

		} else if(type == MenuAdapter.TYPE_FRIENDREQ){ // friend requests
			navigateToFriendRequests();

		} else if(type == MenuAdapter.TYPE_PAGES){ // pages
			navigateToPageList();

		} else if(type == MenuAdapter.TYPE_SETTINGS){ // settings
			navigateToSettings();
			
		} else if(type == MenuAdapter.TYPE_LOGOUT){ // sign out
			showLogOutAlert();
		}
	};
	
	@Override
	public void onLogoutSuccess() {
		hideProgressDialog();
		
		// The session is cleared before the login screen starts, so login sees no logged-in user.
		SessionUtils.getInstance().cleanupSession(AppContext.get());
		NotificationBadgeUtils.clearBadge(this);
		navigateToLogin();
	}
	
	@Override
	public void onLogoutFailed(WebResponse webResponse) {
		hideProgressDialog();
		
		// Only sessionOut and error get an alert; for any other response code the progress dialog
		// is simply hidden.
		if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
			showSessionOutError(webResponse.getMessage());
		} else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
			showDismissiveAlerts(webResponse.getMessage());
		}
	}

	public void navigateToLogin(){
		Intent i = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the current task, so Back cannot
		// return to logged-in screens.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
		
	}
	
	private void navigateToInvite(){
		startActivity(new Intent(this, InviteActivity.class));
	}
	
	private void navigateToFriendRequests(){
		startActivity(new Intent(this, FriendRequestsActivity.class));
	}
	
	private void navigateToSettings(){
		startActivity(new Intent(this, SettingsActivity.class));
	}

	private void navigateToGroupList() {
		startActivity(new Intent(this, GroupListActivity.class));
	}

	private void navigateToPageList() {
		startActivity(new Intent(this, PagesListActivity.class));
	}
	
}

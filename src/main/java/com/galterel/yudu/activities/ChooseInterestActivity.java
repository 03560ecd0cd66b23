/*
 * Lets the user pick interests from a list, saves the choice to the server, and then either closes
 * or opens the home screen. onCreate fills the list from the interest cache in AppContext. When
 * that cache is empty, it starts the get task fragment instead, whose success callback refills the
 * cache and reloads the adapter. The save button sends the adapter's selected interest IDs as one
 * comma-separated string through the update task fragment, and that fragment's success callback
 * copies the selection into the stored user's interests. An intent flag marking the screen as
 * opened from settings decides whether the back button shows and where a successful save leads.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.InterestsListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Interest;
import com.galterel.yudu.taskfragments.ChooseYourInterestGetFragment;
import com.galterel.yudu.taskfragments.UpdateInterestPostFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to support  for getting, updating the user interests
 */
public class ChooseInterestActivity extends BaseActivity implements ChooseYourInterestGetFragment.ChooseYourInterestGetCallbacks,
								   UpdateInterestPostFragment.UpdateInterestPostFragmentCallbacks
{
	/**
	 * Tags under which the headless task fragments are registered, so initializeTaskFragments can
	 * find the same instances again after the activity is recreated.
	 */
	private static final String GET_INTERESTS_TASK_FRAGMENT_TAG = "get_interests_task_fragment_tag";
	private static final String UPDATE_INTERESTS_TASK_FRAGMENT_TAG = "udpate_interests_task_fragment_tag";
	
	// * Member Variables * //
	private ChooseYourInterestGetFragment mChooseYourInterestGetFragment;
	private UpdateInterestPostFragment mUpdateInterestPostFragment;
	private InterestsListAdapter mAdapter;
	/**
	 * True only when the intent carries intent_from_settings as true; otherwise it stays false, so
	 * the back button is hidden and a successful save goes to home.
	 */
	private boolean fromSettings;

	/* (non-Javadoc)
	 * @see com.galterel.yudu.core.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_interest);
		
		/* Skip setup unless the activity flag has been set */
        if(!AppContext.get().mFlagSetFromActivity){
            // When the AppContext flag is false only the layout is set, and the fragments, adapter
            // and save listener stay uninitialized.
            return;
        }
		
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		CustomTextView saveBtn = (CustomTextView) findViewById(R.id.id_save_btn);
		
		// Initialize views
		setupToolbar(getResources().getString(R.string.choose_list_title), false, false);
		initializeTaskFragments();
		
		if(getIntent().getExtras() != null){
			fromSettings = getIntent().getExtras().getBoolean("intent_from_settings", false);
		}
		
		// The adapter starts empty and reloadListView fills this same list in place, so the
		// adapter is never replaced.
		mAdapter = new InterestsListAdapter(new ArrayList<Interest>());
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(mAdapter);
		
		if(!fromSettings){
			hideBackButton();	
		}
		
		// Interests are fetched from the server only while the shared cache is empty; later visits
		// reuse what onChooseYourInterestGetSuccess stored.
		if(AppContext.get().getInterestArrayList().isEmpty()){
			sendRequestsToGetInterests();
		}else{
			reloadListView();
		}
		
		saveBtn.setOnClickListener(saveListener);
	}
	
	private void initializeTaskFragments()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Reusing the fragment found by tag keeps one fragment per tag across recreation; adding
		// one unconditionally would attach another on every onCreate.
		mChooseYourInterestGetFragment = (ChooseYourInterestGetFragment) fragmentManager.findFragmentByTag(GET_INTERESTS_TASK_FRAGMENT_TAG);
		if(mChooseYourInterestGetFragment == null)
		{
			mChooseYourInterestGetFragment = new ChooseYourInterestGetFragment();
			fragmentManager.beginTransaction().add(mChooseYourInterestGetFragment, GET_INTERESTS_TASK_FRAGMENT_TAG).commit();
		}
		
		mUpdateInterestPostFragment = (UpdateInterestPostFragment) fragmentManager.findFragmentByTag(UPDATE_INTERESTS_TASK_FRAGMENT_TAG);
		if(mUpdateInterestPostFragment == null)
		{
			mUpdateInterestPostFragment = new UpdateInterestPostFragment();
			fragmentManager.beginTransaction().add(mUpdateInterestPostFragment, UPDATE_INTERESTS_TASK_FRAGMENT_TAG).commit();
		}
	}
	
	/**
	 * Request to get the interests from server / overwrite the current ones
	 */
	private void sendRequestsToGetInterests()
	{
		// When isConnected(true) returns false, no progress dialog is shown and no request starts.
		if(!isConnected(true))	return;
		
		showProgressDialog();
		mChooseYourInterestGetFragment.start();
	}
	
	@Override
	public void onChooseYourInterestGetSuccess(ArrayList<Interest> interests)
	{
		// The cache is cleared before adding, so a repeated fetch replaces the entries instead of
		// appending duplicates.
		AppContext.get().getInterestArrayList().clear();
		AppContext.get().getInterestArrayList().addAll(interests);
		
		hideProgressDialog();
		reloadListView();
	}
	
	@Override
	public void onChooseYourInterestGetFailed(WebResponse webResponse)
	{
		hideProgressDialog();
		// Only the sessionOut and error codes show a message; any other code just dismisses the
		// progress dialog.
		if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
			showSessionOutError(webResponse.getMessage());
		}else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
			showDismissiveAlerts(webResponse.getMessage());
		}
	}
	
	/**
	 * Reloading the list with the latest data 
	 */
	private void reloadListView()
	{
		mAdapter.getInterests().clear();
		mAdapter.getInterests().addAll(AppContext.get().getInterestArrayList());
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends request to server to update the current user interests
	 */
	private void sendRequestToUpdateInterest()
	{
		if(!isConnected(true))	return;
	
		showProgressDialog();
		
		// Joins the selected IDs with commas and no trailing comma, e.g. IDs 3, 7 and 9 give
		// "3,7,9", because the comma is skipped when the ID's position is the last index.
		StringBuilder interestIDs =  new StringBuilder();
		for(Long id : mAdapter.getUserInterests()){
			interestIDs.append(id);
			int position = mAdapter.getUserInterests().indexOf(id);
			if(position != mAdapter.getUserInterests().size()-1){
				interestIDs.append(",");
			}
		}
		
		JSONObject reqJSON = new JSONObject();
		try {
			// The IDs go to the server as a single string under "interests", not as a JSON array.
			reqJSON.put("interests", interestIDs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mUpdateInterestPostFragment.start(reqJSON);
	}
	
	@Override
	public void onUpdateInterestSuccess()
	{
		// The selection is copied into the stored user's interests only after the server accepts
		// it, so a failed save leaves them unchanged.
		AppContext.get().getUser_2().getInterests().clear();
		AppContext.get().getUser_2().getInterests().addAll(mAdapter.getUserInterests());
		
		hideProgressDialog();
		
		if(fromSettings){
			finish();
		}else{
			navigateToHome();
		}
	}
	
	@Override
	public void onUpdateInterestFailed(WebResponse webResponse)
	{
		hideProgressDialog();
		if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
			showSessionOutError(webResponse.getMessage());
		}else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
			showDismissiveAlerts(webResponse.getMessage());
		}
	}
	
	// * Listeners * //
	View.OnClickListener saveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An empty selection never reaches the server; the user sees an alert instead.
			if(mAdapter.getUserInterests().isEmpty()){
				showDismissiveAlerts(getResources().getString(R.string.invalid_interest_alert)); 
			}else{
				sendRequestToUpdateInterest();
			}
		}
	};
	
	/**
	 * Navigates to Home activity
	 */
	private void navigateToHome()
	{
		startActivity(new Intent(this, HomeActivity.class));
		// Finishing removes this screen from the back stack, so pressing back from home does not
		// return here.
		finish();
	}
}

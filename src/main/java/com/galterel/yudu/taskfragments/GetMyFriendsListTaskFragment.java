/*
 * Loads one page of the user's friends list on a pool thread. It reports the parsed Users, or the
 * failing WebResponse, to the attached Activity, tagged with the child fragment that asked.
 * start() builds a FriendsTask whose page number comes from the shared Pagination, and the parser
 * then updates that Pagination from the response. The fragment is retained across configuration
 * changes, so each result reaches whichever Activity is attached when its task ends.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class GetMyFriendsListTaskFragment extends Fragment {
	
	private GetMyFriendsListTaskCallback mTaskCallbacks;
	
	/**
	 * Callback interface through which the fragment can report the task's
	 * progress and results back to the Activity.
	 */
	public interface GetMyFriendsListTaskCallback {
		/**
		 * childFragmentTag and isRefresh are handed back exactly as they were passed to start().
		 */
		void onGetMyFriendListSuccess(ArrayList<User> friendsList, String childFragmentTag, boolean isRefresh);
		void onGetMyFriendListFailed(WebResponse webResponse, String childFragmentTag);
	}
	
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);

	    if (!(context instanceof GetMyFriendsListTaskCallback)) {
	        throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
	    }

	    mTaskCallbacks = (GetMyFriendsListTaskCallback) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retain this fragment across configuration changes.
	    setRetainInstance(true);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    mTaskCallbacks = null;
	}
	
	
	/**
	 * create an asynchronous task.
	 */
	public void start(Pagination pagination, String childFragmentTag, boolean isRefresh){
		FriendsTask ft = new FriendsTask(pagination, childFragmentTag, isRefresh);
		// THREAD_POOL_EXECUTOR lets this task run in parallel with other tasks instead of queueing
		// on the default serial executor.
		ft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {

		private ArrayList<User> mFriendsList;
		private WebResponse mWebResponse;
		private String mChildFragmentTag;
		private int mPage;
		private boolean mIsRefreshing;
		private Pagination mPagination;
		
		FriendsTask(Pagination pagination, String childFragmentTag, boolean isRefresh){
			mChildFragmentTag = childFragmentTag;
			mPagination = pagination;
			// A refresh or a null Pagination always requests page 1; otherwise it requests the
			// next page, so a currentPage of 3 gives page 4.
			mPage = ( !isRefresh && (mPagination != null) ) ? (mPagination.getCurrentPage()+1) : 1;
			mIsRefreshing= isRefresh;
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... arg0) {
			// BACKGROUND (10) plus MORE_FAVORABLE (-1) gives priority 9, just above plain
			// background priority.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND
					+ android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
			
			String dataRequestURL = "https://social-api.example/mobileapi/v1/friends-list?page="+mPage;
			
			WebService ws = new WebService(dataRequestURL,"GET");
			mWebResponse = ws.sendHttpRequest(null);
			// Parsing runs only when the service reported success, because && short-circuits.
			return (mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success) && 
					parseResponse(mWebResponse.getResponse()));
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mTaskCallbacks != null){
				if(result){
					//activity success
					mTaskCallbacks.onGetMyFriendListSuccess(mFriendsList, mChildFragmentTag, mIsRefreshing);
				} else{	//activity failed
					mTaskCallbacks.onGetMyFriendListFailed(mWebResponse, mChildFragmentTag);
				}
			}
		}
		
		private boolean parseResponse(String responseStr) {
			JSONObject responseFullObj = null;
			try {
				responseFullObj = new JSONObject(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			
			JSONObject dataObj = null;
			JSONArray friendsJsonArr = null;
			try {
				dataObj = responseFullObj.getJSONObject("data");
				friendsJsonArr = dataObj.getJSONArray("friends");
				if(mPagination != null){
					// Updates the caller's Pagination on the worker thread, and only after the
					// friends array has been found.
					mPagination.updateForJSONObject(dataObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			} 
			
			if(friendsJsonArr == null){
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			
			mFriendsList = new ArrayList<User>();
			// Entries that are not objects, or for which parseMainUserObject returns null, are
			// skipped; an empty list still counts as success.
			for(int i=0;i<friendsJsonArr.length();i++){
				JSONObject friendObj = null;
				try {
					friendObj = friendsJsonArr.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(friendObj != null) {
					User parsedUser = User.parseMainUserObject(friendObj);
					if(parsedUser != null){
						mFriendsList.add(parsedUser);
					}
				}
			}
			return true;
		}
		
	}

}

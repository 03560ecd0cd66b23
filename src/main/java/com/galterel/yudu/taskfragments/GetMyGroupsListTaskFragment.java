/*
 * Fetches one page of the current user's groups from the web API on a background AsyncTask and
 * hands the parsed list back to the hosting Activity. The fragment is retained across
 * configuration changes, so a task started before a rotation still reports to whichever Activity
 * is attached when it finishes; onAttach and onDetach swap that callback reference in and out.
 * start works out the page number from the caller's Pagination, and doInBackground sends the
 * request and parses the reply. Along the way parseResponse advances that same Pagination object,
 * and onPostExecute then delivers success or failure on the UI thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyGroupsListTaskFragment extends Fragment {

	/**
	 * Null while no Activity is attached; onPostExecute checks it and drops the result if the task
	 * finishes in that window.
	 */
	private GetGroupListTaskCallbacks mTaskCallbacks;

	public interface GetGroupListTaskCallbacks {
		void onGetGroupListSuccess(ArrayList<Group> groupList,
				boolean isRefreshing, boolean isLoadMore);

		void onGetGroupListFailed(WebResponse webResponse, boolean isLoadMore);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof GetGroupListTaskCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement the TaskCallbacks interface.");
		}

		// Hold a reference to the parent Activity so we can report the task's
		// current progress and results. The Android framework will pass us a
		// reference to the newly created Activity after each configuration
		// change.
		mTaskCallbacks = (GetGroupListTaskCallbacks) context;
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
		// Set the callback interface to null to prevent memory leaks.
		mTaskCallbacks = null;
	}

	/**
	 * Each call creates a new task that keeps the given Pagination by reference and updates it
	 * from the response.
	 */
	public void start(Pagination pagination, boolean isRefreshing,
			boolean isLoadMore) {
		new GetGroupListTask(pagination, isRefreshing, isLoadMore)
				.execute(new JSONObject[] {});
	}

	private class GetGroupListTask extends AsyncTask<JSONObject, Void, Boolean> {

		private WebResponse mWebResponse;
		private ArrayList<Group> mGroupList;
		private boolean mIsRefreshing;
		private boolean isLoadMore;
		private int mPage;
		/**
		 * The caller's Pagination instance itself, so changes made in parseResponse on the
		 * background thread are visible to the caller.
		 */
		private Pagination mPagination;

		GetGroupListTask(Pagination pagination, boolean isRefreshing,
				boolean isLoadMore) {
			mPagination = pagination;
			// A refresh always restarts at page 1; otherwise the next page after the last one
			// loaded is requested, e.g. current page 3 requests page 4.
			if (isRefreshing) {
				mPage = 1;
			} else {
				mPage = mPagination.getCurrentPage() + 1;
			}
			mIsRefreshing = isRefreshing;
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			WebService webService = new WebService(
					"https://api.trail-app.example/mobileapi/v1/my-groups?page=" + mPage,
					"GET");
			mWebResponse = webService.sendHttpRequest(null);

			// The && short-circuits, so parsing runs only for a success code; any other
			// WebResponse goes unchanged to the failure callback.
			return mWebResponse.getResponseCode().equals(
					WebResponse.ResponseCode.success)
					&& parseResponse(mWebResponse.getResponse());
		}

		// This is in the UI thread, so we can mess with the UI
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (mTaskCallbacks != null) {
				if (success)
					mTaskCallbacks.onGetGroupListSuccess(mGroupList,
							mIsRefreshing, isLoadMore);
				else
					mTaskCallbacks.onGetGroupListFailed(mWebResponse,
							isLoadMore);
			}
		}

		private boolean parseResponse(String response) {
			JSONObject globalListObj = null;
			JSONObject myGroupsObj = null;
			JSONObject groupObj = null;
			try {
				globalListObj = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (globalListObj == null) {
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			}

			// Expected shape: data.my_groups holds the pagination fields and, nested again under
			// my_groups, a data array of groups; a missing data or outer my_groups counts as an
			// invalid response.
			JSONObject dataObj = globalListObj.optJSONObject("data");
			myGroupsObj = dataObj == null ? null : dataObj.optJSONObject(
					"my_groups");

			if (myGroupsObj == null) {
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			} else {
				// Pagination is updated before the items are read, so it advances even when the
				// group list turns out to be empty.
				mPagination.updateForJSONObject(myGroupsObj);
			}

			groupObj = myGroupsObj.optJSONObject("my_groups");

			// Created before the early returns below, so a success always delivers a non-null
			// list, possibly empty.
			mGroupList = new ArrayList<Group>();

			if (groupObj == null)
				return true;

			JSONArray groupArray = groupObj.optJSONArray("data");
			if (groupArray == null) {
				return true;
			}
			// An element that raises JSONException while being read or parsed is skipped, so the
			// list can be shorter than the array.
			for (int i = 0; i < groupArray.length(); i++) {
				try {
					JSONObject groupJson = groupArray.getJSONObject(i);
					mGroupList.add(Group.parseMainGroupObject(groupJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}
}

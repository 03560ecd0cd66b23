/*
 * Fetches one page of the user's pages from the web API on a background AsyncTask and returns the
 * parsed list to the hosting Activity. Because the fragment is retained across configuration
 * changes, a task started before a rotation reports to the Activity attached at completion, which
 * onAttach and onDetach keep current. start derives the page number from the caller's Pagination,
 * and doInBackground requests and parses it. parseResponse writes the new paging state back into
 * that Pagination, and onPostExecute delivers success or failure on the UI thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPagesListTaskFragment extends Fragment {

	/**
	 * Null whenever no Activity is attached; onPostExecute then discards the task's result.
	 */
	private GetPagesTaskCallbacks mTaskCallbacks;

	public interface GetPagesTaskCallbacks {
		void onGetPagesSuccess(ArrayList<Page> pagesList,
				boolean isRefreshing, boolean isLoadMore);

		void onGetPagesFailed(WebResponse webResponse, boolean isLoadMore);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof GetPagesTaskCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement the TaskCallbacks interface.");
		}

		// Hold a reference to the parent Activity so we can report the task's
		// current progress and results. The Android framework will pass us a
		// reference to the newly created Activity after each configuration
		// change.
		mTaskCallbacks = (GetPagesTaskCallbacks) context;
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
	 * Each call builds a fresh task sharing the passed Pagination, which the task updates from the
	 * server's reply.
	 */
	public void start(Pagination pagination, boolean isRefreshing,
			boolean isLoadMore) {
		new GetPagesListTask(pagination, isRefreshing, isLoadMore)
				.execute(new JSONObject[] {});
	}

	private class GetPagesListTask extends AsyncTask<JSONObject, Void, Boolean> {

		private WebResponse mWebResponse;
		private ArrayList<Page> mPagesList;
		private boolean mIsRefreshing;
		private boolean isLoadMore;
		private int mPage;
		/**
		 * Held by reference, so the caller sees the paging state parseResponse writes.
		 */
		private Pagination mPagination;

		GetPagesListTask(Pagination pagination, boolean isRefreshing,
				boolean isLoadMore) {
			mPagination = pagination;
			// Refreshing resets to page 1; loading more asks for current page plus one, e.g. page
			// 2 after page 1 was shown.
			if (isRefreshing) {
				mPage = 1;
			} else {
				mPage = mPagination.getCurrentPage() + 1;
			}
			this.mIsRefreshing = isRefreshing;
			this.isLoadMore = isLoadMore;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			WebService webService = new WebService(
					"https://api.trail-app.example/mobileapi/v1/my-pages?page=" + mPage,
					"GET");
			mWebResponse = webService.sendHttpRequest(null);

			// Parsing runs only when the response code is success; any other response goes to
			// onGetPagesFailed untouched.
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
					mTaskCallbacks.onGetPagesSuccess(mPagesList,
							mIsRefreshing, isLoadMore);
				else
					mTaskCallbacks.onGetPagesFailed(mWebResponse, isLoadMore);
			}
		}

		private boolean parseResponse(String response) {
			JSONObject globalListObj = null;
			JSONObject myPagesObj = null;
			JSONObject pageObj = null;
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

			// Expected shape: data.my_pages carries the pagination fields plus a second my_pages
			// object whose data array lists the pages; missing data or outer my_pages is an
			// invalid response.
			JSONObject dataObj = globalListObj.optJSONObject("data");
			myPagesObj = dataObj == null ? null : dataObj.optJSONObject("my_pages");

			if (myPagesObj == null) {
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			} else {
				// Done before reading items, so the paging state moves forward even if no pages
				// follow.
				mPagination.updateForJSONObject(myPagesObj);
			}

			pageObj = myPagesObj.optJSONObject("my_pages");

			// Allocated ahead of the early returns, guaranteeing a non-null, possibly empty list
			// on success.
			mPagesList = new ArrayList<Page>();

			if (pageObj == null) {
				return true;
			}
			JSONArray pageArray = pageObj.optJSONArray("data");
			// An absent or empty array ends parsing as a success with an empty list.
			if (pageArray == null || pageArray.length() <= 0) {
				return true;
			}

			// Items raising JSONException during read or parse are dropped individually; the rest
			// are still delivered.
			for (int i = 0; i < pageArray.length(); i++) {
				try {
					JSONObject pageJson = pageArray.getJSONObject(i);
					mPagesList.add(Page.parseMainPageObject(pageJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

}

/*
 * Fetches one person's profile by timeline ID from the web API, fills the given Profile object in
 * place, and then tells the hosting Activity whether that worked. The success callback carries no
 * data, so the Activity reads the result from the same Profile it passed to start. The fragment is
 * retained across configuration changes, with onAttach and onDetach swapping the callback.
 * onPostExecute drops the result when no Activity is attached.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileTaskFragment extends Fragment {

	private GetProfileTaskCallback mTaskCallbacks;

	public interface GetProfileTaskCallback {
		void onGetProfileSuccess();

		void onGetProfileFailure(WebResponse webResponse);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof GetProfileTaskCallback)) {
			throw new IllegalStateException(
					"Activity must implement the TaskCallbacks interface.");
		}
		mTaskCallbacks = (GetProfileTaskCallback) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mTaskCallbacks = null;
	}

	/**
	 * executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks instead
	 * of queuing behind them on the default serial executor.
	 */
	public void start(Profile profile) {
		new FriendsTask(profile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new JSONObject[] {});
	}

	private class FriendsTask extends AsyncTask<JSONObject, Void, Boolean> {
		private WebResponse mWebResponse;
		/**
		 * Shared with the caller; parseFromJSONObject writes into it on the background thread.
		 */
		private Profile mProfile;

		public FriendsTask(Profile selectedPersonProfile) {
			mProfile = selectedPersonProfile;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// A positive value lowers this worker thread below the default priority of 0, so the
			// request competes less with the UI thread.
			android.os.Process.setThreadPriority(9);
			WebService webService = new WebService(
					"https://api.trail-app.example/mobileapi/v1/profile/"
							+ mProfile.getTimeLineID(), "GET");
			mWebResponse = webService.sendHttpRequest(null);

			// Parsing happens only for a success code; otherwise the unchanged WebResponse reaches
			// onGetProfileFailure.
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
					mTaskCallbacks
							.onGetProfileSuccess();
				else
					mTaskCallbacks.onGetProfileFailure(mWebResponse);
			}
		}

		private boolean parseResponse(String response) {
			JSONObject profileObj = null;

			try {
				// getJSONObject throws when data is missing or is not an object, so that case
				// becomes an error response here.
				JSONObject rootObj = new JSONObject(response);
				profileObj = rootObj.getJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			}

			if (profileObj == null) {
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			} else {
				try {
					// A JSONException from the profile parser also becomes an invalid-response
					// error and leads to the failure callback.
					mProfile.parseFromJSONObject(profileObj);
				} catch (JSONException e) {
					mWebResponse
							.setResponseCode(WebResponse.ResponseCode.error);
					mWebResponse.setMessage(AppContext.get().getResources()
							.getString(R.string.api_invalid_response));
					e.printStackTrace();
					return false;
				}
				return true;
			}
		}
	};
}

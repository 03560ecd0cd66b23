/*
 * Loads the user's notification settings from the web API on a background AsyncTask and returns
 * them, together with an optional global setting, to the hosting Activity. The fragment is
 * retained across configuration changes, and onAttach and onDetach keep the callback pointing at
 * whichever Activity is currently attached. start launches the task, and doInBackground sends the
 * request. Only for a success code does it run parseResponse, which fills the task's fields and
 * may turn the response into an error. onPostExecute then reports the outcome on the UI thread.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.NotificationSetting;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationSettingTaskFragment extends Fragment {

	/**
	 * Null between onDetach and the next onAttach; a task finishing then reports nothing.
	 */
	private GetNotificationSettingTaskCallback mTaskCallbacks;

	public interface GetNotificationSettingTaskCallback {
		void onGetNotificationSettingSuccess(
				ArrayList<NotificationSetting> notificationSettings,
				NotificationSetting globalSetting);

		void onGetNotificationSettingFailed(WebResponse webResponse);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof GetNotificationSettingTaskCallback)) {
			throw new IllegalStateException(
					"Activity must implement the TaskCallbacks interface.");
		}

		// Hold a reference to the parent Activity so we can report the task's
		// current progress and results. The Android framework will pass us a
		// reference to the newly created Activity after each configuration
		// change.
		mTaskCallbacks = (GetNotificationSettingTaskCallback) context;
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
	 * Takes no parameters, so every call sends the same fixed GET request.
	 */
	public void start() {
		new GetNotificationSettingsTask().execute(new JSONObject[] {});
	}

	private class GetNotificationSettingsTask extends
			AsyncTask<JSONObject, Void, Boolean> {

		private WebResponse mWebResponse;
		private ArrayList<NotificationSetting> mNotificationSettings;
		/**
		 * Stays null when the response has no usable global_notifications entry, so the success
		 * callback may receive null here.
		 */
		private NotificationSetting mGlobalSetting;

		@Override
		protected Boolean doInBackground(JSONObject... params) {

			WebService webService = new WebService(
					"https://api.trail-app.example/mobileapi/v1/notification-settings",
					"GET");
			mWebResponse = webService.sendHttpRequest(null);

			// Short-circuit evaluation: parseResponse runs only for a success code, otherwise the
			// WebResponse is reported as returned.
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
							.onGetNotificationSettingSuccess(mNotificationSettings,
									mGlobalSetting);
				else
					mTaskCallbacks
							.onGetNotificationSettingFailed(mWebResponse);
			}
		}
		
		private boolean parseResponse(String response) {
			JSONObject rootObj = null;
			JSONObject dataObj = null;
			JSONArray statusesArray = null;

			// Both data and data.notification_statuses are required; getJSONObject and
			// getJSONArray throw when either is missing, and the catch turns the response into an
			// error with the invalid-response message.
			try {
				rootObj = new JSONObject(response);
				dataObj = rootObj.getJSONObject("data");
				statusesArray = dataObj.getJSONArray("notification_statuses");
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			}
			if (statusesArray == null) {
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources()
						.getString(R.string.api_invalid_response));
				return false;
			}

			mNotificationSettings = new ArrayList<NotificationSetting>();

			// Entries that are not objects, or that parseMainNotifSettingObject turns into null,
			// are skipped rather than failing the whole load.
			for (int i = 0; i < statusesArray.length(); i++) {
				JSONObject notifObj = null;
				try {
					notifObj = statusesArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (notifObj != null) {
					NotificationSetting notifSetting = NotificationSetting
							.parseMainNotifSettingObject(notifObj);
					if (notifSetting != null) {
						mNotificationSettings.add(notifSetting);
					}
				}
			}

			// global_notifications is optional, and only its first element is used; an array of
			// two objects, for example, yields just the first as mGlobalSetting.
			JSONArray globalNotifArray = dataObj
					.optJSONArray("global_notifications");
			if (globalNotifArray != null) {
				JSONObject globalNotifObj = globalNotifArray.optJSONObject(0);
				if (globalNotifObj != null) {
					mGlobalSetting = NotificationSetting
							.parseMainNotifSettingObject(globalNotifObj);
				}
			}

			return true;
		}
	}
}

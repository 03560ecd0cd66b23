/*
 * Parses one notification setting: a title, an optional email channel and push channel each with a
 * name and on/off status, and a top-level name and status kept as the global pair.
 */
package com.galterel.yudu.datastructures;

import org.json.JSONObject;

public class NotificationSetting {

	private String mTitle, mEmailName, mPushName, mGlobalName;
	private boolean mEmailStatus, mPushStatus, mGlobalStatus;

	/**
	 * Uses only opt getters, so no exception can escape; a status that is absent or null reads as
	 * false.
	 */
	public static NotificationSetting parseMainNotifSettingObject(JSONObject json) {

		NotificationSetting setting = new NotificationSetting();
		setting.setTitle(json.isNull("title") ? "" : json.optString("title"));

		// optJSONObject gives null when email is missing or not an object; the email name then
		// stays null rather than empty, and the status false.
		JSONObject email = json.optJSONObject("email");
		if (email != null) {
			setting.setEmailName(email.isNull("name") ? "" : email.optString("name"));
			setting.setEmailStatus(!email.isNull("status") && email.optBoolean("status"));
		}

		JSONObject push = json.optJSONObject("push");
		if (push != null) {
			setting.setPushName(push.isNull("name") ? "" : push.optString("name"));
			setting.setPushStatus(!push.isNull("status") && push.optBoolean("status"));
		}

		// The global pair comes from the outer object's own name and status keys, not from a
		// nested object.
		setting.setGlobalName(json.isNull("name") ? "" : json.optString("name"));
		setting.setGlobalStatus(!json.isNull("status") && json.optBoolean("status"));

		return setting;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getEmailName() {
		return mEmailName;
	}

	public void setEmailName(String mEmailName) {
		this.mEmailName = mEmailName;
	}

	public String getPushName() {
		return mPushName;
	}

	public void setPushName(String mPushName) {
		this.mPushName = mPushName;
	}

	public boolean getEmailStatus() {
		return mEmailStatus;
	}

	public void setEmailStatus(boolean mEmailStatus) {
		this.mEmailStatus = mEmailStatus;
	}

	public boolean getPushStatus() {
		return mPushStatus;
	}

	public void setPushStatus(boolean mPushStatus) {
		this.mPushStatus = mPushStatus;
	}

	public String getGlobalName() {
		return mGlobalName;
	}

	public void setGlobalName(String mGlobalName) {
		this.mGlobalName = mGlobalName;
	}

	public boolean getGlobalStatus() {
		return mGlobalStatus;
	}

	public void setGlobalStatus(boolean mGlobalStatus) {
		this.mGlobalStatus = mGlobalStatus;
	}
}

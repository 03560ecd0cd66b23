/*
 * Parses a notification JSON object into a Notification: id and created_at use throwing getters,
 * while description and the profile fields fall back to defaults. The sender is parsed into a User
 * by User.parseInnerUserStructure, parseDate fills the date and timezone from created_at, and
 * NotifProfileType maps profile_type to an enum.
 */
package com.galterel.yudu.datastructures;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

	private long mID, mNotifProfileID;
	private String mDescription, mCreatedDate, mCreatedTimezone;

	private User mFromUser;
	private NotifProfileType mNotifProfileType;

	/**
	 * The object is created before anything can throw, so callers get a partly filled
	 * Notification, never null; a missing id or created_at ends parsing there and leaves later
	 * fields unset.
	 */
	public static Notification parseNotification(JSONObject item) {
		Notification notification = null;
		try {
			notification = new Notification();
			notification.setID(item.getLong("id"));
			notification.setDescription(item.isNull("description")? "" : item.getString("description"));

			// Both checks are needed because has() is true for a JSON null; without a sender,
			// getFromUser stays null.
			if(item.has("notified_from") && !item.isNull("notified_from")) {
				User user = new User();
				User.parseInnerUserStructure(item.getJSONObject("notified_from"), user);
				notification.setFromUser(user);
			}

			parseDate(notification, item.getJSONObject("created_at"));

			// A null profile_type is passed as an empty string, which from turns into null like
			// any unknown type.
			notification.setNotifProfileType(NotifProfileType.from(item.isNull("profile_type")? "" : item.getString("profile_type")));
			notification.setNotifProfileID(item.isNull("profile_id")? -1 : item.getLong("profile_id"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notification;
	}

	/**
	 * Has its own try, so a bad date or timezone is logged and the outer parse goes on to the
	 * profile fields.
	 */
	private static void parseDate(Notification notification, JSONObject date) {
		try {
			notification.setCreatedDate(date.isNull("date")? "" : date.getString("date"));
			notification.setCreatedTimezone(date.isNull("timezone") ? "" : date.getString("timezone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static enum NotifProfileType {

		user("user"),
		page("page"),
		group("group"),
		post("post");

		private final String name;

		NotifProfileType(String s) {
			name = s;
		}
		public boolean equalsName(String otherName) {
			return name.equals(otherName);
		}

		@Override
		public String toString(){
			return name;
		}

		/**
		 * Exact, case-sensitive match on the lowercase names; any other string gives null, and s
		 * must not be null because its equals is called.
		 */
		public static NotifProfileType from(String s) {
			if (s.equals(user.toString())) return user;
			else if (s.equals(page.toString())) return page;
			else if (s.equals(group.toString())) return group;
			else if (s.equals(post.toString())) return post;
			return null;
		}
	}

	public long getID() {
		return mID;
	}

	public void setID(long mID) {
		this.mID = mID;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public User getFromUser() {
		return mFromUser;
	}

	public void setFromUser(User mFromUser) {
		this.mFromUser = mFromUser;
	}

	public String getCreatedDate() {
		return mCreatedDate;
	}

	public void setCreatedDate(String mCreatedDate) {
		this.mCreatedDate = mCreatedDate;
	}

	public String getCreatedTimezone() {
		return mCreatedTimezone;
	}

	public void setCreatedTimezone(String mCreatedTimezone) {
		this.mCreatedTimezone = mCreatedTimezone;
	}

	public NotifProfileType getNotifProfileType() {
		return mNotifProfileType;
	}

	public void setNotifProfileType(NotifProfileType mNotifProfileType) {
		this.mNotifProfileType = mNotifProfileType;
	}

	public long getNotifProfileID() {
		return mNotifProfileID;
	}

	public void setNotifProfileID(long mNotifProfileID) {
		this.mNotifProfileID = mNotifProfileID;
	}
}

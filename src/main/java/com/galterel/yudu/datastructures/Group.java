/*
 * Holds one group parsed from a JSON object and exposes it through plain getters and setters.
 * parseMainGroupObject reads the top-level id and admin flag, then the optional statuses,
 * relationships, privacy, more_details and profile sub-objects, and hands profile to
 * parseInnerGroupStructure. Each section has its own try, so a malformed section is logged and
 * skipped while the rest still fill in. The enums turn the server's integer codes or strings into
 * typed values, giving null or a default for anything unrecognised.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Group {

	private long mGroupID, mTimeLineID;
	private String mName, mAvatarURL, mCoverURL, mProfileURL, mAbout, mUsername;
	/**
	 * Created empty so the parser can append through getMoreDetails without a null check;
	 * setMoreDetails replaces the list object itself.
	 */
	private ArrayList<Profile.ProfileMore> mMoreDetails = new ArrayList<>();

	private boolean mIsAdmin;
	private GroupJoinStatus mGroupJoinStatus;
	private Profile.MemberRole mMemberRole;
	private Profile.MemberPrivacy mMemberPrivacy;
	private Profile.PostPrivacy mPostPrivacy;
	private GroupType mGroupType;

	/**
	 * Returns a Group even when every field fails to parse; unparsed fields keep Java defaults (0,
	 * false, null) rather than the fallbacks below. A JSONException stops only the block it occurs
	 * in, and skips the later setters in that block.
	 */
	public static Group parseMainGroupObject(JSONObject inner) {
		Group group = new Group();
		JSONObject statuses;
		JSONObject privacy;
		JSONObject relationship;

		try {
			// isNull is true for an absent key as well as for JSON null, so both give -1; if id
			// holds a non-number, getLong throws and is_admin is never read.
			group.setGroupID(inner.isNull("id") ? -1 : inner.getLong("id"));
			group.setAdmin(!inner.isNull("is_admin") && inner.getBoolean("is_admin"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// has() is also true for a key mapped to JSON null; getJSONObject then throws and the
		// catch leaves the join status unset.
		if(inner.has("statuses")) {
			try {
				statuses = inner.getJSONObject("statuses");
				// Codes outside 0 to 3, e.g. 4, come back from fromInteger as null, the same
				// result as a null join_status.
				group.setGroupJoinStatus(statuses.isNull("join_status") ? null : GroupJoinStatus.fromInteger(statuses.getInt("join_status")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(inner.has("relationships")) {
			try {
				relationship = inner.getJSONObject("relationships");
				group.setMemberRole(relationship.isNull("group_member_role")? Profile.MemberRole.none : Profile.MemberRole.roleFromString(relationship.getString("group_member_role")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(inner.has("privacy")) {
			try {
				privacy = inner.getJSONObject("privacy");
				// If member_privacy fails, post_privacy and group_type stay null because the whole
				// block is abandoned.
				group.setMemberPrivacy(privacy.isNull("member_privacy") ? Profile.MemberPrivacy.none : Profile.MemberPrivacy.fromString(privacy.getString("member_privacy")));
				group.setPostPrivacy(privacy.isNull("post_privacy") ? Profile.PostPrivacy.none : Profile.PostPrivacy.fromString(privacy.getString("post_privacy")));
				group.setGroupType(privacy.isNull("group_type") ? GroupType.open : GroupType.fromString(privacy.getString("group_type")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(inner.has("more_details")) {
			try {
				// Appends to the list the group already holds, so new entries go after anything
				// added earlier.
				group.getMoreDetails().addAll(Profile.ProfileMore.parseMoreArray(inner.getJSONArray("more_details")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(inner.has("profile")) {
			try {
				parseInnerGroupStructure(inner.getJSONObject("profile"), group);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return group;
	}

	/**
	 * Public so other parsers can fill an existing Group; null fields become empty strings and a
	 * null timeline_id becomes 0. Keys are read in order, so a type error on one leaves every
	 * later one unset.
	 */
	public static void parseInnerGroupStructure(JSONObject inner, Group group) {
		try {
			group.setUsername(inner.isNull("username")? "" : inner.getString("username"));
			group.setProfileURL(inner.isNull("profile_url")? "" : inner.getString("profile_url"));
			group.setAvatarURL(inner.isNull("avatar")? "" : inner.getString("avatar"));
			group.setName(inner.isNull("name")? "" : inner.getString("name"));
			group.setTimeLineID(inner.isNull("timeline_id") ? 0 : inner.getLong("timeline_id"));
			group.setCoverURL(inner.isNull("cover_url") ? "" : inner.getString("cover_url"));

			// about is written only while still null, so a value already on the group survives,
			// and a second call keeps the first about.
			if(group.getAbout() == null) {
				group.setAbout(inner.isNull("about")? "" : inner.getString("about"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Numeric join states; these codes differ from InviteGroupStatus, where member is 1 rather
	 * than 3.
	 */
	public static enum GroupJoinStatus {
		nonmember(0),
		invited(1),
		requested(2),
		member(3);

		private final int code;

		GroupJoinStatus(int s) {
			code = s;
		}

		/**
		 * Maps with a switch rather than the stored code, and returns null for any integer not
		 * listed.
		 */
		public static GroupJoinStatus fromInteger(int code) {
			switch (code) {
				case 0:
					return nonmember;
				case 1:
					return invited;
				case 2:
					return requested;
				case 3:
					return member;
			}
			return null;
		}
	}

	public static enum GroupType {
		open("open"),
		closed("closed"),
		secret("secret");

		private final String type;

		GroupType(String type) {
			this.type = type;
		}

		/**
		 * Null, empty or unknown text all yield open, so this never returns null. It matches the
		 * constant names, which toString returns when not overridden, and is case-sensitive:
		 * "Closed" gives open.
		 */
		public static GroupType fromString(String next) {
			if (next == null || next.isEmpty()) return GroupType.open;

			if (next.equals(open.toString()))
				return open;
			else if (next.equals(closed.toString()))
				return closed;
			else if (next.equals(secret.toString()))
				return secret;
			else
				return open;
		}
	}

	public enum InviteGroupStatus {
		nonmember(0),
		member(1),
		invited(2);

		private final int code;

		InviteGroupStatus(int s) {
			code = s;
		}

		public static InviteGroupStatus fromInteger(int code) {
			switch (code) {
				case 0:
					return nonmember;
				case 1:
					return member;
				case 2:
					return invited;
			}
			return null;
		}

	}

	public long getGroupID() {
		return mGroupID;
	}

	public void setGroupID(long mGroupID) {
		this.mGroupID = mGroupID;
	}

	public long getTimeLineID() {
		return mTimeLineID;
	}

	public void setTimeLineID(long mTimeLineID) {
		this.mTimeLineID = mTimeLineID;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getAvatarURL() {
		return mAvatarURL;
	}

	public void setAvatarURL(String mAvatarURL) {
		this.mAvatarURL = mAvatarURL;
	}

	public String getProfileURL() {
		return mProfileURL;
	}

	public void setProfileURL(String mProfileURL) {
		this.mProfileURL = mProfileURL;
	}

	public String getAbout() {
		return mAbout;
	}

	public void setAbout(String mAbout) {
		this.mAbout = mAbout;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public String getCoverURL() {
		return mCoverURL;
	}

	public void setCoverURL(String mCoverURL) {
		this.mCoverURL = mCoverURL;
	}

	public ArrayList<Profile.ProfileMore> getMoreDetails() {
		return mMoreDetails;
	}

	public void setMoreDetails(ArrayList<Profile.ProfileMore> mMoreDetails) {
		this.mMoreDetails = mMoreDetails;
	}

	public GroupJoinStatus getGroupJoinStatus() {
		return mGroupJoinStatus;
	}

	public void setGroupJoinStatus(GroupJoinStatus mGroupJoinStatus) {
		this.mGroupJoinStatus = mGroupJoinStatus;
	}

	public Profile.MemberRole getMemberRole() {
		return mMemberRole;
	}

	public void setMemberRole(Profile.MemberRole mMemberRole) {
		this.mMemberRole = mMemberRole;
	}

	public Profile.MemberPrivacy getMemberPrivacy() {
		return mMemberPrivacy;
	}

	public void setMemberPrivacy(Profile.MemberPrivacy mMemberPrivacy) {
		this.mMemberPrivacy = mMemberPrivacy;
	}

	public Profile.PostPrivacy getPostPrivacy() {
		return mPostPrivacy;
	}

	public void setPostPrivacy(Profile.PostPrivacy mPostPrivacy) {
		this.mPostPrivacy = mPostPrivacy;
	}

	public GroupType getGroupType() {
		return mGroupType;
	}

	public void setGroupType(GroupType mGroupType) {
		this.mGroupType = mGroupType;
	}

	public boolean isAdmin() {
		return mIsAdmin;
	}

	public void setAdmin(boolean mIsAdmin) {
		this.mIsAdmin = mIsAdmin;
	}
}

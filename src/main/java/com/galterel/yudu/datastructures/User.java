/*
 * Builds user objects from JSON responses and carries the profile, relationship and invitation
 * state that the rest of the program reads through plain getters and setters. parseMainUserObject
 * reads the top-level keys, then lets an optional "statuses" object override the friendship and
 * follow fields. It then reads "relationships" and "more_details" and finally hands the nested
 * "profile" object to parseInnerUserStructure on the same instance. parseGroupInviteObject and
 * parsePageInviteObject reuse that result and add one membership status. Three small enums map
 * wire strings or integers to constants, and integers outside their range map to null.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User 
{
	/**
	 * toString returns the wire string, and each constant's Java name is the same text, so valueOf
	 * on that string gives back the constant.
	 */
	public enum Gender{
        male("male"),
        female("female"),
        other("other");

        private final String name;
        Gender(String name)
        {
             this.name=name;
        }
        public boolean equalsName(String otherName){
              return name.equals(otherName);
        }
        public String toString(){
             return this.name;
        }
	}
	
	/**
	 * Values 0 to 3 in the order shown. value, toInt and fromInteger each encode this same
	 * numbering, so adding a constant means updating all three.
	 */
	public enum FriendshipStatus
    {
		noRequest(0),
		requestSent(1),
		requestReceived(2),
		friend(3);
		
		private final int value;
		
		FriendshipStatus(int value) {
	        this.value = value;
	    }
	 
	    public int getValue() {
	        return value;
	    }
	 
	    public int toInt() {
	        switch (this) {
	        case noRequest:
	            return 0;
	        case requestSent:
	            return 1;
	        case requestReceived:
	            return 2;
	        case friend:
	            return 3;
	        default:
	            return -1;
	        }
	    }
	 
	    /**
	     * Integers outside 0 to 3 return null rather than throwing, so a stored status can be null
	     * after parsing.
	     */
	    public static FriendshipStatus fromInteger(int pValue) {
	        switch (pValue) {
	        case 0:
	            return noRequest;
	        case 1:
	            return requestSent;
	        case 2:
	            return requestReceived;
	        case 3:
	            return friend;
	        default:
	            return null;
	        }
	    }
    }
	
	public enum ConfirmStatus
    {
		noStatus(0),
		confirmed(1),
		rejected(2);
		
		private final int value;
		
		ConfirmStatus(int value) {
	        this.value = value;
	    }
	 
	    public int getValue() {
	        return value;
	    }
	 
	    public int toInt() {
	        switch (this) {
	        case noStatus:
	            return 0;
	        case confirmed:
	            return 1;
	        case rejected:
	            return 2;
	        default:
	            return -1;
	        }
	    }
	 
	    /**
	     * Out-of-range integers give null, just as in FriendshipStatus.
	     */
	    public static ConfirmStatus fromInteger(int pValue) {
	        switch (pValue) {
	        case 0:
	            return noStatus;
	        case 1:
	            return confirmed;
	        case 2:
	            return rejected;
	        default:
	            return null;
	        }
	    }
    }
	
	/**
	 * Set to -1 when "id" is null or absent.
	 */
	private long mUserID;
	private String mName;
	private String mUsername;
	private String mFirstName;
	private String mLastName;
	private String mAbout;
	private String mProfileUrl;
	private String mAvatarURL;
	private String mCoverURL;
	private long mRoleId;
	private String mStreetAddress;
	private String mCity;
	private String mZip;
	private String mCountry;
	private String mPhone;
	private Gender mGender;
	private String mEmail;
	private String mBirthday;
	
	private ArrayList<Long> mInterests = new ArrayList<Long>();
	private boolean mCanFollowUser;
	private boolean mFollowStatus;
	private int mMutualFriends;
	private int mUnreadCount;
	private FriendshipStatus mFriendshipStatus;
	private long mTimeLineID;
	private boolean mIsMyProfile;
	
	private ArrayList<Profile.ProfileMore> mMoreDetails = new ArrayList<Profile.ProfileMore>();
	
	/**
	 * Starts as noStatus, and none of the parse methods here change it; only setConfirmStatus
	 * does.
	 */
	private ConfirmStatus mConfirmStatus = ConfirmStatus.noStatus;
	private Group.InviteGroupStatus mInviteGroupStatus;
	private Page.InvitePageStatus mInvitePageStatus;
	
	/**
	 * Not read from JSON; parsing leaves it false.
	 */
	private boolean isSelected;
	/**
	 * Initialised from mRoleId in parseInnerUserStructure and otherwise changed only through
	 * setSelRoleId, so the two ids are equal right after parsing.
	 */
	private long mSelRoleId;
	
	/**
	 * The User is created before any read, so a JSONException part-way through still returns a
	 * non-null object whose later fields keep their defaults. For example, a "statuses" value of
	 * JSON null makes getJSONObject throw there, and relationships, more details and profile are
	 * then not read. Nulls in optional keys are replaced by "", 0, -1 or false.
	 */
	public static User parseMainUserObject(JSONObject jsonObject) 
	{
		User user = null;
		try
        {
			user = new User();
			
			user.setUserID(jsonObject.isNull("id") ? -1 : jsonObject.getLong("id"));
			user.setMutualFriends(jsonObject.isNull("mutual_friends") ? 0 : jsonObject.getInt("mutual_friends"));
			
			// A missing or null friendship_status becomes -1 and leaves the status null. A value
			// above 3 passes the check, but fromInteger then returns null.
			int friendshipStatus = jsonObject.isNull("friendship_status") ? -1 : jsonObject.getInt("friendship_status");
            if (friendshipStatus >= 0)
            {
                user.setFriendshipStatus(FriendshipStatus.fromInteger(friendshipStatus));
            }
            
            user.setUnreadCount(jsonObject.isNull("unread_count") ? 0 : jsonObject.getInt("unread_count"));
            user.setCanFollowUser(jsonObject.isNull("can_follow_user") ? false : jsonObject.getBoolean("can_follow_user"));
            user.setFollowStatus(jsonObject.isNull("follow_status") ? false : jsonObject.getBoolean("follow_status"));
            
            user.setAbout(jsonObject.isNull("about") ? "" : jsonObject.getString("about"));
            user.setEmail(jsonObject.isNull("email") ? "" : jsonObject.getString("email"));
            user.setBirthday(jsonObject.isNull("birthday") ? "" : jsonObject.getString("birthday"));
            user.setPhone(jsonObject.isNull("mobile_number") ? "" : jsonObject.getString("mobile_number"));
            // A null, absent or empty gender defaults to male. Other text is lowercased before
            // valueOf, so "Female" works. Text that matches no constant also gives male.
            String gender = jsonObject.isNull("gender") ? Gender.male.toString() : jsonObject.getString("gender");
            if(gender.isEmpty())
            	gender = Gender.male.toString();
            try {
            	user.setGender(Gender.valueOf((gender).toLowerCase()));
            } catch (IllegalArgumentException e) {
            	user.setGender(Gender.male);
            }
            user.setFirstName(jsonObject.isNull("first_name") ? "" : jsonObject.getString("first_name"));
            user.setLastName(jsonObject.isNull("last_name") ? "" : jsonObject.getString("last_name"));
            
            // Runs after the top-level reads, so values inside "statuses" replace the friendship,
            // follow and can-follow values set above. Here a null friendship_status counts as 0,
            // which is noRequest.
            if(jsonObject.has("statuses"))
            {
            	JSONObject statusesObject = jsonObject.getJSONObject("statuses");
            	user.setFriendshipStatus(FriendshipStatus.fromInteger(statusesObject.isNull("friendship_status") ? 0 : statusesObject.getInt("friendship_status")));
            	user.setFollowStatus(statusesObject.isNull("follow_status") ? false : statusesObject.getBoolean("follow_status"));
            	user.setCanFollowUser(statusesObject.isNull("can_follow_user") ? false : statusesObject.getBoolean("can_follow_user"));
            }
            
            if(jsonObject.has("relationships"))
            {
            	JSONObject relationshipsObject = jsonObject.getJSONObject("relationships");
            	user.setMyProfile(relationshipsObject.isNull("is_my_profile") ? false : relationshipsObject.getBoolean("is_my_profile"));
            }
            
            // The parsed entries are added to the existing list, after any already present.
            if(jsonObject.has("more_details"))
            	user.getMoreDetails().addAll(Profile.ProfileMore.parseMoreArray(jsonObject.getJSONArray("more_details")));
            
            // Parsed last, so the profile's "about" is used only when the top-level "about" was
            // empty or null.
            if(jsonObject.has("profile"))
				parseInnerUserStructure(jsonObject.getJSONObject("profile"), user);
        }
		catch (JSONException e)
        {
            e.printStackTrace();
        }
		
		return user;
	}
	
	/**
	 * Fills the given user in place and needs a non-null user. One try covers every key, so the
	 * first failing read stops the rest, leaving for example the role id and selected role id at
	 * their defaults.
	 */
	public static void parseInnerUserStructure(JSONObject jsonObject, User user) 
	{
		try
		{
			user.setUsername(jsonObject.isNull("username") ? "" : jsonObject.getString("username"));
			user.setProfileUrl(jsonObject.isNull("profile_url") ? "" : jsonObject.getString("profile_url"));
			user.setAvatarURL(jsonObject.isNull("avatar") ? "" : jsonObject.getString("avatar"));
			user.setName(jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
			// A null timeline id becomes 0, while a null role id below becomes -1.
			user.setTimeLineID(jsonObject.isNull("timeline_id") ? 0 : jsonObject.getLong("timeline_id"));
			user.setCoverURL(jsonObject.isNull("cover_url") ? "" : jsonObject.getString("cover_url"));
			
			if(user.getAbout() == null || user.getAbout().isEmpty())
				user.setAbout(jsonObject.isNull("about") ? "" : jsonObject.getString("about"));
			
			// optLong does not throw: a value that cannot be read as a number gives 0 instead of
			// an exception, unlike the get reads above.
			user.setRoleId(jsonObject.isNull("role_id") ? -1 : jsonObject.optLong("role_id"));
            user.setSelRoleId(user.getRoleId());
		}
		catch (JSONException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Reuses parseMainUserObject, which returns a non-null user, then adds the membership status.
	 * A present but null "membership_status" is passed on as 0, and an absent one leaves the
	 * invite status null.
	 */
	public static User parseGroupInviteObject(JSONObject jsonObject) 
	{
		User user = parseMainUserObject(jsonObject);
		if(jsonObject.has("membership_status"))
		{
			try 
			{
				user.setInviteGroupStatus(Group.InviteGroupStatus.fromInteger(jsonObject.isNull("membership_status") ? 0 : jsonObject.getInt("membership_status")));
			}
			catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
		}
		return user;
	}
	
	/**
	 * Same steps as parseGroupInviteObject, storing the result as a page invite status instead.
	 */
	public static User parsePageInviteObject(JSONObject jsonObject) 
	{
		User user = parseMainUserObject(jsonObject);
		if(jsonObject.has("membership_status"))
		{
			try 
			{
				user.setInvitePageStatus(Page.InvitePageStatus.fromInteger(jsonObject.isNull("membership_status") ? 0 : jsonObject.getInt("membership_status")));
			}
			catch (JSONException e)
	        {
	            e.printStackTrace();
	        }
		}
		return user;
	}
	
	public long getUserID() {
		return mUserID;
	}

	public long getTimeLineID() {
		return mTimeLineID;
	}
	
	public Gender getGender() {
		return mGender;
	}

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getUsername() {
		return mUsername;
	}
	public String getFirstName() {
		return mFirstName;
	}
	public String getLastName() {
		return mLastName;
	}
	
	/**
	 * Prefers the full name when it is non-empty; otherwise it joins the first and last name with
	 * a space. For first "Ann" and last "Lee" the result is "Ann Lee", and with only last "Lee" it
	 * is " Lee" with a leading space. With neither name it is the empty string.
	 */
	public String getCompositeName() 
	{
		if(getName() != null && !getName().isEmpty())
			return getName();
		else
		{
			String compositeName = "";
			if(getFirstName() != null && !getFirstName().isEmpty())
				compositeName += getFirstName();
			
			if(getLastName() != null && !getLastName().isEmpty())
				compositeName += (" " + getLastName());
			
			return compositeName;
		}
	}
	
	public String getAbout() {
		return mAbout;
	}
	public String getProfileUrl() {
		return mProfileUrl;
	}
	public String getAvatarURL() {
		return mAvatarURL;
	}
	
	public String getCoverURL() {
		return mCoverURL;
	}

	public String getStreetAddress() {
		return mStreetAddress;
	}

	public String getCity() {
		return mCity;
	}
	public String getZip() {
		return mZip;
	}

	public String getCountry() {
		return mCountry;
	}
	public String getPhone() {
		return mPhone;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
	public String getBirthday() {
		return mBirthday;
	}
	public void setBirthday(String birthday) {
		this.mBirthday = birthday;
	}

	/**
	 * Returns the live list, not a copy; no parse method here fills it.
	 */
	public ArrayList<Long> getInterests() {
		return mInterests;
	}
	
	public void setUserID(long userID) {
		this.mUserID = userID;
	}
	
	public void setTimeLineID(long timeLineID) {
		this.mTimeLineID = timeLineID;
	}
	
	public long getRoleId() {
		return mRoleId;
	}
	public void setRoleId(long roleId) {
		this.mRoleId = roleId;
	}
	
	public void setGender(Gender gender) {
		this.mGender = gender;
	}
	
	public void setUsername(String username) {
		this.mUsername = username;
	}
	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}
	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}
	public void setAbout(String about) {
		this.mAbout = about;
	}
	public void setProfileUrl(String profileUrl) {
		this.mProfileUrl = profileUrl;
	}
	public void setAvatarURL(String avatarURL) {
		this.mAvatarURL = avatarURL;
	}
	
	public void setCoverURL(String coverURL) {
		this.mCoverURL = coverURL;
	}
	
	public void setStreetAddress(String streetAddress) {
		this.mStreetAddress = streetAddress;
	}
	
	public void setCity(String city) {
		this.mCity = city;
	}
	
	public void setZip(String zip) {
		this.mZip = zip;
	}
	
	public void setCountry(String country) {
		this.mCountry = country;
	}
	
	public void setPhone(String phone) {
		this.mPhone = phone;
	}
	
	public void setInterests(ArrayList<Long> interests) {
		this.mInterests = interests;
	}
	
	public boolean canFollowUser() {
		return mCanFollowUser;
	}
	public void setCanFollowUser(boolean canFollowUser) {
		this.mCanFollowUser = canFollowUser;
	}
	
	public boolean getFollowStatus() {
		return mFollowStatus;
	}

	public void setFollowStatus(boolean followStatus) {
		this.mFollowStatus = followStatus;
	}
	
	public int getMutualFriends() {
		return mMutualFriends;
	}

	public void setMutualFriends(int mutualFriends) {
		this.mMutualFriends = mutualFriends;
	}
	
	public int getUnreadCount() {
		return mUnreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.mUnreadCount = unreadCount;
	}
	
	public FriendshipStatus getFriendshipStatus() {
		return mFriendshipStatus;
	}

	public void setFriendshipStatus(FriendshipStatus friendshipStatus) {
		this.mFriendshipStatus = friendshipStatus;
	}
	
	
	public Group.InviteGroupStatus getInviteGroupStatus() {
		return mInviteGroupStatus;
	}

	public void setInviteGroupStatus(Group.InviteGroupStatus inviteGroupStatusStatus) {
		this.mInviteGroupStatus = inviteGroupStatusStatus;
	}
	
	public Page.InvitePageStatus getInvitePageStatus() {
		return mInvitePageStatus;
	}

	public void setInvitePageStatus(Page.InvitePageStatus invitePageStatus) {
		this.mInvitePageStatus = invitePageStatus;
	}
	
	public boolean isSelected()
	{
		return this.isSelected;
	}
	
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	
	public boolean isMyProfile() {
		return mIsMyProfile;
	}
	
	public void setMyProfile(boolean isMyProfile) {
		this.mIsMyProfile = isMyProfile;
	}
	
	/**
	 * Returns the live list, so parseMainUserObject's addAll and any caller changes go into the
	 * same list.
	 */
	public ArrayList<Profile.ProfileMore> getMoreDetails() {
		return mMoreDetails;
	}
	
	public void setMoreDetails(ArrayList<Profile.ProfileMore> moreDetails) {
		this.mMoreDetails = moreDetails;
	}
	
	public ConfirmStatus getConfirmStatus() {
		return mConfirmStatus;
	}
	
	public void setConfirmStatus(ConfirmStatus confirmStatus) {
		this.mConfirmStatus = confirmStatus;
	}
	
	public long getSelRoleId() {
		return mSelRoleId;
	}
	public void setSelRoleId(long selRoleId) {
		this.mSelRoleId = selRoleId;
	}
}

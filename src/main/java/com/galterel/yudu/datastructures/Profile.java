/*
 * Represents a user, page or group profile parsed from JSON. The nested enums map server strings
 * to constants, falling back to null, other or none for text they do not recognise.
 * parseFromJSONObject fills the shared fields, builds the matching User, Page or Group through
 * that type's two-step parser (main object, then "profile" object), copies the profile id into it
 * and takes its timeline id. ProfileMore turns an array of named counters into display rows.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile  {
    public enum ProfileType {
        user("user"),
        page("page"),
        group("group");
        private final String name;

        ProfileType(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * Returns null for null, empty or unknown text, unlike the other enums here, which fall
         * back to a constant.
         */
        public static ProfileType from(String name) {
            if(name==null || name.isEmpty())
                return null;

            if(name.equals(user.toString())) {
                return user;
            } else if(name.equals(page.toString())) {
                return page;
            } else if(name.equals(group.toString())) {
                return group;
            }
            return null;
        }
    }

    /**
     * other has an empty name, so equalsName("") is true for it and its toString() gives "".
     */
    public enum MoreName {
        following_count("following_count"),
        followers_count("followers_count"),
        friends_count("friends_count"),
        block_status("block_status"),
        report_status("report_status"),
        members_count("members_count"),
        admins_count("admins_count"),
        posts_count("posts_count"),
        likes_count("likes_count"),
        other("");

        private final String name;

        MoreName(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * Null, empty and unrecognised names all map to other. The comparison is case-sensitive,
         * so "posts_count" gives posts_count but "Posts_Count" gives other.
         */
        public static MoreName nameFromString(String name) {
            if(name==null || name.isEmpty())
                return MoreName.other;

            if(name.equals(MoreName.following_count.toString())) {
                return MoreName.following_count;
            } else if(name.equals(MoreName.followers_count.toString())) {
                return MoreName.followers_count;
            } else if(name.equals(MoreName.friends_count.toString())) {
                return MoreName.friends_count;
            } else if(name.equals(MoreName.block_status.toString())) {
                return MoreName.block_status;
            } else if(name.equals(MoreName.report_status.toString())) {
                return MoreName.report_status;
            } else if(name.equals(MoreName.members_count.toString())) {
                return MoreName.members_count;
            } else if(name.equals(MoreName.admins_count.toString())) {
                return MoreName.admins_count;
            } else if(name.equals(MoreName.posts_count.toString())) {
                return MoreName.posts_count;
            } else if(name.equals(MoreName.likes_count.toString())) {
                return MoreName.likes_count;
            }
            return MoreName.other;
        }
    }

    public enum MemberRole {
        admin("admin"),
        member("member"),
        nonmember("nonmember"),
        editor("editor"),
        none("none");
        private final String role;

        MemberRole(String s) {
            role = s;
        }

        public boolean equalsName(String otherRole) {
            return role.equals(otherRole);
        }

        public String toString() {
            return this.role;
        }

        /**
         * The text "none" and any unknown role both give none, so a caller cannot tell them apart.
         */
        public static MemberRole roleFromString(String role) {
            if(role==null || role.isEmpty())
                return none;

            if(role.equals(admin.toString())) {
                return admin;
            } else if(role.equals(member.toString())) {
                return member;
            } else if(role.equals(nonmember.toString())) {
                return nonmember;
            } else if(role.equals(editor.toString())) {
                return editor;
            }
            return none;
        }
    }

    public enum MemberPrivacy {
        members("members"),
        only_admins("only_admins"),
        none("none");
        private final String privacy;

        MemberPrivacy(String s) {
            privacy = s;
        }

        public boolean equalsName(String otherName) {
            return privacy.equals(otherName);
        }

        public String toString() {
            return this.privacy;
        }

        /**
         * "everyone" is not a constant here, so it maps to none, while PostPrivacy accepts it.
         */
        public static MemberPrivacy fromString(String privacy) {
            if(privacy==null || privacy.isEmpty())
                return none;

            if(privacy.equals(members.toString())) {
                return members;
            } else if(privacy.equals(only_admins.toString())) {
                return only_admins;
            }
            return none;
        }
    }

    public enum PostPrivacy {
        members("members"),
        only_admins("only_admins"),
        everyone("everyone"),
        none("none");
        private final String privacy;

        PostPrivacy(String s) {
            privacy = s;
        }

        public boolean equalsName(String otherName) {
            return privacy.equals(otherName);
        }

        public String toString() {
            return this.privacy;
        }

        public static PostPrivacy fromString(String privacy) {
            if(privacy==null || privacy.isEmpty())
                return none;

            if(privacy.equals(members.toString())) {
                return members;
            } else if(privacy.equals(only_admins.toString())) {
                return only_admins;
            } else if(privacy.equals(everyone.toString())) {
                return everyone;
            }
            return none;
        }
    }

    private long mProfileID;
    /**
     * Volatile: a thread that reads the type after parseFromJSONObject writes it also sees every
     * field written earlier in that call.
     */
    private volatile ProfileType mProfileType;
    private long mTimeLineID;
    private boolean mIsEditable;
    private boolean isReported;
    private boolean isBlocked;
    /**
     * Set true only at the end of a parseFromJSONObject call that does not throw; fromUser leaves
     * it false.
     */
    private boolean mHasDetails;

    private User mUser;
    private Page mPage;
    private Group mGroup;

    /**
     * Builds a profile from an already loaded User without JSON. hasDetails and the editable,
     * reported and blocked flags stay false.
     */
    public static Profile fromUser(User user) {
        Profile profile = new Profile();
        profile.setProfileID(user.getUserID());
        profile.setProfileType(ProfileType.user);
        profile.setTimeLineID(user.getTimeLineID());
        profile.setUser(user);
        return profile;
    }

    /**
     * JSONException propagates to the caller. Fields set before the throw stay set, while the type
     * and hasDetails keep their old values. An absent or null "id" becomes -1, which is then
     * copied into the user, page or group.
     */
    public void parseFromJSONObject(JSONObject data) throws JSONException {
        setProfileID(data.isNull("id")?-1:data.getLong("id"));
        // The type is set last: the screen reads it on the UI thread while this fills the profile,
        // and a type must not be seen before its user, page or group.
        ProfileType type = ProfileType.from(data.isNull("type")?null:data.getString("type"));
        setEditable(!data.isNull("is_editable") && data.getBoolean("is_editable"));
        setReported(!data.isNull("is_reported") && data.getBoolean("is_reported"));
        setBlocked(!data.isNull("is_blocked") && data.getBoolean("is_blocked"));


        // Callers must supply a recognised "type", because it is dereferenced here without a null
        // check.
        if(type.equals(ProfileType.user)) {
            // A nested "user" object is parsed if present; otherwise the user fields are read from
            // the top-level object itself.
            if(data.has("user")) {
                JSONObject baseUserObject = data.getJSONObject("user");
                setUser(User.parseMainUserObject(baseUserObject));
            } else {
                setUser(User.parseMainUserObject(data));
            }
            // getJSONObject throws when "profile" is absent, which ends the parse before the type
            // is set.
            JSONObject userProfile = data.getJSONObject("profile");
            User.parseInnerUserStructure(userProfile, getUser());

            // The profile id replaces any id read into the user, so the two agree after a
            // successful parse.
            getUser().setUserID(getProfileID());
            setTimeLineID(getUser().getTimeLineID());
        } else if(type.equals(ProfileType.page)) {
            // getJSONObject throws when "page" is absent, so a page profile needs both "page" and
            // "profile" objects; the group branch below works the same way.
            JSONObject basePageObject = data.getJSONObject("page");
            if(basePageObject != null) {
                setPage(Page.parseMainPageObject(basePageObject));
                JSONObject pageProfile = data.getJSONObject("profile");
                Page.parseInnerPageStructure(pageProfile, getPage());

                getPage().setPageID(getProfileID());
                setTimeLineID(getPage().getTimeLineID());
            }
        } else if(type.equals(ProfileType.group)) {
            JSONObject baseGroupObject = data.getJSONObject("group");
            if(baseGroupObject != null) {
                setGroup(Group.parseMainGroupObject(baseGroupObject));
                JSONObject groupProfile = data.getJSONObject("profile");
                Group.parseInnerGroupStructure(groupProfile, getGroup());

                getGroup().setGroupID(getProfileID());
                setTimeLineID(getGroup().getTimeLineID());
            }
        }

        setProfileType(type);
        setHasDetails(true);
    }

    public long getProfileID() {
        return mProfileID;
    }

    public void setProfileID(long mProfileID) {
        this.mProfileID = mProfileID;
    }

    public long getTimeLineID() {
        return mTimeLineID;
    }

    public void setTimeLineID(long mTimeLineID) {
        this.mTimeLineID = mTimeLineID;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public void setEditable(boolean mIsEditable) {
        this.mIsEditable = mIsEditable;
    }

    public boolean isReported() {
        return isReported;
    }

    public void setReported(boolean reported) {
        isReported = reported;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    /**
     * Returns the same field as hasDetails().
     */
    public boolean isHasDetails() {
        return mHasDetails;
    }


    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public Page getPage() {
        return mPage;
    }

    public void setPage(Page mPage) {
        this.mPage = mPage;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group mGroup) {
        this.mGroup = mGroup;
    }

    public ProfileType getProfileType() {
        return mProfileType;
    }

    public void setProfileType(ProfileType mProfileType) {
        this.mProfileType = mProfileType;
    }

    public boolean hasDetails() {
        return mHasDetails;
    }

    public void setHasDetails(boolean mHasDetails) {
        this.mHasDetails = mHasDetails;
    }

    public static class ProfileMore {

        private MoreName mMoreName;
        private String mDisplayName;
        private int mCount;

        /**
         * Null or empty input gives an empty list, never null. Follower and following counters are
         * dropped, and an element that is not an object is skipped through the catch. The
         * remaining entries keep their array order.
         */
        static ArrayList<ProfileMore> parseMoreArray(JSONArray data) {
            ArrayList<ProfileMore> moreArray = new ArrayList<>();

            if(data != null && data.length()>0) {
                for(int i=0; i<data.length(); i++) {
                    try {
                        JSONObject item = data.getJSONObject(i);
                        ProfileMore more = parseMoreDetails(item);
                        if(!(more.getMoreName().equalsName(MoreName.followers_count.toString()) || more.getMoreName().equalsName(MoreName.following_count.toString()))) {
                            moreArray.add(more);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            return moreArray;
        }

        /**
         * Always returns an object. Absent keys give other, an empty display name and 0, and a
         * JSONException leaves the fields not yet set as null or 0.
         */
        static ProfileMore parseMoreDetails(JSONObject data) {
            ProfileMore more = new ProfileMore();
            try {
                MoreName moreName = MoreName.nameFromString(data.isNull("name")?"":data.getString("name"));
                more.setMoreName(moreName);
                String displayName = data.isNull("display_name")?"":data.getString("display_name");
                more.setDisplayName(displayName);
                int count = data.isNull("count")?0:data.getInt("count");
                more.setCount(count);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return more;
        }

        public MoreName getMoreName() {
            return mMoreName;
        }

        public void setMoreName(MoreName mMoreName) {
            this.mMoreName = mMoreName;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public void setDisplayName(String mDisplayName) {
            this.mDisplayName = mDisplayName;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(int mCount) {
            this.mCount = mCount;
        }
    }
}

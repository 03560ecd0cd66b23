/*
 * Builds a page model from org.json objects and carries the enums and small helper classes used to
 * read its coded string and integer values. Two static entry points each create a fresh Page.
 * parseMainBusinessPageObject reads top-level id, type and flags, then a "profile" object, then a
 * "page" object. parseMainPageObject reads statuses, relationships, privacy and more_details at
 * top level, then "profile" and "business_page_more". Both hand "profile" to
 * parseInnerPageStructure, which calls the contact and settings parsers. Later steps overwrite
 * fields set by earlier ones, so the order of sections decides which value wins. Each section has
 * its own try, so a JSONException in one is printed and the others still run.
 */
package com.galterel.yudu.datastructures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances start empty and are filled only through setters. Fields a parse path never touches
 * keep Java defaults (null, 0, false), while the list fields start as empty lists rather than
 * null.
 */
public class Page {

    private PageType mPageType;

    /**
     * Both parse paths store -1 when "id" is absent or JSON null.
     */
    private long mPageID;
    /**
     * Holds -1 or 0 when the key is missing, depending on which parser wrote it last.
     */
    private long mTimeLineID;
    private long mCategoryId;
    private String mName;
    private String mAvatarURL;
    private String mAbout;

    /**
     * Starts non-null so the parsers can addAll into it without calling a setter first.
     */
    private ArrayList<Profile.ProfileMore> mMoreDetails = new ArrayList<>();
    private String mPhoneNumber;
    private String mEmailAddress;
    private String mWebsiteUrl;
    private String mAddress;
    private String mCountryCode;
    private String mCity;
    private String mZip;
    private String mPolicyUrl;
    private String mPublishStatus;
    private String mVisitorPostStatus;
    private boolean mAllowPhotos;
    private boolean mAllowReviews;


    private PageServices mServices;

    private ArrayList<String> mImagesList = new ArrayList<>();

    private Profile.ProfileType mProfileType;

    private boolean mLikeStatus;
    private String mCoverURL;
    private Profile.MemberRole mMemberRole;
    private Profile.MemberPrivacy mMemberPrivacy;
    private Profile.PostPrivacy mPostPrivacy;


    // Common details
    private String mUsername;

    public String getProfileURL() {
        return mProfileURL;
    }

    public void setProfileURL(String mProfileURL) {
        this.mProfileURL = mProfileURL;
    }

    private String mProfileURL;


    private boolean mIsEditable;
    private boolean isReported;
    private boolean isBlocked;
    /**
     * Filled only by parseMainPageObject from "business_page_more".
     */
    private ArrayList<BusinessPageMore> mBusinessPageMoreList = new ArrayList<>();
    private ArrayList<User> mMembersList = new ArrayList<>();

    private ArrayList<PageRole> mPageRolesList = new ArrayList<>();
    private ArrayList<PageCategory> mCategoryList = new ArrayList<>();

    /**
     * Set to a copy of mCategoryId when settings are parsed. It is a separate field, so changing
     * it through its setter leaves mCategoryId at the parsed value.
     */
    private long mSelCategoryId;
    /**
     * Set to a copy of mCountryCode in the same way as mSelCategoryId.
     */
    private String mSelCountryCode;

    /**
     * Reads three layers in a fixed order: top-level keys, then "profile", then "page". Because
     * "profile" runs second, its timeline_id replaces the top-level one whenever "profile" is
     * present.
     */
    public static Page parseMainBusinessPageObject(JSONObject jMainPage) {

        Page mainPage = new Page();


        // get properties from top level
        try {
            // isNull is true both for a missing key and for JSON null, so either case gives -1.
            long id = jMainPage.isNull("id") ? -1 : jMainPage.getLong("id");
            mainPage.setPageID(id);
            String typeStr = jMainPage.isNull("type") ? null : jMainPage.getString("type");
            // typeStr may be null here and is passed on unchanged to ProfileType.from.
            Profile.ProfileType type = Profile.ProfileType.from(typeStr);
            mainPage.setProfileType(type);
            boolean isEditable = jMainPage.isNull("is_editable") ? false : jMainPage.getBoolean("is_editable");
            mainPage.setEditable(isEditable);
            boolean isReported = jMainPage.isNull("is_reported") ? false : jMainPage.getBoolean("is_reported");
            mainPage.setReported(isReported);
            boolean isBlocked = jMainPage.isNull("is_blocked") ? false : jMainPage.getBoolean("is_blocked");
            mainPage.setBlocked(isBlocked);
            // This -1 default survives only if there is no "profile" object, since
            // parseInnerPageStructure sets the timeline again with its own default of 0.
            long timeLineID = jMainPage.isNull("timeline_id") ? -1 : jMainPage.getLong("timeline_id");
            mainPage.setTimeLineID(timeLineID);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }


        // get properties from "profile"
        if (jMainPage.has("profile")) {
            try {
                JSONObject jObj = jMainPage.getJSONObject("profile");
                // Must run before the "page" section so the profile's data is in place before
                // statuses, roles, privacy and more details are added.
                Page.parseInnerPageStructure(jObj, mainPage);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // get properties from "page" for Business Pages
        if (jMainPage.has("page")) {
            try {
                JSONObject jObj = jMainPage.getJSONObject("page");
                // The "page" object holds the same statuses, relationships, privacy and
                // more_details sections that parseMainPageObject reads from the top level.
                Page.parseBusinessInnerPageStructure(jObj, mainPage);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return mainPage;
    }

    /**
     * Fills like status, member role, both privacy values and more details from four optional
     * sub-objects. Each has its own try, so a malformed "privacy" still lets "more_details" be
     * parsed.
     */
    private static void parseBusinessInnerPageStructure(JSONObject jInnerPage, Page page) {
        // Statuses
        if (jInnerPage.has("statuses")) {
            try {
                JSONObject jObj = jInnerPage.getJSONObject("statuses");
                // A missing or null like_status reads as false.
                boolean likeStatus = jObj.isNull("like_status") ? false : jObj.getBoolean("like_status");

                page.setLikeStatus(likeStatus);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        // relationship
        if (jInnerPage.has("relationships")) {
            try {
                JSONObject jObj = jInnerPage.getJSONObject("relationships");
                // JSON null maps straight to MemberRole.none. Any string, including an empty one,
                // goes to roleFromString.
                Profile.MemberRole memberRole = jObj.isNull("page_member_role") ?
                        Profile.MemberRole.none :
                        Profile.MemberRole.roleFromString(jObj.getString("page_member_role"));
                page.setMemberRole(memberRole);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // privacy
        if (jInnerPage.has("privacy")) {
            try {
                JSONObject jObj = jInnerPage.getJSONObject("privacy");
                // A failure reading member_privacy throws before post_privacy is read, so both
                // stay unset.
                Profile.MemberPrivacy privacy = jObj.isNull("member_privacy") ?
                        Profile.MemberPrivacy.none :
                        Profile.MemberPrivacy.fromString(jObj.getString("member_privacy"));
                page.setMemberPrivacy(privacy);

                Profile.PostPrivacy postPrivacy = jObj.isNull("post_privacy") ?
                        Profile.PostPrivacy.none :
                        Profile.PostPrivacy.fromString(jObj.getString("post_privacy"));
                page.setPostPrivacy(postPrivacy);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // more details
        if (jInnerPage.has("more_details")) {
            try {
                JSONArray jArr = jInnerPage.getJSONArray("more_details");
                ArrayList<Profile.ProfileMore> moreArr = Profile.ProfileMore.parseMoreArray(jArr);
                // Appends rather than replaces, so more_details entries add to whatever the list
                // already holds.
                page.getMoreDetails().addAll(moreArr);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Used for plain page entries. Unlike the business path, it reads no type, editable, reported,
     * blocked or timeline fields at top level; the timeline comes only from "profile".
     */
    public static Page parseMainPageObject(JSONObject jMainPage) {

        Page mainPage = new Page();

        // Properties from top-level
        try {
            long id = jMainPage.isNull("id") ? -1 : jMainPage.getLong("id");

            // Left at 0 if getLong throws on a non-numeric value, since the assignment is skipped.
            mainPage.setPageID(id);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Statuses
        if (jMainPage.has("statuses")) {
            try {
                JSONObject jObj = jMainPage.getJSONObject("statuses");
                boolean likeStatus = jObj.isNull("like_status") ? false : jObj.getBoolean("like_status");

                mainPage.setLikeStatus(likeStatus);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }


        // relationship
        if (jMainPage.has("relationships")) {
            try {
                JSONObject jObj = jMainPage.getJSONObject("relationships");
                Profile.MemberRole memberRole = jObj.isNull("page_member_role") ?
                        Profile.MemberRole.none :
                        Profile.MemberRole.roleFromString(jObj.getString("page_member_role"));
                mainPage.setMemberRole(memberRole);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // privacy
        if (jMainPage.has("privacy")) {
            try {
                JSONObject jObj = jMainPage.getJSONObject("privacy");
                Profile.MemberPrivacy privacy = jObj.isNull("member_privacy") ?
                        Profile.MemberPrivacy.none :
                        Profile.MemberPrivacy.fromString(jObj.getString("member_privacy"));
                mainPage.setMemberPrivacy(privacy);

                Profile.PostPrivacy postPrivacy = jObj.isNull("post_privacy") ?
                        Profile.PostPrivacy.none :
                        Profile.PostPrivacy.fromString(jObj.getString("post_privacy"));
                mainPage.setPostPrivacy(postPrivacy);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // more details
        if (jMainPage.has("more_details")) {
            try {
                JSONArray jArr = jMainPage.getJSONArray("more_details");
                ArrayList<Profile.ProfileMore> moreArr = Profile.ProfileMore.parseMoreArray(jArr);
                // Adds to the list the Page was created with, which is empty because mainPage was
                // just constructed.
                mainPage.getMoreDetails().addAll(moreArr);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // get values from inner-level object "profile"
        if (jMainPage.has("profile")) {
            try {
                JSONObject jPageObj = jMainPage.getJSONObject("profile");
                // Runs after the top-level sections, but they share no fields with the profile
                // parser, so the order does not change the result here.
                Page.parseInnerPageStructure(jPageObj, mainPage);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (jMainPage.has("business_page_more")) {
            // optJSONArray gives null for a missing or non-array value, and parseBusinessMoreList
            // turns null into an empty list. That is why this step needs no try.
            ArrayList<Page.BusinessPageMore> businessPageMoreList = Page.BusinessPageMore.parseBusinessMoreList(jMainPage.optJSONArray("business_page_more"));
            mainPage.getBusinessPageMoreList().addAll(businessPageMoreList);
        }

        return mainPage;
    }

    /**
     * Package-private so other classes in this package can apply a "profile" object to an existing
     * Page. Simple string fields default to "" when missing or null. A JSONException from any get
     * call leaves all later fields in this method untouched.
     */
    static void parseInnerPageStructure(JSONObject jInnerPage, Page page) {
        try {
            // Properties from inner-level "profile" object
            String username = jInnerPage.isNull("username") ? "" : jInnerPage.getString("username");
            page.setUsername(username);
            String profileURL = jInnerPage.isNull("profile_url") ? "" : jInnerPage.getString("profile_url");
            page.setProfileURL(profileURL);
            String avatar = jInnerPage.isNull("avatar") ? "" : jInnerPage.getString("avatar");
            page.setAvatarURL(avatar);
            String name = jInnerPage.isNull("name") ? "" : jInnerPage.getString("name");
            page.setName(name);

            // Defaults to 0, not -1 like the top-level readers, and always overwrites any timeline
            // set earlier.
            long timeLineID = jInnerPage.isNull("timeline_id") ? 0 : jInnerPage.getLong("timeline_id");
            page.setTimeLineID(timeLineID);

            String coverURL = jInnerPage.isNull("cover_url") ? "" : jInnerPage.getString("cover_url");
            page.setCoverURL(coverURL);

            // Page Type
            String typeStr = jInnerPage.isNull("page_type") ? PageType.page.name() : jInnerPage.getString("page_type");
            // A missing page_type becomes "page", and PageType.from also maps unknown strings to
            // page. For example, "shop" yields page and "business" yields business.
            Page.PageType pageType = Page.PageType.from(typeStr);
            page.setPageType(pageType);

            // "about" is only taken when not already set
            String about = page.getAbout() == null ? (jInnerPage.isNull("about") ? "" : jInnerPage.getString("about")) : null;

            // A null value here means mAbout was already set, so the earlier text is kept. On a
            // fresh Page mAbout is null, so the first call stores the JSON value or "".
            if (about != null) {
                page.setAbout(about);
            }


            // Contact info is written before settings. parsePageSettings then rewrites phone,
            // email, website and address, using "" for any key it lacks. So contact_info phone
            // "555" followed by a settings object with no phone ends as "".
            if (jInnerPage.has("contact_info")) {
                try {
                    JSONObject jObj = jInnerPage.getJSONObject("contact_info");
                    Page.parseContactPageStructure(jObj, page);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (jInnerPage.has("page_services")) {
                try {
                    // The parsed services object replaces any existing one rather than merging
                    // with it.
                    PageServices services = PageServices.updateForJSONObject(jInnerPage.getJSONObject("page_services"));
                    page.setServices(services);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // settings
            if (jInnerPage.optJSONObject("settings") != null) {
                // Runs only when "settings" is a JSON object; a string or array value is skipped
                // without error.
                Page.parsePageSettings(jInnerPage.optJSONObject("settings"), page);
            }

            // categories
            if (jInnerPage.has("categories")) {
                ArrayList<PageCategory> categoryList = PageCategory.parseCategoryList(jInnerPage.optJSONArray("categories"));
                // Replaces the category list outright, unlike more details, which are appended.
                page.setCategoryList(categoryList);
            }

            // page_roles
            if (jInnerPage.has("page_roles")) {
                // A non-array "page_roles" gives a null array, which parseRolesList turns into an
                // empty list that replaces the old one.
                ArrayList<PageRole> rolesList = PageRole.parseRolesList(jInnerPage.optJSONArray("page_roles"));
                page.setPageRolesList(rolesList);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * All four values are read before any is stored, so a JSONException on one leaves all four
     * fields as they were.
     */
    private static void parseContactPageStructure(JSONObject jINfoPage, Page page) {
        try {
            // Contact Info
            String phone = jINfoPage.isNull("phone") ? "" : jINfoPage.getString("phone");
            String email = jINfoPage.isNull("email") ? "" : jINfoPage.getString("email");
            String website = jINfoPage.isNull("website") ? "" : jINfoPage.getString("website");
            String address = jINfoPage.isNull("address") ? "" : jINfoPage.getString("address");

            page.setPhoneNumber(phone);
            page.setEmailAddress(email);
            page.setWebsiteUrl(website);
            page.setAddress(address);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses opt getters, which do not throw, so every key is read even when some are malformed.
     * Missing or null values become -1 for the category, "" for strings and false for flags. Both
     * flags are true only for the exact string "yes"; "Yes" or "true" give false.
     */
    private static void parsePageSettings(JSONObject jPageSettings, Page page) {

        // category_id
        page.setCategoryId(jPageSettings.isNull("category_id") ? -1 : jPageSettings.optLong("category_id"));
        // Copies the parsed id into the selection field, so the two start equal after parsing.
        page.setSelCategoryId(page.getCategoryId());
        // country_code
        page.setCountryCode(jPageSettings.isNull("country_code") ? "" : jPageSettings.optString("country_code"));
        page.setSelCountryCode(page.getCountryCode());

        // phone
        page.setPhoneNumber(jPageSettings.isNull("phone") ? "" : jPageSettings.optString("phone"));
        // email
        page.setEmailAddress(jPageSettings.isNull("email") ? "" : jPageSettings.optString("email"));
        // website
        page.setWebsiteUrl(jPageSettings.isNull("website") ? "" : jPageSettings.optString("website"));
        // address
        page.setAddress(jPageSettings.isNull("address") ? "" : jPageSettings.optString("address"));
        // city
        page.setCity(jPageSettings.isNull("city") ? "" : jPageSettings.optString("city"));
        // zip
        page.setZip(jPageSettings.isNull("zip") ? "" : jPageSettings.optString("zip"));
        // privacy_policy_url
        page.setPolicyUrl(jPageSettings.isNull("privacy_policy_url") ? "" : jPageSettings.optString("privacy_policy_url"));
        // visibility
        page.setPublishStatus(jPageSettings.isNull("visibility") ? "" : jPageSettings.optString("visibility"));
        // visitor_post
        page.setVisitorPostStatus(jPageSettings.isNull("visitor_post") ? "" : jPageSettings.optString("visitor_post"));
        // allow_photo_videos
        page.setAllowPhotos(jPageSettings.isNull("allow_photo_videos") ? false : jPageSettings.optString("allow_photo_videos").equals("yes"));
        // review_post
        page.setAllowReviews(jPageSettings.isNull("review_post") ? false : jPageSettings.optString("review_post").equals("yes"));
    }

    public PageType getPageType() {
        return mPageType;
    }

    public void setPageType(PageType mPageType) {
        this.mPageType = mPageType;
    }

    public long getPageID() {
        return mPageID;
    }

    public void setPageID(long mPageID) {
        this.mPageID = mPageID;
    }

    public long getTimeLineID() {
        return mTimeLineID;
    }

    public void setTimeLineID(long mTimeLineID) {
        this.mTimeLineID = mTimeLineID;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long mCategoryId) {
        this.mCategoryId = mCategoryId;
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

    public boolean isLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(boolean mLikeStatus) {
        this.mLikeStatus = mLikeStatus;
    }

    public String getCoverURL() {
        return mCoverURL;
    }

    public void setCoverURL(String mCoverURL) {
        this.mCoverURL = mCoverURL;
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

    /**
     * Returns the live list, not a copy; the parsers append into this same list.
     */
    public ArrayList<Profile.ProfileMore> getMoreDetails() {
        return mMoreDetails;
    }

    public void setMoreDetails(ArrayList<Profile.ProfileMore> mMoreDetails) {
        this.mMoreDetails = mMoreDetails;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String mEmailAddress) {
        this.mEmailAddress = mEmailAddress;
    }

    public String getWebsiteUrl() {
        return mWebsiteUrl;
    }

    public void setWebsiteUrl(String mWebsiteUrl) {
        this.mWebsiteUrl = mWebsiteUrl;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String mZip) {
        this.mZip = mZip;
    }

    public String getPolicyUrl() {
        return mPolicyUrl;
    }

    public void setPolicyUrl(String mPolicyUrl) {
        this.mPolicyUrl = mPolicyUrl;
    }

    public String getPublishStatus() {
        return mPublishStatus;
    }

    public void setPublishStatus(String mPublishStatus) {
        this.mPublishStatus = mPublishStatus;
    }

    public String getVisitorPostStatus() {
        return mVisitorPostStatus;
    }

    public void setVisitorPostStatus(String mVisitorPostStatus) {
        this.mVisitorPostStatus = mVisitorPostStatus;
    }

    public boolean isAllowPhotos() {
        return mAllowPhotos;
    }

    public void setAllowPhotos(boolean mAllowPhotos) {
        this.mAllowPhotos = mAllowPhotos;
    }

    public boolean isAllowReviews() {
        return mAllowReviews;
    }

    public void setAllowReviews(boolean mAllowReviews) {
        this.mAllowReviews = mAllowReviews;
    }

    public PageServices getServices() {
        return mServices;
    }

    public void setServices(PageServices mServices) {
        this.mServices = mServices;
    }

    public ArrayList<String> getImagesList() {
        return mImagesList;
    }

    public void setImagesList(ArrayList<String> mImagesList) {
        this.mImagesList = mImagesList;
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

    public Profile.ProfileType getProfileType() {
        return mProfileType;
    }

    public void setProfileType(Profile.ProfileType mProfileType) {
        this.mProfileType = mProfileType;
    }

    public ArrayList<BusinessPageMore> getBusinessPageMoreList() {
        return mBusinessPageMoreList;
    }

    public void setBusinessPageMoreList(ArrayList<BusinessPageMore> mBusinessPageMoreList) {
        this.mBusinessPageMoreList = mBusinessPageMoreList;
    }

    public ArrayList<User> getMembersList() {
        return mMembersList;
    }

    public void setMembersList(ArrayList<User> mMembersList) {
        this.mMembersList = mMembersList;
    }

    public ArrayList<PageRole> getPageRolesList() {
        return mPageRolesList;
    }

    public void setPageRolesList(ArrayList<PageRole> mPageRolesList) {
        this.mPageRolesList = mPageRolesList;
    }

    public ArrayList<PageCategory> getCategoryList() {
        return mCategoryList;
    }

    public void setCategoryList(ArrayList<PageCategory> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public long getSelCategoryId() {
        return mSelCategoryId;
    }

    public void setSelCategoryId(long mSelCategoryId) {
        this.mSelCategoryId = mSelCategoryId;
    }

    public String getSelCountryCode() {
        return mSelCountryCode;
    }

    public void setSelCountryCode(String mSelCountryCode) {
        this.mSelCountryCode = mSelCountryCode;
    }


    /**
     * Maps between the string codes and constants. from treats null, empty and unrecognised
     * strings alike as unpublished.
     */
    public enum PageVisibility {
        publish("publish"),
        unpublished("unpublished");

        private final String name;

        private PageVisibility(String s) {
            name = s;
        }

        /**
         * Case-sensitive exact match; a null argument gives false rather than throwing.
         */
        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * For example, "publish" gives publish, while "Publish", "" and null all give unpublished.
         */
        public static PageVisibility from(String sval) {
            if (sval != null && !sval.isEmpty()) {
                if (sval.equals(PageVisibility.publish.toString())) {
                    return PageVisibility.publish;
                } else if (sval.equals(PageVisibility.unpublished.toString())) {
                    return PageVisibility.unpublished;
                } else {
                    return PageVisibility.unpublished;
                }
            }
            return PageVisibility.unpublished;
        }
    }

    /**
     * Same pattern as PageVisibility, with disable as the fallback for null, empty or unknown
     * input.
     */
    public enum VisitorPosts {
        allow("allow"),
        disable("disable");

        private final String name;

        private VisitorPosts(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        public static VisitorPosts from(String sval) {
            if (sval != null && !sval.isEmpty()) {
                if (sval.equals(VisitorPosts.allow.toString())) {
                    return VisitorPosts.allow;
                } else if (sval.equals(VisitorPosts.disable.toString())) {
                    return VisitorPosts.disable;
                } else {
                    return VisitorPosts.disable;
                }
            }
            return VisitorPosts.disable;
        }
    }

    /**
     * Both parseInnerPageStructure and its null page_type fallback depend on from returning page
     * for anything not matched.
     */
    public enum PageType {
        business("business"),
        other("other"),
        page("page");

        private final String name;

        private PageType(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * Matching is case-sensitive, so "Business" falls through to page.
         */
        public static PageType from(String sval) {

            if (sval == null || sval.isEmpty()) {
                return PageType.page;
            }

            if (sval.equals(PageType.business.toString())) {
                return PageType.business;
            }

            if (sval.equals(PageType.other.toString())) {
                return PageType.other;
            }

            return page;
        }

    }

    /**
     * Names the sections listed under "business_page_more". from returns about for null, empty or
     * unknown names.
     */
    public enum BusinessMore {

        about("about"),
        services("services"),
        settings("settings");

        private final String name;

        private BusinessMore(String s) {
            name = s;
        }

        public boolean equalsName(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        public static BusinessMore from(String sval) {

            if (sval == null || sval.isEmpty()) {
                return BusinessMore.about;
            }

            if (sval.equals(BusinessMore.about.toString())) {
                return BusinessMore.about;
            }

            if (sval.equals(BusinessMore.services.toString())) {
                return BusinessMore.services;
            }

            if (sval.equals(BusinessMore.settings.toString())) {
                return BusinessMore.settings;
            }

            return BusinessMore.about;
        }

    }

    /**
     * Maps integer codes 0 and 1 to constants.
     */
    public enum InvitePageStatus {
        nonmember(0),
        member(1);

        private final int code;

        private InvitePageStatus(int s) {
            code = s;
        }

        /**
         * Any code other than 0 or 1 returns null, so a caller that dereferences the result needs
         * a null check.
         */
        public static InvitePageStatus fromInteger(int code) {
            switch (code) {
                case 0:
                    return InvitePageStatus.nonmember;

                case 1:
                    return InvitePageStatus.member;

                default:
                    return null;
            }
        }
    }

    /**
     * Pairs a numeric role id with a MemberRole parsed from the role's "name".
     */
    public static class PageRole {
        private long mRoleId;
        private Profile.MemberRole mMemberRole;

        /**
         * Null or empty input gives an empty list, never null. Entries that are not JSON objects
         * are skipped, so the result can be shorter than the array.
         */
        public static ArrayList<PageRole> parseRolesList(JSONArray jArr) {
            ArrayList<PageRole> rolesList = new ArrayList<>();
            if (jArr == null || jArr.length() == 0) {
                return rolesList;
            }

            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.optJSONObject(i);
                if (jObj != null) {
                    PageRole role = new PageRole();

                    // A null id becomes -1, and a null name is passed to roleFromString as "".
                    long id = jObj.isNull("id") ? -1 : jObj.optLong("id");
                    Profile.MemberRole memberRole = Profile.MemberRole.roleFromString(jObj.isNull("name") ? "" : jObj.optString("name"));

                    role.setRoleId(id);
                    role.setMemberRole(memberRole);

                    rolesList.add(role);
                }
            }

            return rolesList;
        }

        public long getRoleId() {
            return mRoleId;
        }

        public void setRoleId(long mRoleId) {
            this.mRoleId = mRoleId;
        }

        public Profile.MemberRole getMemberRole() {
            return mMemberRole;
        }

        public void setMemberRole(Profile.MemberRole mMemberRole) {
            this.mMemberRole = mMemberRole;
        }
    }

    /**
     * Pairs a display label with the section constant it refers to.
     */
    public static class BusinessPageMore {
        private String mMoreName;
        private BusinessMore mBusinessMore;

        /**
         * Null or empty input gives an empty list, and non-object entries are skipped.
         */
        static ArrayList<BusinessPageMore> parseBusinessMoreList(JSONArray arr) {
            ArrayList<BusinessPageMore> moreList = new ArrayList<>();
            if (arr == null || arr.length() == 0) {
                return moreList;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    BusinessPageMore more = new BusinessPageMore();
                    more.setMoreName(obj.isNull("display_name") ? "" : obj.optString("display_name"));
                    // A JSON null name stores null, but any string goes through BusinessMore.from.
                    // For example, {"name":null} stores null, while {"name":"reviews"} stores
                    // about.
                    more.setBusinessMore(obj.isNull("name") ? null : BusinessMore.from(obj.optString("name")));
                    moreList.add(more);
                }
            }
            return moreList;
        }

        public BusinessMore getBusinessMore() {
            return mBusinessMore;
        }

        public void setBusinessMore(BusinessMore mBusinessMore) {
            this.mBusinessMore = mBusinessMore;
        }

        public String getMoreName() {
            return mMoreName;
        }

        public void setMoreName(String mMoreName) {
            this.mMoreName = mMoreName;
        }
    }
}

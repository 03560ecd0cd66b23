// In-memory data of the replacement backend and the shared response shapes built from it.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.a;
import static com.galterel.yudu.server.ReplacementServer.o;
import static com.galterel.yudu.server.ReplacementServer.put;
import static com.galterel.yudu.server.ReplacementServer.when;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Everything the server knows; ids come from one sequence, so any id names one thing. */
final class Db {
    private long mSeq = 100;
    final Map<Long, Ent> mEnts = new HashMap<>();
    final List<U> mUsers = new ArrayList<>();
    final List<Pg> mPages = new ArrayList<>();
    final List<Gr> mGroups = new ArrayList<>();
    final Map<String, U> mTokens = new HashMap<>();
    final Map<Long, Post> mPosts = new LinkedHashMap<>();
    final Map<Long, Cm> mComments = new HashMap<>();
    final List<Notif> mNotifs = new ArrayList<>();
    final Map<Long, Chat> mChats = new LinkedHashMap<>();
    final Map<Long, Loc> mLocs = new LinkedHashMap<>();
    final Map<Long, Svc> mSvcs = new LinkedHashMap<>();
    final Map<String, byte[]> mFiles = new HashMap<>();
    final List<Ad> mAds = new ArrayList<>();

    PusherServer mPusher;

    /** Sends a real-time event on a channel. */
    void push(String channel, String event, JSONObject payload) {
        mPusher.trigger(channel, event, payload);
    }

    long next() {
        return ++mSeq;
    }

    /** Something with a timeline: a user, a page or a group. */
    static class Ent {
        long mId, mTl;
        String mKind, mUsername = "", mName = "", mAbout = "", mAvatar = "", mCover = "";
        final Set<U> mReporters = new HashSet<>();
        final Set<U> mFollowers = new LinkedHashSet<>();
    }

    static final class U extends Ent {
        String mFirst = "", mLast = "", mEmail = "", mPassword = "", mBirthday = "", mGender = "male", mPhone = "";
        String mStreet = "", mCity = "", mZip = "", mCountry = "", mDevice = "", mPushToken = "";
        final Set<Long> mInterests = new LinkedHashSet<>();
        final Set<U> mFriends = new LinkedHashSet<>();
        /** Users who sent this user a friend request. */
        final Set<U> mRequests = new LinkedHashSet<>();
        final Set<U> mBlocked = new HashSet<>();
        final Map<String, Boolean> mSettings = new HashMap<>();
    }

    static final class Pg extends Ent {
        String mType = "page", mCountryCode = "", mPhone = "", mEmail = "", mWebsite = "", mAddress = "", mCityName = "";
        String mZip = "", mPolicy = "", mVisibility = "publish", mVisitorPost = "allow", mPhotos = "yes", mReviews = "no";
        long mCategory = 1;
        /** Role ids: 1 admin, 2 editor, 3 member. */
        final Map<U, Integer> mRoles = new LinkedHashMap<>();
        final Set<U> mLikes = new LinkedHashSet<>();
    }

    static final class Gr extends Ent {
        String mType = "open";
        /** "admin" or "member". */
        final Map<U, String> mMembers = new LinkedHashMap<>();
        final Set<U> mInvited = new LinkedHashSet<>();
        final Set<U> mRequested = new LinkedHashSet<>();
    }

    static final class Media {
        String mUrl;
        int mW, mH;
    }

    static final class Post {
        long mId, mTime = System.currentTimeMillis();
        U mAuthor;
        Ent mOn;
        Pg mAsPage;
        Post mOrig;
        String mDesc = "";
        final List<Media> mImages = new ArrayList<>(), mVideos = new ArrayList<>();
        final List<U> mTagged = new ArrayList<>();
        final Set<U> mLikes = new LinkedHashSet<>(), mSubs = new HashSet<>(), mReporters = new HashSet<>();
        final List<Cm> mComments = new ArrayList<>();
    }

    static final class Cm {
        long mId, mTime = System.currentTimeMillis();
        Post mPost;
        Cm mParent;
        U mUser;
        String mDesc = "";
        final List<String> mImages = new ArrayList<>();
        final Set<U> mLikes = new LinkedHashSet<>();
        final List<Cm> mReplies = new ArrayList<>();
    }

    static final class Notif {
        long mId, mPid, mTime = System.currentTimeMillis();
        U mTo;
        Ent mFrom;
        String mText, mType;
        boolean mRead;
    }

    static final class Chat {
        long mId;
        U mA, mB;
        final List<Msg> mMsgs = new ArrayList<>();
        final Map<U, Long> mReadUpTo = new HashMap<>();
        final Set<String> mSubs = new HashSet<>();
    }

    static final class Msg {
        long mId, mTime = System.currentTimeMillis();
        U mFrom;
        String mBody;
    }

    static final class Loc {
        long mId;
        U mOwner;
        long mCategory;
        double mLat, mLon;
        String mName = "", mNote = "", mImage = "";
    }

    /** An advertiser's banner: its image and the page it opens. */
    static final class Ad {
        long mId;
        String mUrl, mImage;
        int mW, mH;
    }

    static final class Svc {
        long mId, mDuration, mCreated = System.currentTimeMillis(), mUpdated = mCreated;
        Pg mPage;
        String mName = "", mPrice = "", mDesc = "", mImage = "";
        boolean mStatus = true;
    }

    <T extends Ent> T add(T e, List<T> list, String kind) {
        e.mId = next();
        e.mTl = next();
        e.mKind = kind;
        mEnts.put(e.mId, e);
        mEnts.put(e.mTl, e);
        list.add(e);
        return e;
    }

    /** The entity with this id or timeline id, of the given type. */
    <T extends Ent> T ent(long id, Class<T> type) throws ReplacementServer.Fail {
        Ent e = mEnts.get(id);
        if (!type.isInstance(e)) throw ReplacementServer.notFound();
        return type.cast(e);
    }

    static boolean hidden(U v, Ent x) {
        return x instanceof U && (v.mBlocked.contains(x) || ((U) x).mBlocked.contains(v));
    }

    /** 0 none, 1 v sent a request to u, 2 u sent one to v, 3 friends. */
    static int friendship(U v, U u) {
        return v.mFriends.contains(u) ? 3 : u.mRequests.contains(v) ? 1 : v.mRequests.contains(u) ? 2 : 0;
    }

    static String role(Pg p, U v) {
        Integer r = p.mRoles.get(v);
        return r == null ? "nonmember" : r == 1 ? "admin" : r == 2 ? "editor" : "member";
    }

    static boolean manages(Ent e, U v) {
        return e == v || e instanceof Pg && ((Pg) e).mRoles.getOrDefault(v, 3) < 3
                || e instanceof Gr && "admin".equals(((Gr) e).mMembers.get(v));
    }

    static JSONObject more(String name, String label, int count) {
        return o("name", name, "display_name", label, "count", count);
    }

    int posts(Ent e) {
        int n = 0;
        for (Post p : mPosts.values()) if (p.mOn == e) n++;
        return n;
    }

    /** The inner profile object (UI); pages add their type, contact, services and settings. */
    JSONObject ui(Ent e) {
        JSONObject j = o("username", e.mUsername, "profile_url", "https://linkhost.example/" + e.mUsername,
                "avatar", e.mAvatar, "name", e.mName, "timeline_id", e.mTl, "cover_url", e.mCover, "about", e.mAbout);
        if (e instanceof Pg) {
            Pg p = (Pg) e;
            List<Svc> svcs = new ArrayList<>();
            for (Svc s : mSvcs.values()) if (s.mPage == p) svcs.add(s);
            put(j, "page_type", p.mType);
            put(j, "contact_info", o("phone", p.mPhone, "email", p.mEmail, "website", p.mWebsite, "address", p.mAddress));
            put(j, "page_services", o("page_services", a(svcs, Db::service)));
            put(j, "settings", o("category_id", p.mCategory, "country_code", p.mCountryCode, "phone", p.mPhone,
                    "email", p.mEmail, "website", p.mWebsite, "address", p.mAddress, "city", p.mCityName, "zip", p.mZip,
                    "privacy_policy_url", p.mPolicy, "visibility", p.mVisibility, "visitor_post", p.mVisitorPost,
                    "allow_photo_videos", p.mPhotos, "review_post", p.mReviews));
            put(j, "categories", Social.categories());
            put(j, "page_roles", new JSONArray().put(o("id", 1, "name", "admin")).put(o("id", 2, "name", "editor")));
        }
        return j;
    }

    JSONObject user(U u, U v) {
        boolean me = u == v;
        int fs = friendship(v, u), mutual = 0;
        for (U f : u.mFriends) if (!me && v.mFriends.contains(f)) mutual++;
        boolean follows = u.mFollowers.contains(v);
        JSONArray more = new JSONArray().put(more("friends_count", "Friends", u.mFriends.size()))
                .put(more("followers_count", "Followers", u.mFollowers.size()))
                .put(more("following_count", "Following", following(u).size()))
                .put(more("posts_count", "Posts", posts(u)));
        if (!me) {
            more.put(more("block_status", v.mBlocked.contains(u) ? "Unblock" : "Block", v.mBlocked.contains(u) ? 1 : 0));
            more.put(more("report_status", "Report", u.mReporters.contains(v) ? 1 : 0));
        }
        JSONObject j = o("id", u.mId, "first_name", u.mFirst, "last_name", u.mLast, "gender", u.mGender, "about", u.mAbout,
                "mutual_friends", mutual, "friendship_status", fs, "follow_status", follows, "can_follow_user", !me,
                "unread_count", Inbox.unread(this, u, v), "statuses",
                o("friendship_status", fs, "follow_status", follows, "can_follow_user", !me),
                "relationships", o("is_my_profile", me), "more_details", more, "profile", ui(u));
        if (me) {
            put(j, "email", u.mEmail);
            put(j, "birthday", u.mBirthday);
            put(j, "mobile_number", u.mPhone);
        }
        return j;
    }

    List<Ent> following(U u) {
        List<Ent> l = new ArrayList<>();
        for (Ent e : new LinkedHashSet<>(mEnts.values())) if (e.mFollowers.contains(u)) l.add(e);
        return l;
    }

    JSONObject group(Gr g, U v) {
        String m = g.mMembers.get(v);
        int join = m != null ? 3 : g.mRequested.contains(v) ? 2 : g.mInvited.contains(v) ? 1 : 0;
        int admins = 0;
        for (String r : g.mMembers.values()) if (r.equals("admin")) admins++;
        JSONArray more = new JSONArray().put(more("members_count", "Members", g.mMembers.size()))
                .put(more("admins_count", "Admins", admins)).put(more("posts_count", "Posts", posts(g)));
        if (m == null) more.put(more("report_status", "Report", g.mReporters.contains(v) ? 1 : 0));
        return o("id", g.mId, "is_admin", "admin".equals(m), "statuses", o("join_status", join),
                "relationships", o("group_member_role", m == null ? "nonmember" : m),
                "privacy", o("member_privacy", "members", "post_privacy", "members", "group_type", g.mType),
                "more_details", more, "profile", ui(g));
    }

    JSONObject page(Pg p, U v) {
        int admins = 0;
        for (int r : p.mRoles.values()) if (r < 3) admins++;
        JSONArray more = new JSONArray().put(more("likes_count", "Likes", p.mLikes.size()))
                .put(more("members_count", "Members", p.mRoles.size())).put(more("admins_count", "Admins", admins))
                .put(more("posts_count", "Posts", posts(p)));
        if (!p.mRoles.containsKey(v)) more.put(more("report_status", "Report", p.mReporters.contains(v) ? 1 : 0));
        JSONObject j = o("id", p.mId, "statuses", o("like_status", p.mLikes.contains(v)),
                "relationships", o("page_member_role", role(p, v)),
                "privacy", o("member_privacy", "only_admins", "post_privacy", p.mVisitorPost.equals("allow") ? "everyone" : "only_admins"),
                "more_details", more, "profile", ui(p));
        if (p.mType.equals("business")) {
            JSONArray biz = new JSONArray().put(o("display_name", "About", "name", "about")).put(o("display_name", "Services", "name", "services"));
            if (manages(p, v)) biz.put(o("display_name", "Settings", "name", "settings"));
            put(j, "business_page_more", biz);
        }
        return j;
    }

    /** A business page as the business screens read it (profile and page side by side). */
    JSONObject bizPage(Pg p, U v) {
        JSONObject inner = page(p, v);
        inner.remove("profile");
        return o("id", p.mId, "type", "page", "is_editable", manages(p, v), "is_reported", p.mReporters.contains(v),
                "is_blocked", false, "timeline_id", p.mTl, "profile", ui(p), "page", inner);
    }

    /** A profile of any kind as the profile screens read it. */
    JSONObject profile(Ent e, U v) {
        JSONObject j = o("id", e.mId, "type", e.mKind, "is_editable", manages(e, v), "is_reported", e.mReporters.contains(v),
                "is_blocked", v.mBlocked.contains(e), "profile", ui(e));
        put(j, e.mKind, e instanceof U ? user((U) e, v) : e instanceof Pg ? page((Pg) e, v) : group((Gr) e, v));
        return j;
    }

    JSONObject any(Ent e, U v) {
        return e instanceof U ? user((U) e, v) : e instanceof Pg ? page((Pg) e, v) : group((Gr) e, v);
    }

    static JSONObject service(Svc s) {
        return o("id", s.mId, "page_id", s.mPage.mId, "service_name", s.mName, "price", s.mPrice, "description", s.mDesc,
                "duration", s.mDuration, "service_status", s.mStatus, "created_at", ReplacementServer.time(s.mCreated),
                "updated_at", ReplacementServer.time(s.mUpdated), "deleted_at", null, "image_url", s.mImage);
    }

    /** Stores a notification for {@code to} and announces it, unless it is the actor's own. */
    void notify(U to, Ent from, String text, String type, long pid) {
        if (to == from || to == null) return;
        Notif n = new Notif();
        n.mId = next();
        n.mTo = to;
        n.mFrom = from;
        n.mText = text;
        n.mType = type;
        n.mPid = pid;
        mNotifs.add(n);
        Inbox.announce(this, n);
    }

    JSONObject notif(Notif n) {
        return o("id", n.mId, "description", n.mText, "notified_from", ui(n.mFrom), "created_at", when(n.mTime),
                "profile_type", n.mType, "profile_id", n.mPid);
    }
}

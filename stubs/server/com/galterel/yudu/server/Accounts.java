// Accounts, sessions, settings, interests, profiles and the app version check of the replacement backend.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.a;
import static com.galterel.yudu.server.ReplacementServer.fail;
import static com.galterel.yudu.server.ReplacementServer.o;

import com.galterel.yudu.server.Db.Ent;
import com.galterel.yudu.server.Db.U;
import com.galterel.yudu.server.ReplacementServer.Fail;
import com.galterel.yudu.server.ReplacementServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class Accounts {
    /** The newest app version and the oldest one still allowed. */
    static final String LATEST = "2.0.1", MINIMUM = "2.0.0";
    /** Interest catalogue: category titles, each with its choices (ids 1..). */
    private static final String[][] INTERESTS = {
            {"Hunting", "Deer", "Elk", "Turkey", "Waterfowl", "Upland Birds", "Predators"},
            {"Fishing", "Bass", "Trout", "Walleye", "Saltwater", "Fly Fishing", "Ice Fishing"},
            {"Outdoors", "Camping", "Hiking", "Archery", "Shooting Sports", "Trail Cameras", "Wildlife Photography"}};

    static void routes(ReplacementServer s) {
        s.on("POST", "register", Accounts::register);
        s.on("POST", "login", Accounts::signIn);
        s.on("POST", "logout", q -> {
            q.mDb.mTokens.remove(q.mToken);
            q.mMsg = "You have been logged out.";
            return null;
        });
        s.on("GET", "me", q -> login(q.mMe, null));
        s.on("POST", "forgot-password", Accounts::forgot);
        s.on("POST", "reset-password", Accounts::changePassword);
        s.on("GET", "users/*/delete", Accounts::delete);
        s.on("GET", "settings/profile/*", q -> q.mDb.profile(q.mDb.ent(q.id(2), U.class), q.mMe));
        s.on("POST", "settings/profile", Accounts::update);
        s.on("GET", "interests", Accounts::interests);
        s.on("POST", "interests", Accounts::chooseInterests);
        s.on("GET", "check-for-updates/android", q -> o("is_latest_app", newer(q.mVersion, LATEST),
                "has_minimum_app_version", newer(q.mVersion, MINIMUM)));
        s.on("GET", "profile/*", Accounts::profile);
        s.on("POST", "profile/avatar/*", q -> image(q, true));
        s.on("POST", "profile/cover/*", q -> image(q, false));
        s.on("POST", "yudu-link", Accounts::link);
        s.on("PUT", "push-status", Accounts::pushStatus);
    }

    /** The signed-in user as login, register and me return it. */
    static JSONObject login(U u, String token) throws Exception {
        JSONObject user = o("id", u.mId, "timeline_id", u.mTl, "gender", u.mGender, "username", u.mUsername,
                "first_name", u.mFirst, "last_name", u.mLast, "about", u.mAbout, "avatar", u.mAvatar, "cover_url", u.mCover,
                "email", u.mEmail, "contact_details", o("street_address", u.mStreet, "city", u.mCity, "zip", u.mZip,
                        "country", u.mCountry, "phone", u.mPhone));
        JSONObject d = o("user", user, "user_interests", a(u.mInterests, i -> i));
        if (token != null) d.put("token", token);
        return d;
    }

    static String token(Req q, U u) {
        String t = UUID.randomUUID().toString();
        q.mDb.mTokens.put(t, u);
        u.mDevice = q.s("device_no");
        return t;
    }

    /** Field errors for profile fields of {@code u} (null while registering). */
    private static JSONObject check(Req q, U u) throws Exception {
        JSONObject e = new JSONObject();
        String email = q.s("email"), name = q.s("username");
        for (String f : new String[]{"first_name", "last_name", "email", "username"}) {
            if (q.s(f).isEmpty()) e.put(f, new JSONArray().put("The " + f.replace('_', ' ') + " field is required."));
        }
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            e.put("email", new JSONArray().put("The email must be a valid email address."));
        }
        if (!name.isEmpty() && !name.matches("[A-Za-z0-9_.-]+")) {
            e.put("username", new JSONArray().put("The username may only contain letters, numbers, dots, dashes and underscores."));
        }
        for (U o : q.mDb.mUsers) {
            if (o == u) continue;
            if (o.mEmail.equalsIgnoreCase(email)) e.put("email", new JSONArray().put("The email has already been taken."));
            if (o.mUsername.equalsIgnoreCase(name)) e.put("username", new JSONArray().put("The username has already been taken."));
        }
        for (Ent o : q.mDb.mEnts.values()) {
            if (!(o instanceof U) && o.mUsername.equalsIgnoreCase(name)) e.put("username", new JSONArray().put("The username has already been taken."));
        }
        if (!q.s("gender").isEmpty() && !List.of("male", "female", "other").contains(q.s("gender"))) {
            e.put("gender", new JSONArray().put("The selected gender is invalid."));
        }
        if (!q.s("birthday").isEmpty() && !q.s("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            e.put("birthday", new JSONArray().put("The birthday does not match the format Y-m-d."));
        }
        return e;
    }

    private static void fill(Req q, U u) {
        u.mFirst = q.s("first_name");
        u.mLast = q.s("last_name");
        u.mName = u.mFirst + " " + u.mLast;
        u.mEmail = q.s("email");
        u.mUsername = q.s("username");
        u.mBirthday = q.s("birthday");
        u.mPhone = q.s("mobile_phone");
        if (!q.s("gender").isEmpty()) u.mGender = q.s("gender");
    }

    private static Object register(Req q) throws Exception {
        JSONObject e = check(q, null);
        if (q.s("password").length() < 6) e.put("password", new JSONArray().put("The password must be at least 6 characters."));
        if (e.length() > 0) throw new Fail(422, "The given data was invalid.", e);
        U u = q.mDb.add(new U(), q.mDb.mUsers, "user");
        fill(q, u);
        u.mPassword = q.s("password");
        q.mMsg = "Your account has been created.";
        return login(u, token(q, u));
    }

    /** The email field takes the email or the user name, which sign-up saves as the login. */
    private static Object signIn(Req q) throws Exception {
        for (U u : q.mDb.mUsers) {
            if ((u.mEmail.equalsIgnoreCase(q.s("email")) || u.mUsername.equalsIgnoreCase(q.s("email")))
                    && u.mPassword.equals(q.s("password"))) {
                q.mMsg = "Welcome back, " + u.mFirst + ".";
                return login(u, token(q, u));
            }
        }
        throw fail("These credentials do not match our records.");
    }

    private static Object forgot(Req q) throws Exception {
        for (U u : q.mDb.mUsers) {
            if (u.mEmail.equalsIgnoreCase(q.s("email"))) {
                q.mMsg = "We have e-mailed your password reset link to " + u.mEmail + ".";
                return null;
            }
        }
        throw ReplacementServer.fail("email", "We can't find a user with that e-mail address.");
    }

    private static Object changePassword(Req q) throws Exception {
        if (!q.mMe.mPassword.equals(q.s("current_password"))) throw fail("current_password", "The current password is incorrect.");
        if (q.s("new_password").length() < 6) throw fail("new_password", "The new password must be at least 6 characters.");
        q.mMe.mPassword = q.s("new_password");
        q.mMsg = "Your password has been changed.";
        return null;
    }

    private static Object delete(Req q) throws Exception {
        Db db = q.mDb;
        U u = q.mMe;
        if (db.ent(q.id(1), U.class) != u) throw new Fail(403, "You can only delete your own account.", null);
        db.mUsers.remove(u);
        db.mEnts.values().removeIf(e -> e == u);
        db.mTokens.values().removeIf(x -> x == u);
        db.mPosts.values().removeIf(p -> p.mAuthor == u || p.mOn == u || p.mOrig != null && p.mOrig.mAuthor == u);
        db.mComments.values().removeIf(c -> c.mUser == u);
        for (Db.Post p : db.mPosts.values()) {
            p.mComments.removeIf(c -> c.mUser == u);
            for (Db.Cm c : p.mComments) c.mReplies.removeIf(r -> r.mUser == u);
            p.mLikes.remove(u);
        }
        for (Ent e : db.mEnts.values()) {
            e.mFollowers.remove(u);
            e.mReporters.remove(u);
            if (e instanceof U) Arrays.asList(((U) e).mFriends, ((U) e).mRequests, ((U) e).mBlocked).forEach(x -> x.remove(u));
            if (e instanceof Db.Pg) ((Db.Pg) e).mRoles.remove(u);
            if (e instanceof Db.Pg) ((Db.Pg) e).mLikes.remove(u);
            if (e instanceof Db.Gr) Arrays.asList(((Db.Gr) e).mInvited, ((Db.Gr) e).mRequested).forEach(x -> x.remove(u));
            if (e instanceof Db.Gr) ((Db.Gr) e).mMembers.remove(u);
        }
        db.mNotifs.removeIf(n -> n.mTo == u || n.mFrom == u);
        db.mChats.values().removeIf(c -> c.mA == u || c.mB == u);
        db.mLocs.values().removeIf(l -> l.mOwner == u);
        q.mMsg = "Your account has been deleted.";
        return null;
    }

    private static Object update(Req q) throws Exception {
        JSONObject e = check(q, q.mMe);
        if (e.length() > 0) throw new Fail(422, "The given data was invalid.", e);
        fill(q, q.mMe);
        q.mMe.mAbout = q.s("about");
        q.mMsg = "Your profile has been updated.";
        return q.mDb.profile(q.mMe, q.mMe);
    }

    private static Object interests(Req q) throws Exception {
        JSONArray cats = new JSONArray();
        long id = 0;
        for (String[] c : INTERESTS) {
            JSONArray kids = new JSONArray();
            for (int i = 1; i < c.length; i++) {
                id++;
                kids.put(o("id", id, "title", c[i], "user_selected", q.mMe.mInterests.contains(id)));
            }
            cats.put(o("id", cats.length() + 1, "title", c[0], "children", kids));
        }
        return o("interests", cats);
    }

    private static Object chooseInterests(Req q) throws Exception {
        q.mMe.mInterests.clear();
        for (String s : q.s("interests").split(",")) {
            try {
                long id = Long.parseLong(s.trim());
                if (id >= 1 && id <= INTERESTS.length * 6) q.mMe.mInterests.add(id);
            } catch (NumberFormatException ignored) {
            }
        }
        if (q.mMe.mInterests.isEmpty()) throw fail("interests", "Please choose at least one interest.");
        q.mMsg = "Your interests have been saved.";
        return o("user_interests", a(q.mMe.mInterests, i -> i));
    }

    /** Whether version a is at least version b, comparing dotted numbers. */
    static boolean newer(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
            if (m != n) return m > n;
        }
        return true;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object profile(Req q) throws Exception {
        Ent e = q.mDb.ent(q.id(1), Ent.class);
        if (e instanceof U && ((U) e).mBlocked.contains(q.mMe)) throw fail("This profile is not available.");
        if (e instanceof Db.Gr && ((Db.Gr) e).mType.equals("secret") && !((Db.Gr) e).mMembers.containsKey(q.mMe)
                && !((Db.Gr) e).mInvited.contains(q.mMe)) throw ReplacementServer.notFound();
        return q.mDb.profile(e, q.mMe);
    }

    private static Object image(Req q, boolean avatar) throws Exception {
        Ent e = q.mDb.ent(q.id(2), Ent.class);
        if (!Db.manages(e, q.mMe)) throw new Fail(403, "You can't change this picture.", null);
        byte[] b = q.file("image");
        if (b == null) throw fail("image", "Please choose an image.");
        String url = q.save(b, "jpg");
        if (avatar) e.mAvatar = url;
        else e.mCover = url;
        q.mMsg = avatar ? "Your profile picture has been updated." : "Your cover picture has been updated.";
        return o("image_url", url);
    }

    /** Resolves a profile link (https://linkhost.example/{username}...) to its timeline. */
    private static Object link(Req q) throws Exception {
        String path = q.s("url").replaceFirst("^[a-z]+://[^/]+/?", "");
        String name = path.split("[/?#]")[0];
        for (Ent e : q.mDb.mEnts.values()) {
            if (!name.isEmpty() && e.mUsername.equalsIgnoreCase(name)) return o("type", e.mKind, "id", e.mTl);
        }
        throw fail("This link doesn't lead to a profile.");
    }

    private static Object pushStatus(Req q) {
        q.mMe.mDevice = q.s("device_number");
        q.mMe.mPushToken = q.s("push_status").equals("enabled") ? q.s("device_token") : "";
        q.mMsg = "Push status updated.";
        return null;
    }
}

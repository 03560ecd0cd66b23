// Friends, follows, blocks, reports, groups, pages, business pages and search of the replacement backend.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.a;
import static com.galterel.yudu.server.ReplacementServer.fail;
import static com.galterel.yudu.server.ReplacementServer.has;
import static com.galterel.yudu.server.ReplacementServer.o;
import static com.galterel.yudu.server.ReplacementServer.put;

import com.galterel.yudu.server.Db.Ent;
import com.galterel.yudu.server.Db.Gr;
import com.galterel.yudu.server.Db.Pg;
import com.galterel.yudu.server.Db.Post;
import com.galterel.yudu.server.Db.Svc;
import com.galterel.yudu.server.Db.U;
import com.galterel.yudu.server.ReplacementServer.Fail;
import com.galterel.yudu.server.ReplacementServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;

final class Social {
    private static final String[] CATEGORIES = {"Outfitter", "Guide Service", "Outdoor Store", "Taxidermy", "Lodge", "Club", "Other"};
    private static final String COUNTRIES = "US,United States,1;CA,Canada,1;MX,Mexico,52;GB,United Kingdom,44;IE,Ireland,353;"
            + "FR,France,33;DE,Germany,49;ES,Spain,34;IT,Italy,39;SE,Sweden,46;NO,Norway,47;FI,Finland,358;PL,Poland,48;"
            + "AU,Australia,61;NZ,New Zealand,64;ZA,South Africa,27;AR,Argentina,54;BR,Brazil,55;IN,India,91;JP,Japan,81";

    static void routes(ReplacementServer s) {
        s.on("POST", "friend/*", Social::befriend);
        s.on("DELETE", "friend/*", Social::unfriend);
        s.on("POST", "friend-requests/*", q -> answer(q, true));
        s.on("DELETE", "friend-requests/*", q -> answer(q, false));
        s.on("GET", "friend-requests", q -> {
            List<U> l = suggestions(q);
            return o("requests", a(q.mMe.mRequests, u -> q.mDb.user(u, q.mMe)),
                    "suggestions", a(l.subList(0, Math.min(10, l.size())), u -> q.mDb.user(u, q.mMe)));
        });
        s.on("GET", "suggested-friends", q -> users(q, suggestions(q), "suggestions"));
        s.on("GET", "friends-list", q -> users(q, new ArrayList<>(q.mMe.mFriends), "friends"));
        s.on("GET", "friends-list/*", q -> users(q, new ArrayList<>(q.mDb.ent(q.id(1), U.class).mFriends), "friends"));
        s.on("POST", "search-users", q -> o("users", a(find(q, q.mDb.mUsers, u -> u != q.mMe), u -> q.mDb.user(u, q.mMe))));
        s.on("POST", "search-friends", q -> o("friends", a(find(q, q.mMe.mFriends, u -> true), u -> q.mDb.user(u, q.mMe))));
        s.on("POST", "block-user/*", Social::block);
        s.on("POST", "report/*", q -> {
            q.mDb.ent(q.id(1), Ent.class).mReporters.add(q.mMe);
            q.mMsg = "Thank you. The profile has been reported.";
            return o("report_status", true);
        });
        s.on("POST", "follow/*", Social::follow);
        s.on("GET", "followers/*", q -> users(q, new ArrayList<>(q.mDb.ent(q.id(1), Ent.class).mFollowers), "followers"));
        s.on("GET", "following/*", q -> {
            List<U> l = new ArrayList<>();
            for (Ent e : q.mDb.following(q.mDb.ent(q.id(1), U.class))) if (e instanceof U) l.add((U) e);
            return users(q, l, "following");
        });
        s.on("POST", "groups", Social::createGroup);
        s.on("GET", "my-groups", q -> nest(q, "my_groups", groups(q, g -> g.mMembers.containsKey(q.mMe))));
        s.on("GET", "all-groups", q -> nest(q, "groups", groups(q, g -> !g.mType.equals("secret") || g.mMembers.containsKey(q.mMe))));
        s.on("GET", "groups", q -> o("groups", a(groups(q, g -> g.mMembers.containsKey(q.mMe)), g -> q.mDb.group(g, q.mMe))));
        s.on("POST", "group-join/*", Social::join);
        s.on("POST", "group-invite/*", Social::acceptInvite);
        s.on("POST", "group-invite", q -> invite(q, true));
        s.on("POST", "group-revoke-invitation", q -> invite(q, false));
        s.on("POST", "search-group-friends", q -> {
            Gr g = q.mDb.ent(q.l("group_id"), Gr.class);
            return o("friends", a(find(q, q.mMe.mFriends, u -> true), u -> put(q.mDb.user(u, q.mMe),
                    "membership_status", g.mMembers.containsKey(u) ? 1 : g.mInvited.contains(u) ? 2 : 0)));
        });
        s.on("GET", "groupmembers/*", q -> users(q, new ArrayList<>(q.mDb.ent(q.id(1), Gr.class).mMembers.keySet()), "group_members"));
        s.on("GET", "groupadmins/*", q -> {
            List<U> l = new ArrayList<>();
            q.mDb.ent(q.id(1), Gr.class).mMembers.forEach((u, r) -> {
                if (r.equals("admin")) l.add(u);
            });
            return users(q, l, "group_admins");
        });
        s.on("POST", "pages", Social::createPage);
        s.on("GET", "my-pages", q -> nest(q, "my_pages", pages(q, p -> p.mRoles.containsKey(q.mMe))));
        s.on("GET", "pages", q -> {
            q.mQuery.put("keyword", q.q("keyword").replace('+', ' '));
            return o("pages", a(pages(q, p -> Posts.canPost(p, q.mMe)), p -> q.mDb.page(p, q.mMe)));
        });
        s.on("GET", "groups-pages", Social::directory);
        s.on("POST", "page-like/*", q -> {
            Pg p = q.mDb.ent(q.id(1), Pg.class);
            boolean on = p.mLikes.add(q.mMe) || !p.mLikes.remove(q.mMe);
            q.mMsg = on ? "You like " + p.mName + "." : "You no longer like " + p.mName + ".";
            return o("like_status", on);
        });
        s.on("GET", "pagemembers/*", q -> users(q, new ArrayList<>(q.mDb.ent(q.id(1), Pg.class).mRoles.keySet()), "page_members"));
        s.on("GET", "pageadmins/*", q -> users(q, editors(q.mDb.ent(q.id(1), Pg.class)), "page_admins"));
        s.on("POST", "search-page-friends", q -> {
            Pg p = q.mDb.ent(q.l("page_id"), Pg.class);
            return o("friends", a(find(q, q.mMe.mFriends, u -> true), u -> put(q.mDb.user(u, q.mMe),
                    "membership_status", p.mRoles.containsKey(u) ? 1 : 0)));
        });
        s.on("POST", "page-add-member", Social::addMember);
        s.on("GET", "about/*", q -> q.mDb.bizPage(q.mDb.ent(q.id(1), Pg.class), q.mMe));
        s.on("GET", "page_service/*", q -> q.mDb.bizPage(q.mDb.ent(q.id(1), Pg.class), q.mMe));
        s.on("POST", "page_service/*/create", q -> service(q, null));
        s.on("POST", "page_service/*/update", q -> service(q, q.mDb.mSvcs.get(q.id(1))));
        s.on("DELETE", "page_service/*/delete", q -> {
            Svc v = q.mDb.mSvcs.get(q.id(1));
            if (v == null) throw ReplacementServer.notFound();
            managed(q, v.mPage.mTl);
            q.mDb.mSvcs.remove(v.mId);
            q.mMsg = "The service has been deleted.";
            return o("message", q.mMsg);
        });
        s.on("PUT", "update/*", Social::updatePage);
        s.on("GET", "pageeditors/*", q -> {
            Pg p = q.mDb.ent(q.id(1), Pg.class);
            return o("page_members", a(editors(p), u -> o("id", u.mId, "profile", put(q.mDb.ui(u), "role_id", p.mRoles.get(u)))));
        });
        s.on("POST", "page-add-editor/*", q -> editor(q, true));
        s.on("PUT", "page-update-editor/*", q -> editor(q, true));
        s.on("DELETE", "page-remove-editor/*", q -> editor(q, false));
        s.on("GET", "countries", q -> {
            JSONArray j = new JSONArray();
            for (String c : COUNTRIES.split(";")) {
                String[] f = c.split(",");
                j.put(o("id", j.length() + 1, "iso_code", f[0], "name", f[1], "isd_code", "+" + f[2]));
            }
            return j;
        });
        s.on("POST", "timeline/search", Social::search);
    }

    static JSONArray categories() {
        JSONArray j = new JSONArray();
        for (String c : CATEGORIES) j.put(o("id", j.length() + 1, "name", c));
        return j;
    }

    private static JSONObject users(Req q, List<U> l, String key) throws Exception {
        l.removeIf(u -> Db.hidden(q.mMe, u));
        return ReplacementServer.page(q, l, key, u -> q.mDb.user(u, q.mMe));
    }

    /** Users matching the keyword by name, username or email, that the caller may see. */
    private static List<U> find(Req q, Iterable<U> from, Predicate<U> also) {
        String k = q.s("keyword");
        List<U> l = new ArrayList<>();
        for (U u : from) {
            if (also.test(u) && !Db.hidden(q.mMe, u) && (has(u.mName, k) || has(u.mUsername, k) || u.mEmail.equalsIgnoreCase(k))) l.add(u);
        }
        return l;
    }

    /** Friends of friends first (most mutual friends first), then everyone else not yet connected. */
    private static List<U> suggestions(Req q) {
        U v = q.mMe;
        List<U> l = new ArrayList<>();
        for (U u : q.mDb.mUsers) if (u != v && Db.friendship(v, u) == 0 && !Db.hidden(v, u)) l.add(u);
        l.sort(Comparator.comparingInt(u -> -mutual(u, v)));
        return l;
    }

    private static int mutual(U u, U v) {
        int n = 0;
        for (U f : u.mFriends) if (v.mFriends.contains(f)) n++;
        return n;
    }

    private static U other(Req q) throws Fail {
        U u = q.mDb.ent(q.id(1), U.class);
        if (u == q.mMe || Db.hidden(q.mMe, u)) throw fail("This user is not available.");
        return u;
    }

    private static Object befriend(Req q) throws Exception {
        U u = other(q);
        int f = Db.friendship(q.mMe, u);
        if (f == 3) throw fail("You are already friends with " + u.mName + ".");
        if (f == 1) throw fail("You have already sent " + u.mName + " a friend request.");
        if (f == 2) return answer(q, true);
        u.mRequests.add(q.mMe);
        q.mDb.notify(u, q.mMe, q.mMe.mName + " sent you a friend request.", "user", q.mMe.mTl);
        q.mMsg = "Friend request sent.";
        return null;
    }

    private static Object unfriend(Req q) throws Exception {
        U u = other(q);
        if (!q.mMe.mFriends.remove(u) && !u.mRequests.remove(q.mMe)) throw fail("You are not friends with " + u.mName + ".");
        u.mFriends.remove(q.mMe);
        q.mMsg = "You are no longer friends with " + u.mName + ".";
        return null;
    }

    private static Object answer(Req q, boolean accept) throws Exception {
        U u = other(q);
        if (!q.mMe.mRequests.remove(u)) throw fail("There is no friend request from " + u.mName + ".");
        if (accept) {
            q.mMe.mFriends.add(u);
            u.mFriends.add(q.mMe);
            q.mDb.notify(u, q.mMe, q.mMe.mName + " accepted your friend request.", "user", q.mMe.mTl);
        }
        q.mMsg = accept ? "You are now friends with " + u.mName + "." : "Friend request rejected.";
        return null;
    }

    private static Object block(Req q) throws Exception {
        U v = q.mMe, u = q.mDb.ent(q.id(1), U.class);
        if (u == v) throw fail("You can't block yourself.");
        boolean on = v.mBlocked.add(u) || !v.mBlocked.remove(u);
        if (on) {
            v.mFriends.remove(u);
            u.mFriends.remove(v);
            v.mRequests.remove(u);
            u.mRequests.remove(v);
            v.mFollowers.remove(u);
            u.mFollowers.remove(v);
        }
        q.mMsg = (on ? "You have blocked " : "You have unblocked ") + u.mName + ".";
        return o("block_status", on);
    }

    private static Object follow(Req q) throws Exception {
        Ent e = q.mDb.ent(q.id(1), Ent.class);
        if (e == q.mMe || Db.hidden(q.mMe, e)) throw fail("You can't follow this profile.");
        boolean on = e.mFollowers.add(q.mMe) || !e.mFollowers.remove(q.mMe);
        if (on && e instanceof U) q.mDb.notify((U) e, q.mMe, q.mMe.mName + " started following you.", "user", q.mMe.mTl);
        q.mMsg = (on ? "You are now following " : "You are no longer following ") + e.mName + ".";
        return o("follow_status", on);
    }

    /** A unique username made from a name. */
    private static String handle(Db db, String name) {
        String base = name.toLowerCase().replaceAll("[^a-z0-9]+", "");
        String h = base.isEmpty() ? "profile" : base;
        for (int i = 2; ; i++) {
            String t = h;
            if (db.mEnts.values().stream().noneMatch(e -> e.mUsername.equalsIgnoreCase(t))) return h;
            h = base + i;
        }
    }

    private static Object createGroup(Req q) throws Exception {
        if (q.s("name").isEmpty()) throw fail("name", "The name field is required.");
        Gr g = q.mDb.add(new Gr(), q.mDb.mGroups, "group");
        g.mName = q.s("name");
        g.mUsername = handle(q.mDb, g.mName);
        g.mAbout = q.s("about");
        if (List.of("open", "closed", "secret").contains(q.s("group_type"))) g.mType = q.s("group_type");
        g.mMembers.put(q.mMe, "admin");
        q.mMsg = "The group has been created.";
        return q.mDb.profile(g, q.mMe);
    }

    private static Object createPage(Req q) throws Exception {
        if (q.s("name").isEmpty()) throw fail("name", "The name field is required.");
        Pg p = q.mDb.add(new Pg(), q.mDb.mPages, "page");
        p.mName = q.s("name");
        p.mUsername = handle(q.mDb, p.mName);
        p.mAbout = q.s("about");
        if (List.of("page", "business", "other").contains(q.s("page_type"))) p.mType = q.s("page_type");
        if (q.l("category_id") > 0 && q.l("category_id") <= CATEGORIES.length) p.mCategory = q.l("category_id");
        p.mRoles.put(q.mMe, 1);
        q.mMsg = "The page has been created.";
        return q.mDb.profile(p, q.mMe);
    }

    private static List<Gr> groups(Req q, Predicate<Gr> also) {
        List<Gr> l = new ArrayList<>();
        for (Gr g : q.mDb.mGroups) if (also.test(g) && (has(g.mName, q.q("keyword")) || has(g.mUsername, q.q("keyword")))) l.add(g);
        return l;
    }

    private static List<Pg> pages(Req q, Predicate<Pg> also) {
        List<Pg> l = new ArrayList<>();
        for (Pg p : q.mDb.mPages) if (also.test(p) && (has(p.mName, q.q("keyword")) || has(p.mUsername, q.q("keyword")))) l.add(p);
        return l;
    }

    /** {key: {current_page, has_more_results, key: {data: [...]}}} as the group and page lists read it. */
    private static <T extends Ent> JSONObject nest(Req q, String key, List<T> l) throws Exception {
        JSONObject page = ReplacementServer.page(q, l, "data", e -> q.mDb.any(e, q.mMe));
        JSONObject j = o("current_page", page.get("current_page"), "has_more_results", page.get("has_more_results"), key, page);
        return o(key, j);
    }

    private static Object directory(Req q) throws Exception {
        List<Ent> l = new ArrayList<>(groups(q, g -> !g.mType.equals("secret") || g.mMembers.containsKey(q.mMe)));
        l.addAll(q.mDb.mPages);
        JSONObject page = ReplacementServer.page(q, l, "posts", e -> put(q.mDb.any(e, q.mMe), "type", e.mKind));
        return o("groups_pages", page);
    }

    private static Object join(Req q) throws Exception {
        Gr g = q.mDb.ent(q.id(1), Gr.class);
        U v = q.mMe;
        boolean on;
        if (g.mMembers.containsKey(v)) {
            if ("admin".equals(g.mMembers.get(v)) && g.mMembers.values().stream().filter("admin"::equals).count() == 1 && g.mMembers.size() > 1) {
                throw fail("You are the only admin of " + g.mName + ".");
            }
            g.mMembers.remove(v);
            on = false;
            q.mMsg = "You have left " + g.mName + ".";
        } else if (g.mRequested.remove(v)) {
            on = false;
            q.mMsg = "Your request to join " + g.mName + " has been withdrawn.";
        } else if (g.mInvited.remove(v) || g.mType.equals("open")) {
            g.mMembers.put(v, "member");
            on = true;
            q.mMsg = "You have joined " + g.mName + ".";
        } else if (g.mType.equals("closed")) {
            g.mRequested.add(v);
            on = true;
            g.mMembers.forEach((u, r) -> {
                if (r.equals("admin")) q.mDb.notify(u, v, v.mName + " asked to join " + g.mName + ".", "group", g.mTl);
            });
            q.mMsg = "Your request to join " + g.mName + " has been sent.";
        } else {
            throw fail("This group is by invitation only.");
        }
        return o("join_status", on);
    }

    private static Object acceptInvite(Req q) throws Exception {
        Gr g = q.mDb.ent(q.id(1), Gr.class);
        if (!g.mInvited.remove(q.mMe)) throw fail("You have no invitation to " + g.mName + ".");
        g.mRequested.remove(q.mMe);
        g.mMembers.put(q.mMe, "member");
        q.mMsg = "You have joined " + g.mName + ".";
        return null;
    }

    private static Object invite(Req q, boolean on) throws Exception {
        Gr g = q.mDb.ent(q.l("group_id"), Gr.class);
        U u = q.mDb.ent(q.l("user_id"), U.class);
        if (!g.mMembers.containsKey(q.mMe)) throw new Fail(403, "Only members can invite to " + g.mName + ".", null);
        if (on) {
            if (g.mMembers.containsKey(u)) throw fail(u.mName + " is already a member.");
            if (g.mInvited.add(u)) q.mDb.notify(u, q.mMe, q.mMe.mName + " invited you to join " + g.mName + ".", "group", g.mTl);
        } else {
            g.mInvited.remove(u);
        }
        q.mMsg = on ? u.mName + " has been invited." : "The invitation has been withdrawn.";
        return null;
    }

    private static Pg managed(Req q, long id) throws Fail {
        Pg p = q.mDb.ent(id, Pg.class);
        if (!Db.manages(p, q.mMe)) throw new Fail(403, "Only the page's admins and editors can do this.", null);
        return p;
    }

    private static List<U> editors(Pg p) {
        List<U> l = new ArrayList<>();
        p.mRoles.forEach((u, r) -> {
            if (r < 3) l.add(u);
        });
        return l;
    }

    /** The app adds and removes a member with the same call: it toggles plain membership. */
    private static Object addMember(Req q) throws Exception {
        Pg p = managed(q, q.l("page_id"));
        U u = q.mDb.ent(q.l("user_id"), U.class);
        Integer r = p.mRoles.get(u);
        if (r != null && r < 3) throw fail(u.mName + " is an admin or editor of " + p.mName + ".");
        if (r != null) {
            p.mRoles.remove(u);
            q.mMsg = u.mName + " is no longer a member of " + p.mName + ".";
            return null;
        }
        p.mRoles.put(u, 3);
        q.mDb.notify(u, p, q.mMe.mName + " added you to " + p.mName + ".", "page", p.mTl);
        q.mMsg = u.mName + " is now a member of " + p.mName + ".";
        return null;
    }

    private static Object service(Req q, Svc v) throws Exception {
        if (v == null && q.mSeg[2].equals("update")) throw ReplacementServer.notFound();
        Pg p = managed(q, v == null ? q.id(1) : v.mPage.mTl);
        if (v == null) {
            if (q.s("service_name").isEmpty()) throw fail("service_name", "The service name field is required.");
            v = new Svc();
            v.mId = q.mDb.next();
            v.mPage = p;
            q.mDb.mSvcs.put(v.mId, v);
        }
        if (q.mBody.has("service_name")) v.mName = q.s("service_name");
        if (q.mBody.has("price")) v.mPrice = q.s("price");
        if (q.mBody.has("description")) v.mDesc = q.s("description");
        if (q.mBody.has("duration")) v.mDuration = Math.max(0, q.l("duration"));
        if (q.mBody.has("service_status")) v.mStatus = q.s("service_status").equalsIgnoreCase("true") || q.s("service_status").equals("1");
        byte[] img = q.file("service_photo");
        if (img != null) v.mImage = q.save(img, "jpg");
        v.mUpdated = System.currentTimeMillis();
        q.mMsg = q.mSeg[2].equals("create") ? "The service has been added." : "The service has been updated.";
        return Db.service(v).put("message", q.mMsg);
    }

    private static Object updatePage(Req q) throws Exception {
        Pg p = managed(q, q.id(1));
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"about", "phone", "address", "email", "website", "country_code", "city", "zip",
                "privacy_policy_url", "visibility", "visitor_post", "allow_photo_videos", "review_post", "category_id"}) {
            if (q.mBody.has(k)) f.put(k, q.s(k));
        }
        if (f.containsKey("email") && !f.get("email").isEmpty() && !f.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("email", "The email must be a valid email address.");
        }
        f.forEach((k, v) -> {
            switch (k) {
                case "about": p.mAbout = v; break;
                case "phone": p.mPhone = v; break;
                case "address": p.mAddress = v; break;
                case "email": p.mEmail = v; break;
                case "website": p.mWebsite = v; break;
                case "country_code": p.mCountryCode = v; break;
                case "city": p.mCityName = v; break;
                case "zip": p.mZip = v; break;
                case "privacy_policy_url": p.mPolicy = v; break;
                case "visibility": p.mVisibility = v.equals("unpublished") ? v : "publish"; break;
                case "visitor_post": p.mVisitorPost = v.equals("disable") ? v : "allow"; break;
                case "allow_photo_videos": p.mPhotos = v.equals("no") ? v : "yes"; break;
                case "review_post": p.mReviews = v.equals("yes") ? v : "no"; break;
                default: p.mCategory = v.matches("\\d+") ? Long.parseLong(v) : p.mCategory;
            }
        });
        q.mMsg = "The page has been updated.";
        return o("message", q.mMsg);
    }

    private static Object editor(Req q, boolean set) throws Exception {
        Pg p = managed(q, q.id(1));
        U u = q.mDb.ent(q.l("user_id"), U.class);
        int role = (int) q.l("role_id");
        if (set && role != 1 && role != 2) throw fail("role_id", "Please choose a role.");
        if (p.mRoles.getOrDefault(u, 3) == 1 && (!set || role != 1) && editors(p).stream().filter(x -> p.mRoles.get(x) == 1).count() == 1) {
            throw fail("A page needs at least one admin.");
        }
        if (set) p.mRoles.put(u, role);
        else p.mRoles.put(u, 3);
        q.mMsg = set ? u.mName + " is now " + (role == 1 ? "an admin" : "an editor") + " of " + p.mName + "." : u.mName + " is no longer an editor.";
        return o("message", q.mMsg);
    }

    private static Object search(Req q) throws Exception {
        String k = q.s("keyword");
        q.mQuery.put("keyword", k);
        Map<String, List<Post>> tags = new LinkedHashMap<>();
        for (Post p : q.mDb.mPosts.values()) {
            if (!Posts.visible(p, q.mMe) || p.mOrig != null) continue;
            Matcher m = Posts.TAG.matcher(p.mDesc);
            while (m.find()) {
                List<Post> l = tags.computeIfAbsent(m.group(1).toLowerCase(), t -> new ArrayList<>());
                if (!l.contains(p)) l.add(p);
            }
        }
        JSONArray hashtags = new JSONArray();
        int id = 0;
        for (Map.Entry<String, List<Post>> e : tags.entrySet()) {
            id++;
            if (!has(e.getKey(), k.replace("#", ""))) continue;
            long last = e.getValue().stream().mapToLong(p -> p.mTime).max().orElse(0);
            hashtags.put(o("id", id, "tag", e.getKey(), "last_trend_time", ReplacementServer.time(last), "count", e.getValue().size()));
        }
        return o("users", a(find(q, q.mDb.mUsers, u -> u != q.mMe), u -> q.mDb.user(u, q.mMe)),
                "pages", a(pages(q, p -> true), p -> q.mDb.page(p, q.mMe)),
                "groups", a(groups(q, g -> !g.mType.equals("secret") || g.mMembers.containsKey(q.mMe)), g -> q.mDb.group(g, q.mMe)),
                "hashtags", hashtags);
    }
}

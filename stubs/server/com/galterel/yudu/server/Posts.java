// Posts, feeds, likes, shares, reports and comments of the replacement backend.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.a;
import static com.galterel.yudu.server.ReplacementServer.fail;
import static com.galterel.yudu.server.ReplacementServer.o;
import static com.galterel.yudu.server.ReplacementServer.put;
import static com.galterel.yudu.server.ReplacementServer.when;

import com.galterel.yudu.server.Db.Ad;
import com.galterel.yudu.server.Db.Cm;
import com.galterel.yudu.server.Db.Ent;
import com.galterel.yudu.server.Db.Gr;
import com.galterel.yudu.server.Db.Media;
import com.galterel.yudu.server.Db.Pg;
import com.galterel.yudu.server.Db.Post;
import com.galterel.yudu.server.Db.U;
import com.galterel.yudu.server.ReplacementServer.Fail;
import com.galterel.yudu.server.ReplacementServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Posts {
    private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.-]+)");
    static final Pattern TAG = Pattern.compile("#(\\w+)");

    static void routes(ReplacementServer s) {
        s.on("GET", "feed", Posts::newsFeed);
        s.on("POST", "ads", Posts::ad);
        s.on("GET", "feed/*", q -> {
            Ent e = q.mDb.ent(q.id(1), Ent.class);
            return feed(q, p -> p.mOn == e);
        });
        s.on("GET", "hashtag/*", q -> {
            Pattern tag = Pattern.compile("(?i)#" + Pattern.quote(q.mSeg[1].replace("#", "")) + "\\b");
            return feed(q, p -> p.mOrig == null && tag.matcher(p.mDesc).find());
        });
        s.on("GET", "post/*", q -> post(q.mDb, item(q, 1), q.mMe));
        s.on("POST", "post", Posts::create);
        s.on("PUT", "post/*", Posts::edit);
        s.on("DELETE", "post/*", Posts::delete);
        s.on("POST", "like/*", Posts::like);
        s.on("GET", "post/likes/*", q -> ReplacementServer.page(q, new ArrayList<>(content(item(q, 2)).mLikes), "users",
                u -> q.mDb.user(u, q.mMe)));
        s.on("GET", "post/shares/*", q -> {
            Set<U> users = new LinkedHashSet<>();
            for (Post p : q.mDb.mPosts.values()) if (p.mOrig == content(item(q, 2))) users.add(p.mAuthor);
            return ReplacementServer.page(q, new ArrayList<>(users), "users", u -> q.mDb.user(u, q.mMe));
        });
        s.on("POST", "post/share/*", Posts::share);
        s.on("POST", "post/unshare/*", Posts::unshare);
        s.on("POST", "report-post/*", q -> {
            content(item(q, 1)).mReporters.add(q.mMe);
            q.mMsg = "Thank you. The post has been reported.";
            return null;
        });
        s.on("POST", "notify-post/*", q -> {
            Set<U> subs = content(item(q, 1)).mSubs;
            boolean on = subs.add(q.mMe) || !subs.remove(q.mMe);
            q.mMsg = on ? "Post notifications turned on." : "Post notifications turned off.";
            return o("notification_status", on);
        });
        s.on("POST", "comment", q -> comment(q, null));
        s.on("POST", "comment/*", q -> comment(q, q.mDb.mComments.get(q.id(1))));
        s.on("PUT", "comment/*", Posts::editComment);
        s.on("DELETE", "comment/*", Posts::deleteComment);
        s.on("POST", "comment-like/*", Posts::likeComment);
    }

    /** The post whose content an item shows: the original for a share. */
    static Post content(Post p) {
        return p.mOrig != null ? p.mOrig : p;
    }

    private static Post item(Req q, int seg) throws Fail {
        Post p = q.mDb.mPosts.get(q.id(seg));
        if (p == null || !visible(p, q.mMe)) throw fail("This post is no longer available.");
        return p;
    }

    /** Whether v may see the item: not blocked, not in a group closed to v, not reported by v. */
    static boolean visible(Post p, U v) {
        Post c = content(p);
        if (c.mReporters.contains(v)) return false;
        for (Post x : new Post[]{p, c}) {
            if (Db.hidden(v, x.mAuthor)) return false;
            if (x.mOn instanceof Gr && !((Gr) x.mOn).mType.equals("open") && !((Gr) x.mOn).mMembers.containsKey(v)) return false;
        }
        return true;
    }

    private static Object newsFeed(Req q) throws Exception {
        U v = q.mMe;
        String f = q.q("feed_filter");
        Predicate<Post> follows = p -> p.mAuthor == v || p.mOn == v || v.mFriends.contains(p.mAuthor) || p.mAuthor.mFollowers.contains(v)
                || p.mOn.mFollowers.contains(v) || p.mOn instanceof Pg && ((Pg) p.mOn).mLikes.contains(v)
                || p.mAsPage != null && (p.mAsPage.mLikes.contains(v) || p.mAsPage.mFollowers.contains(v));
        Predicate<Post> groups = p -> p.mOn instanceof Gr && ((Gr) p.mOn).mMembers.containsKey(v);
        JSONObject j = feed(q, f.equals("discover") ? p -> true : f.equals("following") ? follows : f.equals("groups") ? groups : follows.or(groups));
        List<Ad> ads = q.mDb.mAds;
        if (ads.isEmpty()) return j;
        // Each page carries one ad, in turn, after its fifth item or at its end.
        Ad ad = ads.get((q.page() - 1) % ads.size());
        JSONArray posts = j.getJSONArray("posts"), out = new JSONArray();
        for (int i = 0; i <= posts.length(); i++) {
            if (i == Math.min(5, posts.length())) out.put(o("id", ad.mId, "type", "ad", "url", ad.mUrl, "image", ad.mImage, "width", ad.mW, "height", ad.mH));
            if (i < posts.length()) out.put(posts.get(i));
        }
        return j.put("posts", out);
    }

    /** An advertiser books a banner for the news feed. */
    private static Object ad(Req q) throws Exception {
        if (!q.s("url").matches("https?://.+")) throw fail("url", "The url must be a valid URL.");
        Ad ad = new Ad();
        ad.mId = q.mDb.next();
        ad.mUrl = q.s("url");
        ad.mImage = q.s("image");
        ad.mW = (int) Math.max(0, q.l("width"));
        ad.mH = (int) Math.max(0, q.l("height"));
        q.mDb.mAds.add(ad);
        q.mMsg = "The ad has been booked.";
        return o("id", ad.mId);
    }

    /** Visible items that match, newest first; continues after last_post_id when it is given. */
    static JSONObject feed(Req q, Predicate<Post> match) throws Exception {
        List<Post> all = new ArrayList<>();
        for (Post p : q.mDb.mPosts.values()) if (visible(p, q.mMe) && match.test(p)) all.add(0, p);
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (String.valueOf(all.get(i).mId).equals(q.q("last_post_id"))) from = i + 1;
        if (from == 0) from = Math.min((q.page() - 1) * 10, all.size());
        List<Post> page = all.subList(from, Math.min(from + 10, all.size()));
        return o("current_page", q.page(), "has_more_results", from + 10 < all.size(), "posts", a(page, p -> post(q.mDb, p, q.mMe)));
    }

    static JSONArray mentions(Db db, String text) {
        JSONArray j = new JSONArray();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            for (U u : db.mUsers) if (u.mUsername.equalsIgnoreCase(m.group(1))) j.put(db.ui(u));
        }
        return j;
    }

    static JSONObject post(Db db, Post item, U v) {
        Post p = content(item);
        boolean shared = p != item;
        int comments = 0, shares = 0;
        boolean iShared = false;
        for (Cm c : p.mComments) comments += 1 + c.mReplies.size();
        for (Post x : db.mPosts.values()) {
            if (x.mOrig == p) {
                shares++;
                iShared |= x.mAuthor == v;
            }
        }
        JSONObject j = o("id", item.mId, "shared_post_id", shared ? item.mId : 0, "type", "post", "description", p.mDesc,
                "new_post_description", shared ? item.mDesc : "", "notification_subscription_status", p.mSubs.contains(v),
                "is_shared_post", shared, "is_editable", item.mAuthor == v, "can_delete", item.mAuthor == v || Db.manages(item.mOn, v),
                "can_report", item.mAuthor != v, "post_share_url", "https://sharehub.example/" + p.mAuthor.mUsername + "/posts/" + p.mId,
                "likes_count", p.mLikes.size(), "comments_count", comments, "shares_count", shares,
                "user_like_status", p.mLikes.contains(v), "user_share_status", iShared,
                "post_images", a(p.mImages, m -> o("url", m.mUrl, "width", m.mW, "height", m.mH)),
                "post_videos", a(p.mVideos, m -> o("video_url", m.mUrl, "thumbnail", "", "width", 0, "height", 0)),
                "post_user", db.ui(p.mAuthor), "shared_user", shared ? db.ui(item.mAuthor) : null,
                "users_tagged", a(p.mTagged, db::ui), "users_mentioned", mentions(db, p.mDesc),
                "new_post_users_mentioned", mentions(db, shared ? item.mDesc : ""), "post_time", when(item.mTime),
                "comments", a(p.mComments, c -> comment(db, c, v)));
        Pg page = p.mAsPage != null ? p.mAsPage : p.mOn instanceof Pg ? (Pg) p.mOn : null;
        if (page != null) put(j, "page_details", db.ui(page));
        if (p.mOn instanceof Gr) put(j, "group_details", db.ui(p.mOn));
        return j;
    }

    static JSONObject comment(Db db, Cm c, U v) {
        boolean reply = c.mParent != null;
        JSONObject j = o("id", c.mId, "description", c.mDesc, "like_status", c.mLikes.contains(v), "like_count", c.mLikes.size(),
                "is_editable", c.mUser == v, reply ? "reply_time" : "comment_time", when(c.mTime), "commenter", db.ui(c.mUser),
                reply ? "comment_replies_images" : "comment_images", a(c.mImages, u -> o("url", u)));
        if (reply) put(j, "reply_users_mentioned", mentions(db, c.mDesc));
        else put(j, "replies", a(c.mReplies, r -> comment(db, r, v)));
        return j;
    }

    private static Media media(Req q, byte[] b, String ext) {
        Media m = new Media();
        m.mUrl = q.save(b, ext);
        try {
            BufferedImage img = ext.equals("jpg") ? ImageIO.read(new ByteArrayInputStream(b)) : null;
            if (img != null) {
                m.mW = img.getWidth();
                m.mH = img.getHeight();
            }
        } catch (Exception ignored) {
        }
        return m;
    }

    /** Whether v may put posts on e's timeline. */
    static boolean canPost(Ent e, U v) {
        return e == v || e instanceof U && v.mFriends.contains(e) || e instanceof Gr && ((Gr) e).mMembers.containsKey(v)
                || e instanceof Pg && (Db.manages(e, v) || ((Pg) e).mVisitorPost.equals("allow"));
    }

    private static Object create(Req q) throws Exception {
        Db db = q.mDb;
        Post p = new Post();
        p.mAuthor = q.mMe;
        p.mDesc = q.s("description");
        p.mOn = q.l("timeline_id") > 0 ? db.ent(q.l("timeline_id"), Ent.class) : q.mMe;
        if (!canPost(p.mOn, q.mMe)) throw new Fail(403, "You can't post on this timeline.", null);
        if (q.l("as_page") > 0) {
            p.mAsPage = db.ent(q.l("as_page"), Pg.class);
            if (!Db.manages(p.mAsPage, q.mMe)) throw new Fail(403, "You can't post as this page.", null);
        }
        for (byte[] b : q.mFiles.getOrDefault("post_images_upload[]", List.of())) p.mImages.add(media(q, b, "jpg"));
        for (byte[] b : q.mFiles.getOrDefault("post_video_upload", List.of())) p.mVideos.add(media(q, b, "mp4"));
        if (p.mDesc.isEmpty() && p.mImages.isEmpty() && p.mVideos.isEmpty()) {
            throw fail("description", "Please write something or add a photo or video.");
        }
        for (String id : q.s("user_tags").split(",")) {
            if (id.matches("\\d+") && db.mEnts.get(Long.parseLong(id)) instanceof U) p.mTagged.add((U) db.mEnts.get(Long.parseLong(id)));
        }
        p.mId = db.next();
        db.mPosts.put(p.mId, p);
        Ent actor = p.mAsPage != null ? p.mAsPage : q.mMe;
        for (U u : p.mTagged) db.notify(u, actor, q.mMe.mName + " tagged you in a post.", "post", p.mId);
        Matcher m = MENTION.matcher(p.mDesc);
        while (m.find()) {
            for (U u : db.mUsers) {
                if (u.mUsername.equalsIgnoreCase(m.group(1)) && !p.mTagged.contains(u)) {
                    db.notify(u, actor, q.mMe.mName + " mentioned you in a post.", "post", p.mId);
                }
            }
        }
        if (p.mOn instanceof U) db.notify((U) p.mOn, q.mMe, q.mMe.mName + " posted on your timeline.", "post", p.mId);
        q.mMsg = "Your post has been published.";
        return post(db, p, q.mMe);
    }

    private static Object edit(Req q) throws Exception {
        Post p = item(q, 1);
        if (p.mAuthor != q.mMe) throw new Fail(403, "You can only edit your own posts.", null);
        if (p.mOrig == null && p.mImages.isEmpty() && p.mVideos.isEmpty() && q.s("description").isEmpty()) {
            throw fail("description", "Please write something.");
        }
        p.mDesc = q.s("description");
        q.mMsg = "Your post has been updated.";
        return post(q.mDb, p, q.mMe);
    }

    private static void remove(Db db, Post p) {
        db.mPosts.values().removeIf(x -> x == p || x.mOrig == p);
        for (Cm c : p.mComments) {
            db.mComments.remove(c.mId);
            for (Cm r : c.mReplies) db.mComments.remove(r.mId);
        }
        db.mNotifs.removeIf(n -> n.mType.equals("post") && n.mPid == p.mId);
    }

    private static Object delete(Req q) throws Exception {
        Post p = item(q, 1);
        if (p.mAuthor != q.mMe && !Db.manages(p.mOn, q.mMe)) throw new Fail(403, "You can't delete this post.", null);
        remove(q.mDb, p);
        q.mMsg = "The post has been deleted.";
        return null;
    }

    private static Object like(Req q) throws Exception {
        Post p = content(item(q, 1));
        boolean liked = p.mLikes.add(q.mMe) || !p.mLikes.remove(q.mMe);
        if (liked) q.mDb.notify(p.mAuthor, q.mMe, q.mMe.mName + " liked your post.", "post", p.mId);
        return o("liked", liked, "likecount", p.mLikes.size());
    }

    private static Object share(Req q) throws Exception {
        Db db = q.mDb;
        Post orig = content(item(q, 2));
        Post s = new Post();
        s.mOrig = orig;
        s.mAuthor = q.mMe;
        s.mDesc = q.s("description");
        String opt = q.s("share_option");
        s.mOn = opt.equals("friend") ? db.ent(q.l("id"), U.class) : opt.equals("group") ? db.ent(q.l("id"), Gr.class)
                : opt.equals("page") ? db.ent(q.l("id"), Pg.class) : q.mMe;
        if (!canPost(s.mOn, q.mMe)) throw new Fail(403, "You can't share to this timeline.", null);
        s.mId = db.next();
        db.mPosts.put(s.mId, s);
        db.notify(orig.mAuthor, q.mMe, q.mMe.mName + " shared your post.", "post", orig.mId);
        if (s.mOn instanceof U) db.notify((U) s.mOn, q.mMe, q.mMe.mName + " shared a post on your timeline.", "post", s.mId);
        q.mMsg = "The post has been shared.";
        return post(db, s, q.mMe);
    }

    private static Object unshare(Req q) throws Exception {
        Post s = item(q, 2);
        if (s.mOrig == null || s.mAuthor != q.mMe) throw fail("You haven't shared this post.");
        remove(q.mDb, s);
        q.mMsg = "The post is no longer shared.";
        return null;
    }

    /** A comment (parent null) or a reply to a comment or to one of its replies. */
    private static Object comment(Req q, Cm to) throws Exception {
        Db db = q.mDb;
        if (q.mSeg.length > 1 && to == null) throw fail("This comment is no longer available.");
        Cm c = new Cm();
        c.mUser = q.mMe;
        c.mDesc = q.s("description");
        c.mPost = to != null ? to.mPost : db.mPosts.get(q.l("post_id"));
        if (c.mPost == null || !visible(c.mPost, q.mMe)) throw fail("This post is no longer available.");
        c.mPost = content(c.mPost);
        byte[] img = q.file("comment_images_upload");
        String url = img == null ? "" : q.save(img, "jpg");
        if (img != null) c.mImages.add(url);
        if (c.mDesc.isEmpty() && img == null) throw fail("description", "Please write a comment or add a photo.");
        c.mId = db.next();
        db.mComments.put(c.mId, c);
        if (to == null) {
            c.mPost.mComments.add(c);
            db.notify(c.mPost.mAuthor, q.mMe, q.mMe.mName + " commented on your post.", "post", c.mPost.mId);
        } else {
            Cm top = q.l("parent_comment_id") > 0 && db.mComments.containsKey(q.l("parent_comment_id"))
                    ? db.mComments.get(q.l("parent_comment_id")) : to.mParent != null ? to.mParent : to;
            c.mParent = top;
            top.mReplies.add(c);
            db.notify(to.mUser, q.mMe, q.mMe.mName + " replied to your comment.", "post", c.mPost.mId);
        }
        for (U u : c.mPost.mSubs) {
            if (u != c.mPost.mAuthor) db.notify(u, q.mMe, q.mMe.mName + " commented on a post you follow.", "post", c.mPost.mId);
        }
        q.mMsg = "Your comment has been posted.";
        JSONObject j = comment(db, c, q.mMe);
        put(j, "image_url", url);
        return j;
    }

    private static Cm own(Req q, boolean editing) throws Fail {
        Cm c = q.mDb.mComments.get(q.id(1));
        if (c == null) throw fail("This comment is no longer available.");
        if (c.mUser != q.mMe && (editing || c.mPost.mAuthor != q.mMe && !Db.manages(c.mPost.mOn, q.mMe))) {
            throw new Fail(403, editing ? "You can only edit your own comments." : "You can't delete this comment.", null);
        }
        return c;
    }

    private static Object editComment(Req q) throws Exception {
        Cm c = own(q, true);
        if (q.s("description").isEmpty() && c.mImages.isEmpty()) throw fail("description", "Please write a comment.");
        c.mDesc = q.s("description");
        q.mMsg = "Your comment has been updated.";
        return comment(q.mDb, c, q.mMe);
    }

    private static Object deleteComment(Req q) throws Exception {
        Cm c = own(q, false);
        if (c.mParent != null) c.mParent.mReplies.remove(c);
        else c.mPost.mComments.remove(c);
        q.mDb.mComments.remove(c.mId);
        for (Cm r : c.mReplies) q.mDb.mComments.remove(r.mId);
        q.mMsg = "The comment has been deleted.";
        return null;
    }

    private static Object likeComment(Req q) throws Exception {
        Cm c = q.mDb.mComments.get(q.id(1));
        if (c == null) throw fail("This comment is no longer available.");
        boolean liked = c.mLikes.add(q.mMe) || !c.mLikes.remove(q.mMe);
        if (liked) q.mDb.notify(c.mUser, q.mMe, q.mMe.mName + " liked your comment.", "post", c.mPost.mId);
        return o("like_status", liked, "like_count", c.mLikes.size());
    }
}

// Notifications, notification settings, chat and saved locations of the replacement backend.
package com.galterel.yudu.server;

import static com.galterel.yudu.server.ReplacementServer.a;
import static com.galterel.yudu.server.ReplacementServer.fail;
import static com.galterel.yudu.server.ReplacementServer.o;

import com.galterel.yudu.server.Db.Chat;
import com.galterel.yudu.server.Db.Loc;
import com.galterel.yudu.server.Db.Msg;
import com.galterel.yudu.server.Db.Notif;
import com.galterel.yudu.server.Db.U;
import com.galterel.yudu.server.ReplacementServer.Fail;
import com.galterel.yudu.server.ReplacementServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Inbox {
    /** Notification setting groups: title, then the key used in the e-mail and push setting names. */
    private static final String[][] SETTINGS = {{"Friend requests", "friend_request"}, {"Comments and replies", "comment"},
            {"Likes", "like"}, {"Shares", "share"}, {"Tags and mentions", "mention"}, {"Groups and pages", "group"},
            {"Messages", "message"}};

    static void routes(ReplacementServer s) {
        s.on("GET", "notifications", q -> {
            List<Notif> l = new ArrayList<>();
            for (Notif n : q.mDb.mNotifs) if (n.mTo == q.mMe) l.add(0, n);
            return ReplacementServer.page(q, l, "notifications", q.mDb::notif);
        });
        s.on("GET", "notifications/count", q -> o("unread", unreadNotifs(q.mDb, q.mMe)));
        s.on("POST", "notifications", q -> {
            for (Notif n : q.mDb.mNotifs) if (n.mTo == q.mMe) n.mRead = true;
            q.mMsg = "All notifications marked as read.";
            return null;
        });
        s.on("DELETE", "notifications/*", q -> {
            long id = q.id(1);
            if (!q.mDb.mNotifs.removeIf(n -> n.mTo == q.mMe && n.mId == id)) throw ReplacementServer.notFound();
            q.mMsg = "The notification has been deleted.";
            return null;
        });
        s.on("GET", "notification-settings", Inbox::settings);
        s.on("PUT", "notification-settings", q -> {
            String name = q.s("name");
            if (!name.equals("all_notifications") && !name.matches("(email|push)_[a-z_]+")
                    || !settings(q).toString().contains("\"" + name + "\"")) throw fail("name", "Unknown notification setting.");
            q.mMe.mSettings.put(name, q.s("status").equals("true") || q.s("status").equals("1"));
            q.mMsg = "Notification settings updated.";
            return null;
        });
        s.on("GET", "chat/threads", q -> {
            List<U> l = new ArrayList<>();
            for (Chat c : q.mDb.mChats.values()) if (c.mA == q.mMe || c.mB == q.mMe) l.add(0, c.mA == q.mMe ? c.mB : c.mA);
            l.removeIf(u -> Db.hidden(q.mMe, u));
            return ReplacementServer.page(q, l, "users", u -> q.mDb.user(u, q.mMe));
        });
        s.on("GET", "chat/history/*", Inbox::history);
        s.on("GET", "chat/unread-count", q -> {
            JSONArray j = new JSONArray();
            for (Chat c : q.mDb.mChats.values()) {
                U o = c.mA == q.mMe ? c.mB : c.mB == q.mMe ? c.mA : null;
                if (o != null && unread(q.mDb, o, q.mMe) > 0) j.put(o("user_id", o.mId, "count", unread(q.mDb, o, q.mMe)));
            }
            return o("unread_chats", j);
        });
        s.on("POST", "chat/message/*", Inbox::send);
        s.on("POST", "chat/subscribe/*", q -> {
            thread(q).mSubs.add(q.s("device_number"));
            return null;
        });
        s.on("DELETE", "chat/subscribe/*", q -> {
            thread(q).mSubs.remove(q.s("device_number"));
            return null;
        });
        s.on("GET", "locations", q -> {
            List<Loc> l = new ArrayList<>();
            for (Loc x : q.mDb.mLocs.values()) if (x.mOwner == q.mMe) l.add(x);
            return o("locations", a(l, Inbox::location));
        });
        s.on("POST", "location", q -> location(q, null));
        s.on("POST", "location/*", q -> location(q, own(q)));
        s.on("DELETE", "location/*", q -> {
            q.mDb.mLocs.remove(own(q).mId);
            q.mMsg = "Location deleted.";
            return null;
        });
    }

    static int unreadNotifs(Db db, U u) {
        int n = 0;
        for (Notif x : db.mNotifs) if (x.mTo == u && !x.mRead) n++;
        return n;
    }

    /** Sends the real-time event for a new notification. */
    static void announce(Db db, Notif n) {
        db.push(n.mTo.mUsername + "-notification-created", "notification-created", o("unread", unreadNotifs(db, n.mTo)));
    }

    private static Object settings(Req q) throws Exception {
        JSONArray l = new JSONArray();
        for (String[] s : SETTINGS) {
            l.put(o("title", s[0], "email", o("name", "email_" + s[1], "status", q.mMe.mSettings.getOrDefault("email_" + s[1], true)),
                    "push", o("name", "push_" + s[1], "status", q.mMe.mSettings.getOrDefault("push_" + s[1], true))));
        }
        return o("notification_statuses", l, "global_notifications", new JSONArray().put(o("name", "all_notifications",
                "status", q.mMe.mSettings.getOrDefault("all_notifications", true))));
    }

    /** Messages from u to v that v has not read yet. */
    static int unread(Db db, U u, U v) {
        Chat c = chat(db, u, v, false);
        int n = 0;
        if (c != null) for (Msg m : c.mMsgs) if (m.mFrom == u && m.mId > c.mReadUpTo.getOrDefault(v, 0L)) n++;
        return n;
    }

    private static Chat chat(Db db, U u, U v, boolean create) {
        for (Chat c : db.mChats.values()) if (c.mA == u && c.mB == v || c.mA == v && c.mB == u) return c;
        if (!create) return null;
        Chat c = new Chat();
        c.mId = db.next();
        c.mA = u;
        c.mB = v;
        db.mChats.put(c.mId, c);
        return c;
    }

    private static Chat thread(Req q) throws Fail {
        Chat c = q.mDb.mChats.get(q.id(2));
        if (c == null || c.mA != q.mMe && c.mB != q.mMe) throw fail("This conversation is not available.");
        return c;
    }

    static JSONObject message(Msg m, Chat c, U v) {
        String t = ReplacementServer.time(m.mTime);
        return o("id", m.mId, "thread_id", c.mId, "user_id", m.mFrom.mId, "body", m.mBody, "created_at", t, "updated_at", t,
                "is_sent_message", m.mFrom == v);
    }

    private static Object history(Req q) throws Exception {
        U u = q.mDb.ent(q.id(2), U.class);
        if (u == q.mMe || Db.hidden(q.mMe, u)) throw fail("You can't chat with this user.");
        Chat c = chat(q.mDb, q.mMe, u, true);
        if (!c.mMsgs.isEmpty()) c.mReadUpTo.put(q.mMe, c.mMsgs.get(c.mMsgs.size() - 1).mId);
        return o("thread_id", c.mId, "user", q.mDb.user(u, q.mMe), "messages", a(c.mMsgs, m -> message(m, c, q.mMe)));
    }

    private static Object send(Req q) throws Exception {
        Chat c = thread(q);
        U to = c.mA == q.mMe ? c.mB : c.mA;
        if (Db.hidden(q.mMe, to)) throw fail("You can't chat with this user.");
        if (q.s("message").isEmpty()) throw fail("message", "Please write a message.");
        Msg m = new Msg();
        m.mId = q.mDb.next();
        m.mFrom = q.mMe;
        m.mBody = q.s("message");
        c.mMsgs.add(m);
        c.mReadUpTo.put(q.mMe, m.mId);
        JSONObject payload = o("message", message(m, c, to));
        payload.getJSONObject("message").remove("is_sent_message");
        q.mDb.push("thread_" + c.mId + "-message-created", "message-created", payload);
        q.mDb.push(to.mUsername + "-message-created", "message-created", payload);
        return o("message", message(m, c, q.mMe));
    }

    static JSONObject location(Loc l) {
        return o("id", l.mId, "category_id", l.mCategory, "location_name", l.mName, "location_note", l.mNote,
                "latitude", l.mLat, "longitude", l.mLon, "image", l.mImage);
    }

    private static Loc own(Req q) throws Fail {
        Loc l = q.mDb.mLocs.get(q.id(1));
        if (l == null || l.mOwner != q.mMe) throw fail("This location is not available.");
        return l;
    }

    /** Adds a location (l null) or edits one; fields not sent keep their values. */
    private static Object location(Req q, Loc l) throws Exception {
        boolean add = l == null;
        if (add) {
            if (q.s("location_name").isEmpty()) throw fail("location_name", "The location name field is required.");
            if (q.s("latitude").isEmpty() || q.s("longitude").isEmpty()) throw fail("latitude", "The location needs coordinates.");
            l = new Loc();
            l.mOwner = q.mMe;
            l.mCategory = 1;
        }
        try {
            if (!q.s("latitude").isEmpty()) l.mLat = Double.parseDouble(q.s("latitude"));
            if (!q.s("longitude").isEmpty()) l.mLon = Double.parseDouble(q.s("longitude"));
        } catch (NumberFormatException e) {
            throw fail("latitude", "The coordinates are invalid.");
        }
        if (Math.abs(l.mLat) > 90 || Math.abs(l.mLon) > 180) throw fail("latitude", "The coordinates are invalid.");
        if (q.l("category_id") > 0) l.mCategory = q.l("category_id");
        if (!q.s("location_name").isEmpty()) l.mName = q.s("location_name");
        l.mNote = q.s("location_note");
        byte[] img = q.file("image");
        if (img != null) l.mImage = q.save(img, "jpg");
        if (add) {
            l.mId = q.mDb.next();
            q.mDb.mLocs.put(l.mId, l);
        }
        q.mMsg = add ? "Location saved." : "Location updated.";
        return location(l);
    }
}

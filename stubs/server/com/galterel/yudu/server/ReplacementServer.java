// Stands in for the app's backend (main API, weather, radar tiles): an in-memory HTTP server.
package com.galterel.yudu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

/**
 * Serves /mobileapi/v1/..., Weather Underground paths, radar tiles and uploaded files from one
 * port. Requests run one at a time on the server's thread.
 */
public final class ReplacementServer {
    interface H {
        Object run(Req q) throws Exception;
    }

    /** A failed request: HTTP code, message and optional field errors. */
    static final class Fail extends Exception {
        final int mCode;
        final JSONObject mErrors;

        Fail(int code, String msg, JSONObject errors) {
            super(msg);
            mCode = code;
            mErrors = errors;
        }
    }

    private static final Set<String> PUBLIC = Set.of("register", "login", "forgot-password", "check-for-updates");
    private final HttpServer mHttp;
    private final Map<String, H> mRoutes = new LinkedHashMap<>();
    final Db mDb = new Db();

    private ReplacementServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        mHttp.createContext("/", this::handle);
        Accounts.routes(this);
        Posts.routes(this);
        Social.routes(this);
        Inbox.routes(this);
        Outdoors.routes(this);
    }

    /**
     * Starts a fresh server with empty data on the port (8080 is the app's default) and its
     * real-time server on the next port (8081).
     */
    public static ReplacementServer start(int port) throws IOException, InterruptedException {
        ReplacementServer server = new ReplacementServer(port);
        server.mDb.mPusher = PusherServer.start(port + 1);
        server.mHttp.start();
        return server;
    }

    public void stop() throws InterruptedException {
        mHttp.stop(0);
        mDb.mPusher.stop();
    }

    void on(String method, String path, H handler) {
        mRoutes.put(method + " " + path, handler);
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath();
            Req q = new Req(mDb, x);
            if (path.startsWith("/uploads/") || path.startsWith("/swarmweb/") || path.startsWith("/icons/")
                    || path.startsWith("/api/")) {
                Object r = path.startsWith("/uploads/") ? mDb.mFiles.get(path.substring(9)) : Outdoors.serve(q, path);
                if (r == null) {
                    reply(x, 404, "text/plain", "Not found".getBytes());
                } else if (r instanceof byte[]) {
                    byte[] b = (byte[]) r;
                    reply(x, 200, path.endsWith(".mp4") ? "video/mp4" : b.length > 0 && b[0] == (byte) 0xFF ? "image/jpeg" : "image/png", b);
                } else {
                    reply(x, 200, "application/json", r.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String rest = path.startsWith("/mobileapi/v1/") ? path.substring(14) : null;
            JSONObject out;
            int code = 200;
            try {
                if (rest == null) throw new Fail(404, "Not found", null);
                q.mSeg = rest.split("/");
                H h = route(q.mMethod, q.mSeg);
                if (h == null) throw new Fail(404, "Not found", null);
                String auth = x.getRequestHeaders().getFirst("Authorization");
                q.mToken = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                q.mMe = q.mToken == null ? null : mDb.mTokens.get(q.mToken);
                if (q.mMe == null && !PUBLIC.contains(q.mSeg[0])) {
                    out = o("status", "not_authenticated", "message", "Your session has expired. Please log in again.");
                    code = 401;
                } else {
                    q.readBody();
                    Object data = h.run(q);
                    out = o("status", "success", "message", q.mMsg, "data", data == null ? new JSONObject() : data);
                }
            } catch (Fail f) {
                code = f.mCode;
                out = o("status", "error", "message", f.getMessage(), "error_code", f.mCode);
                if (f.mErrors != null) out.put("errors", f.mErrors);
            }
            reply(x, code, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, "application/json", o("status", "error", "message", String.valueOf(e)).toString().getBytes());
        }
    }

    private H route(String method, String[] seg) {
        for (Map.Entry<String, H> e : mRoutes.entrySet()) {
            String[] k = e.getKey().split(" ");
            String[] p = k[1].split("/");
            if (!k[0].equals(method) || p.length != seg.length) continue;
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) ok = p[i].equals("*") || p[i].equals(seg[i]);
            if (ok) return e.getValue();
        }
        return null;
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=utf-8" : ""));
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: path segments, query, body (JSON or form fields), uploaded files, caller. */
    static final class Req {
        final Db mDb;
        final String mMethod;
        final String mBase;
        final String mVersion;
        final HttpExchange mX;
        final Map<String, String> mQuery = new HashMap<>();
        final Map<String, List<byte[]>> mFiles = new HashMap<>();
        JSONObject mBody = new JSONObject();
        String[] mSeg;
        String mToken;
        String mMsg = "";
        Db.U mMe;

        Req(Db db, HttpExchange x) {
            mDb = db;
            mX = x;
            mMethod = x.getRequestMethod();
            mBase = "http://" + x.getRequestHeaders().getFirst("Host");
            mVersion = x.getRequestHeaders().getFirst("X-App-Version");
            String query = x.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    String k = i < 0 ? kv : kv.substring(0, i);
                    String v = i < 0 ? "" : kv.substring(i + 1);
                    try {
                        v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
                    } catch (Exception ignored) {
                    }
                    mQuery.put(k, v);
                }
            }
        }

        void readBody() throws Exception {
            byte[] b;
            try (InputStream in = mX.getRequestBody()) {
                b = in.readAllBytes();
            }
            String type = String.valueOf(mX.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                multipart(b, type.substring(type.indexOf("boundary=") + 9));
            } else if (b.length > 0 && b[0] == '{') {
                mBody = new JSONObject(new String(b, StandardCharsets.UTF_8));
            }
        }

        /** Splits on every boundary line up to the closing delimiter; field values are UTF-8. */
        private void multipart(byte[] b, String boundary) throws Exception {
            byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> at = new ArrayList<>();
            for (int i = 0; i + d.length <= b.length; i++) {
                int j = 0;
                while (j < d.length && b[i + j] == d[j]) j++;
                if (j == d.length) {
                    at.add(i);
                    i += d.length - 1;
                }
            }
            for (int n = 0; n < at.size(); n++) {
                int start = at.get(n) + d.length, end = n + 1 < at.size() ? at.get(n + 1) : b.length;
                if (start + 1 < end && b[start] == '-' && b[start + 1] == '-') break;
                int h = start;
                while (h + 3 < end && !(b[h] == '\r' && b[h + 1] == '\n' && b[h + 2] == '\r' && b[h + 3] == '\n')) h++;
                if (h + 3 >= end) continue;
                String head = new String(b, start, h - start, StandardCharsets.ISO_8859_1);
                int cs = h + 4, ce = end;
                if (ce - 2 >= cs && b[ce - 2] == '\r' && b[ce - 1] == '\n') ce -= 2;
                String name = attr(head, "name"), file = attr(head, "filename");
                if (name == null) continue;
                byte[] v = java.util.Arrays.copyOfRange(b, cs, ce);
                if (file != null) mFiles.computeIfAbsent(name, k -> new ArrayList<>()).add(v);
                else mBody.put(name, new String(v, StandardCharsets.UTF_8));
            }
        }

        private static String attr(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        long id(int i) throws Fail {
            try {
                return Long.parseLong(mSeg[i]);
            } catch (Exception e) {
                throw new Fail(404, "Not found", null);
            }
        }

        String s(String k) {
            return mBody.isNull(k) ? "" : mBody.optString(k).trim();
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String q(String k) {
            return mQuery.getOrDefault(k, "");
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(q("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        byte[] file(String name) {
            List<byte[]> l = mFiles.get(name);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        /** Keeps an uploaded file and returns the URL that serves it. */
        String save(byte[] data, String ext) {
            String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
            mDb.mFiles.put(name, data);
            return mBase + "/uploads/" + name;
        }
    }

    static Fail fail(String msg) {
        return new Fail(422, msg, null);
    }

    static Fail fail(String field, String msg) {
        return new Fail(422, msg, o(field, new JSONArray().put(msg)));
    }

    static Fail notFound() {
        return new Fail(404, "Not found", null);
    }

    /** Builds an object from key, value pairs; null values become JSON null. */
    static JSONObject o(Object... kv) {
        return put(new JSONObject(), kv);
    }

    /** Adds key, value pairs to an object and returns it. */
    static JSONObject put(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static <T> JSONArray a(Collection<T> items, Function<T, Object> f) {
        JSONArray j = new JSONArray();
        for (T t : items) j.put(f.apply(t));
        return j;
    }

    /** One page of ten: {current_page, has_more_results, key: [items]}. */
    static <T> JSONObject page(Req q, List<T> items, String key, Function<T, Object> f) throws Exception {
        int p = q.page(), from = Math.min((p - 1) * 10, items.size()), to = Math.min(from + 10, items.size());
        return o("current_page", p, "has_more_results", to < items.size(), key, a(items.subList(from, to), f));
    }

    static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static JSONObject when(long millis) {
        return o("date", time(millis), "timezone", "UTC");
    }

    static boolean has(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }
}

package com.galterel.yudu.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.widgets.TouchableSpan;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;


/**
 * Feed and post tests: users seeded on the server, the app started for "ann", rows found on screen.
 */
abstract class FeedTestBase extends AppTestBase {
    protected String mToken;
    protected long mTl;

    /** Registers a user; returns its token and timeline id. */
    protected static String[] user(String name) throws Exception {
        JSONObject d = register(name, "secret1");
        return new String[]{d.getString("token"), String.valueOf(d.getJSONObject("user").getLong("timeline_id"))};
    }

    /** Registers ann, the user who runs the app, with interests and a saved session. */
    protected void ann() throws Exception {
        JSONObject ann = signIn("ann");
        mToken = ann.getString("token");
        mTl = ann.getJSONObject("user").getLong("timeline_id");
    }

    /** Ann starts the app and sees her loaded news feed. */
    protected HomeActivity home() throws Exception {
        if (mToken == null) ann();
        HomeActivity home = (HomeActivity) launchApp();
        loaded(home, home.mPostsPagination);
        // The location permission request is not a screen of the app.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    protected static JSONObject post(String token, String text) throws Exception {
        return call("POST", "post", token, new JSONObject().put("description", text)).getJSONObject("data");
    }

    /** The row at the adapter position of the screen's feed list, scrolled into view. */
    protected static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.id_feed_recyclerview), position);
    }

    /** Taps the span of the given kind in a row's post text, as a finger on that word would. */
    protected static void tapSpan(View row, TouchableSpan.LinkType type, String text) {
        TextView desc = row.findViewById(R.id.id_item_desc_text);
        Spanned s = (Spanned) desc.getText();
        for (TouchableSpan span : s.getSpans(0, s.length(), TouchableSpan.class)) {
            if (span.getLinkType() == type && s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(desc);
                return;
            }
        }
        throw new AssertionError("no span " + text);
    }

    /** The post as ann's client reads it from the server. */
    protected JSONObject seen(long id) {
        try {
            return call("GET", "post/" + id, mToken, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts as the user with one photo and one video, in the multipart form the app's upload sends. */
    protected static JSONObject postWithMedia(String token, String text, File photo, byte[] video) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/mobileapi/v1/post").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        c.setRequestProperty("Authorization", "Bearer " + token);
        OutputStream out = c.getOutputStream();
        out.write(("--B\r\nContent-Disposition: form-data; name=\"description\"\r\n\r\n" + text
                + "\r\n--B\r\nContent-Disposition: form-data; name=\"post_images_upload[]\"; filename=\"image0.jpg\"\r\n\r\n").getBytes());
        out.write(Files.readAllBytes(photo.toPath()));
        out.write("\r\n--B\r\nContent-Disposition: form-data; name=\"post_video_upload\"; filename=\"video1.mp4\"\r\n\r\n".getBytes());
        out.write(video);
        out.write("\r\n--B--\r\n".getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
    }
}

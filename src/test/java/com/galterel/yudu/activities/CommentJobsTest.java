/*
 * Drives comment and reply flows on a post's detail screen end to end. seed registers two users,
 * has one of them post, and grants photo permissions. openPost launches the app, waits for the
 * feed and opens that post. Each test then acts through the screen's views and checks both the
 * rendered rows and the post as the server returns it. In the details list two rows come before
 * the comments, so the first comment sits at position 2 and its replies follow it. Several tests
 * change server state behind the open screen to check error dialogs and rollbacks.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.customlayouts.FeedPostLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;


/**
 * Comment and reply jobs on a post's details, from the app's start against the replacement server.
 */
public class CommentJobsTest extends AppTestBase {
    /**
     * Token of the user whose saved session the app starts with; also used to read the post back
     * from the server.
     */
    private String mAnn;
    /**
     * Token of the post's author; tests use it to seed comments and to delete things behind the
     * open screen.
     */
    private String mBob;
    /**
     * Id the server gave the seeded post; every comment and reply request targets it.
     */
    private long mPostId;

    /** Bob posts; Ann has a saved session. */
    @Before
    public void seed() throws Exception {
        mBob = register("bob", "secret1").getString("token");
        mPostId = call("POST", "post", mBob, new JSONObject().put("description", "Morning on the lake"))
                .getJSONObject("data").getLong("id");
        mAnn = signIn("ann").getString("token");
        // Granted up front, so the app finds camera and storage access already given when the
        // photo tests open the gallery or camera.
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app and opens Bob's post from Ann's feed. */
    private PostDetailsActivity openPost() {
        Activity home = launchApp();
        RecyclerView feed = home.findViewById(R.id.id_feed_recyclerview);
        // Until the feed arrives, row 1 is the empty-feed footer, which opens nothing.
        waitUntil(10, () -> row(feed, 1) instanceof FeedPostLayout);
        row(feed, 1).performClick();
        // The tap starts the details activity, and next picks up the activity it started.
        PostDetailsActivity details = (PostDetailsActivity) next(home, 5);
        // Row 0 existing means the post has loaded; comments are not awaited here, so tests with
        // comments wait for row 2 themselves.
        waitUntil(10, () -> row(list(details), 0) != null);
        return details;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.id_feed_recyclerview);
    }

    /** The top view of the latest popup window on the activity (image choice or menu). */
    private static View popup(Activity a) {
        // The shadow window manager keeps each view added as a window, in order, so the last one
        // is the most recently shown popup; call this right after the popup opens.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /** Taps the item of the popup menu on screen that has this title. */
    private static void tapMenu(Activity a, int title) {
        ListView menu = findList(popup(a));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Titles are compared with the resolved string resource, and the loop does not stop at
            // the first match, so every item with that title is clicked.
            if (((MenuItemImpl) menu.getAdapter().getItem(i)).getTitle().equals(a.getString(title))) {
                menu.performItemClick(null, i, i);
            }
        }
        // idle runs the posted work, so the click's effects have happened when tapMenu returns.
        idle();
    }

    private static ListView findList(View v) {
        // Depth-first search through the popup's view tree: returns the first ListView in child
        // order, or null if the tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (!(v instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Writes a small real JPEG. */
    private JSONArray comments() {
        // Reads the post back as mAnn and returns its comments array, the server's view that tests
        // compare with the screen.
        try {
            return call("GET", "post/" + mPostId, mAnn, null).getJSONObject("data").getJSONArray("comments");
        } catch (Exception e) {
            // Checked exceptions are wrapped so this can be called inside waitUntil lambdas, as
            // likeComment does.
            throw new AssertionError(e);
        }
    }

    private long comment(String token, String text) throws Exception {
        // Creates a top-level comment through the API, without the screen, and returns its id so
        // tests can reply to it or delete it.
        return call("POST", "comment", token, new JSONObject().put("post_id", mPostId).put("description", text))
                .getJSONObject("data").getLong("id");
    }

    private static void send(Activity details) {
        tap(details.findViewById(R.id.id_send_comment_btn));
    }

    @Test
    public void commentWithText() throws Exception {
        PostDetailsActivity details = openPost();
        type(details, R.id.id_comment_text, "Nice catch");
        send(details);
        // The first comment is the third row, after the two rows that come before comments.
        waitUntil(10, () -> row(list(details), 2) != null);
        assertEquals("Nice catch", text(row(list(details), 2), R.id.id_item_comment_text));
        // With one comment, index 0 of the server's list is the one just sent.
        assertEquals("Nice catch", comments().getJSONObject(0).getString("description"));
    }

    @Test
    public void commentWithGalleryImage() throws Exception {
        PostDetailsActivity details = openPost();
        tap(details.findViewById(R.id.id_add_photo_btn));
        // The add-photo tap shows a chooser popup; its gallery row starts an ACTION_PICK for
        // result.
        popup(details).findViewById(R.id.id_gallery_select_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File image = jpeg(new File(details.getCacheDir(), "lake.jpg"));
        // Robolectric does not run the picker, so the result is delivered by hand with a file URI
        // pointing at a JPEG written into the cache dir.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // A visible image layout means the picked image is attached to the draft before sending.
        assertEquals(View.VISIBLE, details.findViewById(R.id.id_comment_image_layout).getVisibility());

        send(details);
        waitUntil(10, () -> row(list(details), 2) != null);
        assertEquals(View.VISIBLE, row(list(details), 2).findViewById(R.id.id_comment_image_view).getVisibility());
        // The server stored exactly one image for the comment.
        assertEquals(1, comments().getJSONObject(0).getJSONArray("comment_images").length());
    }

    @Test
    public void replyWithText() throws Exception {
        comment(mBob, "Caught it at dawn");
        PostDetailsActivity details = openPost();
        // The comment exists before the app starts, so it only has to be awaited at row 2.
        waitUntil(10, () -> row(list(details), 2) != null);
        tap(row(list(details), 2).findViewById(R.id.id_reply_btn));
        TextView input = details.findViewById(R.id.id_comment_text);
        // Tapping reply prefills the input with a mention of the comment's author followed by a
        // space.
        assertEquals("@bob ", input.getText().toString());
        tap(input);
        input.append("what bait?");
        send(details);
        // The reply appears at row 3, right under its parent comment.
        waitUntil(10, () -> row(list(details), 3) != null);
        assertEquals("@bob what bait?", text(row(list(details), 3), R.id.id_item_comment_text));
        // On the server the reply is nested in the top comment's replies rather than listed as a
        // comment.
        assertEquals("@bob what bait?", comments().getJSONObject(0).getJSONArray("replies").getJSONObject(0).getString("description"));
    }

    @Test
    public void replyToReplyWithCameraImage() throws Exception {
        long top = comment(mBob, "Caught it at dawn");
        String carl = register("carl", "secret1").getString("token");
        // A second user replies to the top comment, so the list will hold the comment at row 2 and
        // this reply at row 3.
        call("POST", "comment/" + top, carl, new JSONObject().put("post_id", mPostId).put("description", "Nice one"));
        // A ResolveInfo is registered for ACTION_IMAGE_CAPTURE, so the package manager resolves an
        // activity for the camera intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(AppContext.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 3) != null);
        // Replies to the reply at row 3, not to the top comment.
        tap(row(list(details), 3).findViewById(R.id.id_reply_btn));
        tap(details.findViewById(R.id.id_add_photo_btn));
        popup(details).findViewById(R.id.id_camera_select_layout).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(details).getNextStartedActivityForResult();
        // Pins the request code the camera launch uses.
        assertEquals(705, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app passes an output URI; the test writes the JPEG under files/photos with that
        // URI's last path segment, then reports success with no data intent, as a camera writing
        // to EXTRA_OUTPUT would.
        jpeg(new File(details.getFilesDir(), "photos/" + out.getLastPathSegment()));
        shadowOf(details).receiveResult(shot.intent, Activity.RESULT_OK, null);
        send(details);

        // The new reply is the fifth row: two head rows, the comment, the earlier reply, then this
        // one.
        waitUntil(10, () -> row(list(details), 4) != null);
        // A reply to a reply is stored as the top comment's second reply, one level deep, and its
        // description holds only the mention, with no trailing space.
        JSONObject reply = comments().getJSONObject(0).getJSONArray("replies").getJSONObject(1);
        assertEquals("@carl", reply.getString("description"));
        assertEquals(1, reply.getJSONArray("comment_replies_images").length());
        // The author of the reply being answered gets a notification, checked on the first entry
        // of their list.
        JSONArray carlsNews = call("GET", "notifications", carl, null).getJSONObject("data").getJSONArray("notifications");
        assertTrue(carlsNews.getJSONObject(0).getString("description").contains("replied to your comment"));
    }

    @Test
    public void editComment() throws Exception {
        comment(mAnn, "Nice cach");
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 2) != null);
        // The right-arrow icon opens the comment's popup menu.
        tap(row(list(details), 2).findViewById(R.id.id_right_arrow_icon));
        tapMenu(details, R.string.newsfeed_more_edit);
        Activity edit = next(details, 5);
        TextView input = edit.findViewById(R.id.id_new_post_text);
        assertEquals("Nice cach", input.getText().toString());
        tap(input);
        input.setText("Nice catch");
        // Tapping the post button saves the edit, and the edit screen finishes once it has done
        // so.
        tap(edit.findViewById(R.id.id_post_text));
        waitUntil(10, edit::isFinishing);

        // Robolectric does not hand the finished activity's result back, so the test forwards the
        // edit screen's result code to the details screen, which then shows the new text.
        shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        waitUntil(10, () -> "Nice catch".equals(text(row(list(details), 2), R.id.id_item_comment_text)));
        assertEquals("Nice catch", comments().getJSONObject(0).getString("description"));
    }

    @Test
    public void deleteComment() throws Exception {
        comment(mAnn, "Wrong post");
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 2) != null);
        tap(row(list(details), 2).findViewById(R.id.id_right_arrow_icon));
        tapMenu(details, R.string.newsfeed_more_delete);
        // Back to two rows: the comment row is gone and only the rows before comments remain.
        waitUntil(10, () -> list(details).getAdapter().getItemCount() == 2);
        assertEquals(0, comments().length());
    }

    @Test
    public void likeComment() throws Exception {
        comment(mBob, "Caught it at dawn");
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 2) != null);
        tap(row(list(details), 2).findViewById(R.id.id_like_btn));
        // Waits on the server's count first, then idles so the row reflects the response.
        waitUntil(10, () -> comments().optJSONObject(0).optInt("like_count") == 1);
        idle();
        View like = row(list(details), 2).findViewById(R.id.id_like_btn);
        assertTrue(like.isSelected());
        // The like button's label ends with the count, here 1.
        assertTrue(((TextView) like).getText().toString().endsWith(" 1"));
    }

    @Test
    public void hiddenRepliesExpandOnTap() throws Exception {
        long top = comment(mBob, "Caught it at dawn");
        for (String r : new String[]{"one", "two", "three"}) {
            // Three replies to one comment, posted as the comment's author before the app opens.
            call("POST", "comment/" + top, mBob, new JSONObject().put("post_id", mPostId).put("description", r));
        }
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 4) != null);
        // Five rows: two before comments, the comment, one visible reply and a truncation row
        // counting the two hidden ones.
        assertEquals(5, list(details).getAdapter().getItemCount());
        assertEquals(details.getString(R.string.comment_truncate_text_plural, 2), text(row(list(details), 4), R.id.id_truncate_text));
        // Tapping the truncation row expands the hidden replies, which moves the last one, three,
        // to row 5.
        tap(row(list(details), 4));
        idle();
        assertEquals("three", text(row(list(details), 5), R.id.id_item_comment_text));
    }

    @Test
    public void failedLikeIsUndone() throws Exception {
        long id = comment(mBob, "Caught it at dawn");
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 2) != null);
        // The comment is deleted on the server after it is on screen, so the like request fails.
        call("DELETE", "comment/" + id, mBob, null);
        tap(row(list(details), 2).findViewById(R.id.id_like_btn));
        waitUntil(10, () -> dialogMessage() != null);
        assertEquals("This comment is no longer available.", dialogMessage());
        // The like button is not left selected after the failure.
        assertFalse(row(list(details), 2).findViewById(R.id.id_like_btn).isSelected());
    }

    @Test
    public void commentOnRemovedPostShowsError() throws Exception {
        PostDetailsActivity details = openPost();
        // The post is removed after the details screen has loaded it, so sending a comment meets a
        // server error and the screen shows its dialog.
        call("DELETE", "post/" + mPostId, mBob, null);
        type(details, R.id.id_comment_text, "Nice catch");
        send(details);
        waitUntil(10, () -> "This post is no longer available.".equals(dialogMessage()));
    }

    @Test
    public void failedEditStaysOnEditScreen() throws Exception {
        long id = comment(mAnn, "Nice cach");
        PostDetailsActivity details = openPost();
        waitUntil(10, () -> row(list(details), 2) != null);
        tap(row(list(details), 2).findViewById(R.id.id_right_arrow_icon));
        tapMenu(details, R.string.newsfeed_more_edit);
        Activity edit = next(details, 5);
        // The comment is removed with the post author's token while the edit screen is open.
        call("DELETE", "comment/" + id, mBob, null);
        type(edit, R.id.id_new_post_text, "Nice catch");
        tap(edit.findViewById(R.id.id_post_text));
        waitUntil(10, () -> "This comment is no longer available.".equals(dialogMessage()));
        // After the failure the edit screen stays open, unlike after a successful edit.
        assertFalse(edit.isFinishing());
    }
}

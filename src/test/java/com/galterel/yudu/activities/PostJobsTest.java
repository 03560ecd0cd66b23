/*
 * Exercises post features through the real screens. Each test prepares users, friendships, pages,
 * groups or posts with server calls, opens home, drives the UI and then checks home.mPostList, the
 * views or the server's copy read back through seen. The array from user is used as a token at
 * index 0 and a numeric id at index 1. A screen opened for a result is linked back by hand: once
 * it finishes, returnResult hands its code and intent to the screen that started it. Popups,
 * dialogs and the picker and camera intents are reached through Robolectric shadows.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.fragments.PostPageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Post jobs: create, edit, delete, like, likers and sharers, share, unshare, share outside the
 * app, report and post notifications, each from the app's start against the replacement server.
 */
public class PostJobsTest extends FeedTestBase {

    /** The image select popup on screen: taps gallery or camera. */
    private static void choose(int option) {
        // The latest popup window on the application is taken to be the image select popup, so the
        // option id must lie inside its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(option));
    }

    /** Hands the screen's result back to the one that started it for a result. */
    private static void returnResult(Activity from, Activity to) {
        // receiveResult matches the request by intent, so from.getIntent() must be the very intent
        // that the other screen started for a result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void createPostWithGalleryPhotoAndTaggedFriend() throws Exception {
        String[] bob = user("bob");
        HomeActivity home = home();
        befriend(mToken, mTl, bob[0], Long.parseLong(bob[1]));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 0 on home holds the composer whose photo icon opens the new post screen.
        tap(row(home, 0).findViewById(R.id.id_new_photo_icon));
        NewPostActivity newPost = (NewPostActivity) next(home, 5);
        idle();
        choose(R.id.id_gallery_select_layout);
        // Choosing the gallery starts an ACTION_PICK intent for a result. Its reply is a file URI
        // to a JPEG made by jpeg.
        ShadowActivity.IntentForResult pick = shadowOf(newPost).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = jpeg(File.createTempFile("photo", ".jpg"));
        shadowOf(newPost).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((RecyclerView) newPost.findViewById(R.id.id_new_post_media_list)).getAdapter().getItemCount());
        // A second photo: each part must lie inside the one multipart body.
        tap(newPost.findViewById(R.id.id_new_photo_icon));
        choose(R.id.id_gallery_select_layout);
        shadowOf(newPost).receiveResult(shadowOf(newPost).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("photo", ".jpg")))));

        // The tag screen lists only friends, so the earlier befriend call is what makes its count
        // 1.
        tap(newPost.findViewById(R.id.id_new_tag_icon));
        TagUsersActivity tag = (TagUsersActivity) next(newPost, 5);
        RecyclerView friends = tag.findViewById(R.id.id_feed_recyclerview);
        waitUntil(10, () -> friends.getAdapter().getItemCount() == 1);
        tap(row(tag, 0));
        tap(tag.findViewById(R.id.id_done_btn));
        returnResult(tag, newPost);

        type(newPost, R.id.id_new_post_text, "First light");
        // id_post_text is the send control, and the screen finishes once the post is accepted.
        tap(newPost.findViewById(R.id.id_post_text));
        waitUntil(10, newPost::isFinishing);
        returnResult(newPost, home);
        waitUntil(10, () -> home.mPostList.size() == 1);
        Post made = home.mPostList.get(0);
        assertEquals("First light", made.getDescription());
        assertEquals(2, made.getPostImages().size());
        // The width of 40 must match the image that jpeg writes.
        assertEquals(40, made.getPostImages().get(0).getWidth());
        assertEquals("bob", made.getTaggedUsers().get(0).getUsername());
    }

    /** Writes and sends a post on the new post screen opened from home, and hands its result back. */
    private void writePost(HomeActivity home, String text) {
        NewPostActivity newPost = (NewPostActivity) next(home, 5);
        type(newPost, R.id.id_new_post_text, text);
        tap(newPost.findViewById(R.id.id_post_text));
        waitUntil(10, newPost::isFinishing);
        returnResult(newPost, home);
    }

    @Test
    public void createPostFromTheBottomBarAndAfterGroups() throws Exception {
        HomeActivity home = home();
        // Tab 2 opens the new post screen directly, and writePost sends from it.
        tapTab(home, 2);
        writePost(home, "From the bar");
        waitUntil(10, () -> home.mPostList.size() == 1);

        tapTab(home, 3);
        // Tab 3 opens the group list instead. After backing out, the composer row still works and
        // the newer post sits at index 0.
        Activity groups = next(home, 5);
        assertTrue(groups instanceof GroupListActivity);
        groups.onBackPressed();
        tap(row(home, 0).findViewById(R.id.id_whats_on_mind_text));
        writePost(home, "After groups");
        waitUntil(10, () -> home.mPostList.size() == 2);
        assertEquals("After groups", home.mPostList.get(0).getDescription());
    }

    @Test
    public void createVideoPostFromCameraAsMyPage() throws Exception {
        HomeActivity home = home();
        // The page is made on the server first, so it appears in the post-as list.
        long page = call("POST", "pages", mToken, new JSONObject().put("name", "Ann Outfitters")).getJSONObject("data")
                .getJSONObject("page").getLong("id");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This entry makes the video capture intent resolve to an activity, giving the camera
        // choice a target.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);

        tap(row(home, 0).findViewById(R.id.id_whats_on_mind_text));
        NewPostActivity newPost = (NewPostActivity) next(home, 5);
        tap(newPost.findViewById(R.id.id_post_different_layout));
        waitUntil(10, () -> newPost.getSupportFragmentManager().findFragmentByTag(PostPageFragment.tag) != null);
        idle();
        ListView pages = newPost.findViewById(R.id.id_list_view);
        // getView builds the row for the list's second entry and clicks it. The title check shows
        // that entry is the new page.
        pages.getAdapter().getView(1, null, pages).performClick();
        assertEquals("Ann Outfitters", ((TextView) newPost.findViewById(R.id.id_item_title_text)).getText().toString());

        tap(newPost.findViewById(R.id.id_new_video_icon));
        choose(R.id.id_camera_select_layout);
        ShadowActivity.IntentForResult capture = shadowOf(newPost).getNextStartedActivityForResult();
        // The camera app records into the file shared with it (files/photos/...).
        Uri shared = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few bytes are written to the shared path, resolved under the files dir, so the
        // captured video file is not empty.
        Files.write(new File(newPost.getFilesDir(), shared.getPath()).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The result carries no data because the output went to the EXTRA_OUTPUT URI.
        shadowOf(newPost).receiveResult(capture.intent, Activity.RESULT_OK, null);
        type(newPost, R.id.id_new_post_text, "Store opening");
        tap(newPost.findViewById(R.id.id_post_text));
        waitUntil(10, newPost::isFinishing);
        returnResult(newPost, home);
        waitUntil(10, () -> home.mPostList.size() == 1);
        Post made = home.mPostList.get(0);
        assertEquals("Ann Outfitters", made.getPostPage().getName());
        assertEquals(1, made.getPostVideos().size());
    }

    /** Opens the row's more menu and picks the entry with this title. */
    private static void menu(View row, String title) {
        tap(row.findViewById(R.id.id_right_arrow_icon));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is a ListView whose items are MenuItem objects, so entries are found
        // by title, not position.
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing title fails the test instead of clicking nothing.
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void postOnATimelineClosedMeanwhileShowsTheServerMessage() throws Exception {
        String[] bob = user("bob");
        ann();
        befriend(mToken, mTl, bob[0], Long.parseLong(bob[1]));
        post(bob[0], "From bob");
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_avatar_image));
        ProfileActivity profile = (ProfileActivity) next(home, 5);
        // loaded waits for the profile's posts page before its rows are tapped.
        loaded(profile, profile.mPostsPagination);
        tap(row(profile, 1).findViewById(R.id.id_whats_on_mind_text));
        NewPostActivity newPost = (NewPostActivity) next(profile, 5);
        // The friendship is ended after the new post screen is open, so the server rejects the
        // post when it is sent.
        call("DELETE", "friend/" + mTl, bob[0], null);
        type(newPost, R.id.id_new_post_text, "Hi bob");
        tap(newPost.findViewById(R.id.id_post_text));
        waitUntil(10, () -> "You can't post on this timeline.".equals(dialogMessage()));
        // After the rejection the screen stays open, showing the server's message.
        assertFalse(newPost.isFinishing());
    }

    @Test
    public void editMyPostFromItsMenu() throws Exception {
        ann();
        // The misspelt text makes the edit visible in the checks below.
        long id = post(mToken, "Frist light").getLong("id");
        HomeActivity home = home();
        menu(row(home, 1), home.getString(R.string.newsfeed_more_edit));
        // The screen is rotated before the edit: it must stay an edit of this post.
        waitUntil(5, () -> shadowOf(home).peekNextStartedActivity() != null);
        // setup().recreate() builds the screen from the started intent and then rebuilds it as a
        // configuration change would. The field must still hold the post's text.
        NewPostActivity edit = Robolectric.buildActivity(NewPostActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().recreate().get();
        EditText text = edit.findViewById(R.id.id_new_post_text);
        assertEquals("Frist light", text.getText().toString());
        type(edit, R.id.id_new_post_text, "First light");
        tap(edit.findViewById(R.id.id_post_text));
        waitUntil(10, edit::isFinishing);
        returnResult(edit, home);
        assertEquals("First light", seen(id).getJSONObject("data").getString("description"));
        assertEquals("First light", ((TextView) row(home, 1).findViewById(R.id.id_item_desc_text)).getText().toString());
    }

    @Test
    public void deleteMyPostFromItsMenu() throws Exception {
        ann();
        long id = post(mToken, "Oops").getLong("id");
        HomeActivity home = home();
        menu(row(home, 1), home.getString(R.string.newsfeed_more_delete));
        waitUntil(10, () -> home.mPostList.isEmpty());
        // Once the post is gone, seen reports an error status.
        assertEquals("error", seen(id).getString("status"));
    }

    @Test
    public void postDeletedInItsDetailsLeavesTheFeed() throws Exception {
        ann();
        post(mToken, "Oops");
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_item_desc_text));
        Activity details = next(home, 5);
        RecyclerView list = details.findViewById(R.id.id_feed_recyclerview);
        waitUntil(10, () -> list.getAdapter().getItemCount() == 2);
        // Row 0 of the details list is the post itself.
        menu(row(list, 0), home.getString(R.string.newsfeed_more_delete));
        waitUntil(10, () -> "The post has been deleted.".equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(details.isFinishing());
        returnResult(details, home);
        assertTrue(home.mPostList.isEmpty());
    }

    @Test
    public void likeThenUnlikeAPost() throws Exception {
        long id = post(user("bob")[0], "From bob").getLong("id");
        HomeActivity home = home();
        TextView like = row(home, 1).findViewById(R.id.id_like_btn);
        tap(like);
        // optJSONObject and optInt let the wait keep polling, rather than throw, while the data is
        // not yet as expected.
        waitUntil(10, () -> seen(id).optJSONObject("data").optInt("likes_count") == 1);
        assertEquals(home.getString(R.string.newsfeed_item_like_btn_selected), ((TextView) row(home, 1).findViewById(R.id.id_like_btn)).getText());
        tap(row(home, 1).findViewById(R.id.id_like_btn));
        waitUntil(10, () -> seen(id).optJSONObject("data").optInt("likes_count") == 0);
    }

    @Test
    public void likeOfAPostDeletedMeanwhileIsUndone() throws Exception {
        String bob = user("bob")[0];
        long id = post(bob, "From bob").getLong("id");
        HomeActivity home = home();
        call("DELETE", "post/" + id, bob, null);
        // A click, not tap(): tap idles the looper, and the failed like would be undone before the
        // check below sees it counted (likeThenUnlikeAPost taps the same button).
        row(home, 1).findViewById(R.id.id_like_btn).performClick();
        Post post = home.mPostList.get(0);
        // The like is counted at once, before the server answers; the failed request then brings
        // the count back to 0.
        assertEquals(1, post.getLikesCount());
        waitUntil(10, () -> post.getLikesCount() == 0);
        assertEquals(home.getString(R.string.newsfeed_item_like_btn), ((TextView) row(home, 1).findViewById(R.id.id_like_btn)).getText());
    }

    @Test
    public void likeAndShareCountsListThoseUsers() throws Exception {
        long id = post(user("bob")[0], "From bob").getLong("id");
        String carl = user("carl")[0], dan = user("dan")[0];
        // Two likes and one share give the counts that the likers and sharers lists must show.
        call("POST", "like/" + id, carl, null);
        call("POST", "like/" + id, dan, null);
        call("POST", "post/share/" + id, carl, new JSONObject().put("description", ""));
        HomeActivity home = home();
        tap(row(home, 2).findViewById(R.id.id_item_like_count_text));
        Activity likers = next(home, 5);
        RecyclerView list = likers.findViewById(R.id.id_feed_recyclerview);
        waitUntil(10, () -> list.getAdapter().getItemCount() == 2);
        tap(row(home, 2).findViewById(R.id.id_item_share_count_text));
        Activity sharers = next(home, 5);
        RecyclerView shared = sharers.findViewById(R.id.id_feed_recyclerview);
        waitUntil(10, () -> shared.getAdapter().getItemCount() == 1);
        assertEquals("Ann carl", ((TextView) row(shared, 0).findViewById(R.id.id_item_name_text)).getText().toString());
    }

    @Test
    public void sharePostIntoMyGroup() throws Exception {
        ann();
        post(user("bob")[0], "From bob");
        long group = call("POST", "groups", mToken, new JSONObject().put("name", "Deer camp")).getJSONObject("data")
                .getJSONObject("group").getLong("id");
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_share_btn));
        ShareActivity share = (ShareActivity) next(home, 5);
        tap(share.findViewById(R.id.id_option_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        tap(share.findViewById(R.id.id_option_id_text));
        Activity select = next(share, 5);
        type(select, R.id.id_search_text, "deer");
        RecyclerView groups = select.findViewById(R.id.id_recyclerview);
        waitUntil(10, () -> groups.getAdapter().getItemCount() == 1);
        tap(row(groups, 0));
        tap(select.findViewById(R.id.id_done_btn));
        returnResult(select, share);
        type(share, R.id.id_share_desc_text, "For the camp");
        tap(share.findViewById(R.id.id_post_btn));
        waitUntil(10, () -> "The post has been shared.".equals(dialogMessage()));
        // The group feed's first post carries both the share's own text and the original
        // description.
        JSONObject shared = call("GET", "feed/" + group, mToken, null).getJSONObject("data").getJSONArray("posts").getJSONObject(0);
        assertEquals("For the camp", shared.getString("new_post_description"));
        assertEquals("From bob", shared.getString("description"));
    }

    @Test
    public void shareToAFriendNeedsAFriendChosen() throws Exception {
        post(user("bob")[0], "From bob");
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_share_btn));
        ShareActivity share = (ShareActivity) next(home, 5);
        tap(share.findViewById(R.id.id_option_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        tap(share.findViewById(R.id.id_post_btn));
        assertEquals(share.getString(R.string.share_friend_empty_error), dialogMessage());
    }

    @Test
    public void unshareMyShareFromTheFeed() throws Exception {
        ann();
        long id = post(user("bob")[0], "From bob").getLong("id");
        call("POST", "post/share/" + id, mToken, new JSONObject().put("description", "Look"));
        HomeActivity home = home();
        TextView button = row(home, 1).findViewById(R.id.id_share_btn);
        // The button offers unshare because the signed-in user already shared this post.
        assertEquals(home.getString(R.string.newsfeed_item_unshare_btn), button.getText());
        tap(button);
        waitUntil(10, () -> "The post is no longer shared.".equals(dialogMessage()));
        // The original post stays in the feed, and its share count drops to 0.
        assertEquals(1, home.mPostList.size());
        assertEquals(0, seen(id).getJSONObject("data").getInt("shares_count"));
    }

    @Test
    public void shareOutsideTheAppOffersThePostLink() throws Exception {
        String url = post(user("bob")[0], "From bob").getString("post_share_url");
        HomeActivity home = home();
        menu(row(home, 1), home.getString(R.string.newsfeed_more_share));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text is the post's share URL from the
        // server.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportedPostLeavesMyFeed() throws Exception {
        long id = post(user("bob")[0], "Spam").getLong("id");
        HomeActivity home = home();
        menu(row(home, 1), home.getString(R.string.newsfeed_more_report));
        // Reporting removes the post from home's list, and seen then returns an error status for
        // it.
        waitUntil(10, () -> home.mPostList.isEmpty());
        assertEquals("error", seen(id).getString("status"));
    }

    @Test
    public void postNotificationsTurnOnAndOff() throws Exception {
        long id = post(user("bob")[0], "From bob").getLong("id");
        HomeActivity home = home();
        menu(row(home, 1), home.getString(R.string.newsfeed_more_get_notif));
        // optBoolean gives false when the field is missing, so the wait polls until the
        // subscription is on.
        waitUntil(10, () -> seen(id).optJSONObject("data").optBoolean("notification_subscription_status"));
        call("POST", "comment", user("carl")[0], new JSONObject().put("post_id", id).put("description", "Nice"));
        // Notification 0 is the newest, the comment made just before.
        JSONObject note = call("GET", "notifications", mToken, null).getJSONObject("data").getJSONArray("notifications").getJSONObject(0);
        assertEquals("Ann carl commented on a post you follow.", note.getString("description"));
        menu(row(home, 1), home.getString(R.string.newsfeed_more_stop_notif));
        // Stopping notifications sets the post's subscription status back to false.
        waitUntil(10, () -> !seen(id).optJSONObject("data").optBoolean("notification_subscription_status"));
    }
}

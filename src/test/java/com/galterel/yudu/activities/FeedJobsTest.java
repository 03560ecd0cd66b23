/*
 * Checks read paths through the app: the home feed's tabs, loading more on scroll, opening a
 * profile, a hashtag feed and post details, in-app and outside links, the photo and video viewers,
 * and a feed ad. Each test seeds users and posts through the API, opens the home screen as the
 * signed-in user with home(), then asserts on the activity's post lists or on the next activity
 * started. A home feed row sits one position after its list index, so the newest post is row 1.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.widgets.TouchableSpan;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Viewing jobs: the news feed and its tabs, a profile's timeline, a hashtag feed, post details,
 * in-app links, post media and ads, each from the app's start against the replacement server.
 */
public class FeedJobsTest extends FeedTestBase {

    /**
     * Post descriptions in list order, so whole feeds can be compared with List.of.
     */
    private static List<String> texts(List<Post> posts) {
        List<String> l = new ArrayList<>();
        for (Post p : posts) l.add(p.getDescription());
        return l;
    }

    @Test
    public void feedTabsFilterDiscoverFollowingAndGroups() throws Exception {
        String[] bob = user("bob"), carl = user("carl"), dan = user("dan");
        post(bob[0], "From bob");
        post(carl[0], "From carl");
        long group = call("POST", "groups", dan[0], new JSONObject().put("name", "Deer camp")).getJSONObject("data")
                .getJSONObject("group").getLong("id");
        call("POST", "post", dan[0], new JSONObject().put("description", "In the group").put("timeline_id", group));
        HomeActivity home = home();
        // The follow and the group join happen after the first feed has loaded, so only tabs
        // opened later see them.
        call("POST", "follow/" + carl[1], mToken, null);
        call("POST", "group-join/" + group, mToken, null);
        // The first tab holds every post, newest first.
        assertEquals(List.of("In the group", "From carl", "From bob"), texts(home.mPostList));

        TabLayout tabs = home.findViewById(R.id.id_tab_layout);
        // Tab 1 keeps only posts from followed users; tab 2 keeps only posts from joined groups.
        tap(tabs.getTabAt(1).view);
        waitUntil(10, () -> home.mPostList.size() == 1);
        assertEquals(List.of("From carl"), texts(home.mPostList));
        tap(tabs.getTabAt(2).view);
        waitUntil(10, () -> texts(home.mPostList).equals(List.of("In the group")));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPosts() throws Exception {
        String bob = user("bob")[0];
        // Twelve posts in order, so the feed lists Post 12 first.
        for (int i = 1; i <= 12; i++) post(bob, "Post " + i);
        HomeActivity home = home();
        // Bringing row 10 into view is the scroll that must load the rest; the wait then expects
        // all 12 to be held.
        row(home, 10);
        waitUntil(10, () -> home.mPostList.size() == 12);
        // List indexes 9 to 11 hold the oldest three, so the later posts were appended in order.
        assertEquals(List.of("Post 3", "Post 2", "Post 1"), texts(home.mPostList.subList(9, 12)));
    }

    @Test
    public void postAuthorOpensTheirProfileAndTimeline() throws Exception {
        post(user("bob")[0], "From bob");
        post(user("carl")[0], "From carl");
        HomeActivity home = home();
        // Row 2 is bob's post, since carl's newer post is row 1.
        tap(row(home, 2).findViewById(R.id.id_avatar_image));
        ProfileActivity profile = (ProfileActivity) next(home, 5);
        loaded(profile, profile.mPostsPagination);
        assertEquals("bob", profile.mProfile.getUser().getUsername());
        assertEquals(List.of("From bob"), texts(profile.mPostList));
    }

    @Test
    public void hashtagInPostTextOpensThatHashtagFeed() throws Exception {
        post(user("bob")[0], "Opening day #deer");
        post(user("carl")[0], "Big #elk");
        post(user("dan")[0], "More #Deer tonight");
        HomeActivity home = home();
        // Row 3 is the oldest post, bob's; its #deer span is tapped through the span's own click
        // handler.
        tapSpan(row(home, 3), TouchableSpan.LinkType.hashtag, "#deer");
        NewsfeedHashtagActivity tag = (NewsfeedHashtagActivity) next(home, 5);
        loaded(tag, tag.mPostsPagination);
        // Matching ignores case: #Deer is included and #elk is not, newest first.
        assertEquals(List.of("More #Deer tonight", "Opening day #deer"), texts(tag.mPostList));
    }

    @Test
    public void tappingAPostOpensItsDetailsWithComments() throws Exception {
        long id = post(user("bob")[0], "From bob").getLong("id");
        call("POST", "comment", user("carl")[0], new JSONObject().put("post_id", id).put("description", "Nice one"));
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_item_desc_text));
        Activity details = next(home, 5);
        // Three rows once loaded: the two before comments and the single comment.
        waitUntil(10, () -> ((RecyclerView) details.findViewById(R.id.id_feed_recyclerview)).getAdapter().getItemCount() == 3);
        assertEquals("Ann bob", ((TextView) details.findViewById(R.id.id_title_text)).getText().toString());
        TextView comment = row(details, 2).findViewById(R.id.id_item_comment_text);
        assertEquals("Nice one", comment.getText().toString());
    }

    @Test
    public void profileLinksOpenTheProfileOtherLinksTheWebView() throws Exception {
        user("carl");
        post(user("bob")[0], "Ask https://linkhost.example/carl or see https://example.org/deer");
        HomeActivity home = home();
        // A link to a user's profile URL opens that profile in the app rather than a browser.
        tapSpan(row(home, 1), TouchableSpan.LinkType.link, "https://linkhost.example/carl");
        ProfileActivity profile = (ProfileActivity) next(home, 5);
        loaded(profile, profile.mPostsPagination);
        assertEquals("carl", profile.mProfile.getUser().getUsername());

        // The home activity is still there, so its row can be tapped again; a URL that is not a
        // profile opens the in-app web view.
        tapSpan(row(home, 1), TouchableSpan.LinkType.link, "https://example.org/deer");
        WebView web = next(home, 5).findViewById(R.id.webView);
        assertEquals("https://example.org/deer", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void postPhotoAndVideoOpenTheirViewers() throws Exception {
        // Uploads one photo and a three-byte video through the multipart endpoint.
        JSONObject p = postWithMedia(user("bob")[0], "Trail cam", jpeg(File.createTempFile("photo", ".jpg")), new byte[]{1, 2, 3});
        String photo = p.getJSONArray("post_images").getJSONObject(0).getString("url");
        String video = p.getJSONArray("post_videos").getJSONObject(0).getString("video_url");
        HomeActivity home = home();
        tap(row(home, 1).findViewById(R.id.id_item_image));
        PostImagesActivity images = (PostImagesActivity) next(home, 5);
        // The images viewer receives the photo's server URL in its intent.
        assertEquals(List.of(photo), images.getIntent().getStringArrayListExtra("intent_images_url"));
        ImageView shown = images.findViewById(R.id.id_post_image);
        waitUntil(10, () -> shown.getDrawable() != null);
        // A drawable of this width shows that the photo bytes were fetched and decoded, not just
        // that the URL was passed.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());

        tap(row(home, 1).findViewById(R.id.id_video_play_image));
        PostVideoActivity player = (PostVideoActivity) next(home, 5);
        PlayerView view = player.findViewById(R.id.id_player_view);
        // The player is given the video URL the server returned.
        assertEquals(Uri.parse(video), view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        // Three bytes are no video: the player reports it and the screen says so.
        waitUntil(10, () -> player.findViewById(R.id.id_cant_play_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adInTheFeedOpensItsPageInTheBrowser() throws Exception {
        post(user("bob")[0], "From bob");
        // Another user creates an ad with its target URL and banner size.
        call("POST", "ads", user("shop")[0], new JSONObject().put("url", "https://outfitter.example/sale")
                .put("image", "https://outfitter.example/banner.jpg").put("width", 600).put("height", 300));
        HomeActivity home = home();
        // The ad is mixed into the feed at list index 1, so it is row 2 on screen.
        assertEquals(Post.PostType.ad, home.mPostList.get(1).getPostType());
        tap(row(home, 2).findViewById(R.id.id_ad_image));
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The ad opens its URL with ACTION_VIEW outside the app.
        assertEquals("https://outfitter.example/sale", browser.getDataString());
    }
}

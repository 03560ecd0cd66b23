/*
 * Drives profile, friends, following, blocking and reporting jobs through the app's screens
 * against the replacement server, then checks each outcome by reading the server as one of the
 * users. home signs in and keeps the token in mToken, which the server checks read, so each test
 * calls it before anything that uses mToken. menu and profileOf reach screens through the More tab
 * and the friend search; get, tl, list and reported read server data; popupMenu, titles and pick
 * work popup menus found through the window manager; redrawn records what a row showed at each
 * redraw during one tap.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Profile, friends and following jobs from the app's start against the replacement server.
 */
public class SocialJobsTest extends AppTestBase {
    /**
     * Token of the user signed in by home; it is null until home runs, and tl(mToken) or list(...,
     * mToken, ...) need it set.
     */
    private String mToken;

    @Test
    public void changeAvatarAndCover() throws Exception {
        HomeActivity home = home("ann");
        // Camera and storage are granted up front, so choosing a photo does not stop at a
        // permission request.
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Row 0 of the More tab opens the signed-in user's own profile, where the image edit
        // buttons are.
        ProfileActivity profile = (ProfileActivity) menu(home, 0);
        loaded(profile, profile.mPostsPagination);
        // A real 400 by 200 JPEG is written to the app's files directory so the gallery answer
        // points to a readable image.
        File photo = new File(profile.getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The same pick, crop and save path runs twice: first for the avatar, then for the cover.
        for (int edit : new int[]{R.id.id_profile_avatar_image_edit, R.id.id_profile_cover_image_edit}) {
            tap(header(profile).findViewById(edit));
            idle();
            popupView(profile, R.id.id_gallery_select_layout).performClick();
            // The gallery intent is answered with RESULT_OK and the file's Uri, as a picker app
            // would answer it.
            Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
            shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // The crop request is started only after the app handles the picked image, so the test
            // waits for the next started-for-result intent instead of reading it at once.
            waitUntil(5, () -> shadowOf(profile).peekNextStartedActivityForResult() != null);
            Intent cropping = shadowOf(profile).getNextStartedActivityForResult().intent;
            // Robolectric only records started intents, so the crop screen is started here from
            // the captured one.
            ImageCropActivity crop = (ImageCropActivity) start(cropping);
            crop.findViewById(R.id.id_post_text).performClick();
            crop.findViewById(R.id.id_save_text).performClick();
            // Saving asks for confirmation; the positive button accepts it.
            answer(AlertDialog.BUTTON_POSITIVE);
            waitUntil(5, crop::isFinishing);
            // The crop screen's result code is handed back to the profile with no data, answering
            // the request the profile made.
            shadowOf(profile).receiveResult(cropping, shadowOf(crop).getResultCode(), null);
        }
        JSONObject me = call("GET", "me", mToken, null).getJSONObject("data").getJSONObject("user");
        // The app's stored user must hold the same avatar and cover URLs the server reports, so
        // the upload reached both sides.
        assertEquals(me.getString("avatar"), AppContext.get().getUser_2().getAvatarURL());
        assertEquals(me.getString("cover_url"), AppContext.get().getUser_2().getCoverURL());
        assertTrue(me.getString("cover_url").startsWith("http://127.0.0.1:8080/uploads/"));
        // The profile screen's own user is compared under a wait, unlike the stored user above.
        waitUntil(5, () -> me.optString("cover_url").equals(profile.mProfile.getUser().getCoverURL()));
    }

    @Test
    public void followAndUnfollow() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        HomeActivity home = home("ann");
        ProfileActivity profile = profileOf(home, "bob");
        // The second header slot toggles following; its layout is tapped, not the button text
        // inside it.
        tap(header(profile).findViewById(R.id.id_second_btn_layout));
        // Bob's followers, read with bob's token at bob's timeline, reach one once the tap's
        // request lands.
        waitUntil(5, () -> list("followers/" + tl(bob), bob, "followers").length() == 1);
        assertEquals(profile.getString(R.string.profile_following), text(header(profile), R.id.id_profile_second_button));
        tap(header(profile).findViewById(R.id.id_second_btn_layout));
        waitUntil(5, () -> list("followers/" + tl(bob), bob, "followers").length() == 0);
        assertEquals(profile.getString(R.string.profile_follow), text(header(profile), R.id.id_profile_second_button));
    }

    @Test
    public void sendConfirmRejectFriendRequestAndUnfriend() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        String cat = register("cat", "secret1").getString("token");
        String dan = register("dan", "secret1").getString("token");
        HomeActivity home = home("ann");
        // Cat and dan send ann requests before the screens open, so ann can confirm one and reject
        // the other.
        call("POST", "friend/" + tl(mToken), cat, null);
        call("POST", "friend/" + tl(mToken), dan, null);

        tap(header(profileOf(home, "bob")).findViewById(R.id.id_first_btn_layout));
        // Ann's tap on bob's first slot sends a friend request, which shows in bob's incoming
        // list.
        waitUntil(5, () -> list("friend-requests", bob, "requests").length() == 1);

        ProfileActivity profile = profileOf(home, "cat");
        tap(header(profile).findViewById(R.id.id_first_btn_layout));
        // On a profile with a received request, the first slot opens a popup whose confirm entry
        // accepts it.
        pick(profile, profile.getString(R.string.requests_item_confirm));
        // The header changes once the app has the server's answer.
        waitUntil(5, () -> profile.getString(R.string.profile_friends).equals(text(header(profile), R.id.id_profile_first_button)));
        assertEquals(1, list("friends-list", cat, "friends").length());
        tap(header(profile).findViewById(R.id.id_first_btn_layout));
        pick(profile, profile.getString(R.string.requests_item_unfriend));
        waitUntil(5, () -> list("friends-list", cat, "friends").length() == 0);

        ProfileActivity fromDan = profileOf(home, "dan");
        tap(header(fromDan).findViewById(R.id.id_first_btn_layout));
        pick(fromDan, fromDan.getString(R.string.requests_item_reject));
        // Cat's request was confirmed and dan's rejected, so ann's incoming list ends empty.
        waitUntil(5, () -> list("friend-requests", mToken, "requests").length() == 0);
        // Ann has no friends left: cat was unfriended above and dan rejected.
        assertEquals(0, list("friends-list", mToken, "friends").length());
    }

    @Test
    public void friendRequestsAndSuggestions() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        String cat = register("cat", "secret1").getString("token");
        String dan = register("dan", "secret1").getString("token");
        HomeActivity home = home("ann");
        // Bob's request is sent before dan's; the check below expects row 0 to be bob's and row 1
        // dan's.
        call("POST", "friend/" + tl(mToken), bob, null);
        call("POST", "friend/" + tl(mToken), dan, null);
        FriendRequestsActivity screen = (FriendRequestsActivity) menu(home, 3);
        waitUntil(5, () -> screen.mFriendRequestsList.size() == 2);
        RecyclerView requests = rows(screen, "fragment_tag_requests_request");
        tap(row(requests, 0).findViewById(R.id.id_add_btn_layout));
        // Hiding dan's request removes it without a friendship, so ann's only friend is bob.
        tap(row(requests, 1).findViewById(R.id.id_hide_btn_layout));
        waitUntil(5, () -> list("friend-requests", mToken, "requests").length() == 0);
        assertEquals(tl(bob), list("friends-list", mToken, "friends").getJSONObject(0).getJSONObject("profile").getLong("timeline_id"));

        tap(screen.findViewById(R.id.id_suggested_btn));
        waitUntil(5, () -> screen.mFriendSuggestionsList.size() == 2);
        // Two suggestions, with cat first; adding cat sends cat a request, seen in cat's incoming
        // list.
        assertEquals("cat", screen.mFriendSuggestionsList.get(0).getUsername());
        tap(row(rows(screen, "fragment_tag_requests_suggestions"), 0).findViewById(R.id.id_add_btn_layout));
        waitUntil(5, () -> list("friend-requests", cat, "requests").length() == 1);
    }

    @Test
    public void myFriendsAndAFriendsFriends() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        String cat = register("cat", "secret1").getString("token");
        HomeActivity home = home("ann");
        // Ann and bob, then cat and bob, become friends, so bob has two friends and ann one.
        befriend(mToken, tl(mToken), bob, tl(bob));
        befriend(cat, tl(cat), bob, tl(bob));

        FriendsListActivity mine = (FriendsListActivity) menu(home, 2);
        waitUntil(5, () -> mine.mFriendsFriendList.size() == 1);
        // The friends button on bob's row opens bob's friends list, which holds ann and cat.
        tap(row(rows(mine, "fragment_tag_friends_friends"), 0).findViewById(R.id.id_friends_btn));
        FriendsListActivity bobs = (FriendsListActivity) next(mine, 5);
        waitUntil(5, () -> bobs.mFriendsFriendList.size() == 2);
        assertEquals("Ann bob's friends", text(bobs.getWindow().getDecorView(), R.id.id_title_text));

        ProfileActivity profile = (ProfileActivity) menu(home, 0);
        loaded(profile, profile.mPostsPagination);
        // On the signed-in user's own profile the first header slot opens that user's friends list
        // rather than a request popup.
        tap(header(profile).findViewById(R.id.id_first_btn_layout));
        FriendsListActivity fromProfile = (FriendsListActivity) next(profile, 5);
        waitUntil(5, () -> fromProfile.mFriendsFriendList.size() == 1);
        assertEquals("bob", fromProfile.mFriendsFriendList.get(0).getUsername());
    }

    @Test
    public void findPeople() throws Exception {
        register("bob", "secret1");
        register("bobby", "secret1");
        register("cat", "secret1");
        FriendRequestsActivity screen = (FriendRequestsActivity) menu(home("ann"), 3);
        tap(screen.findViewById(R.id.id_search_tab_btn));
        idle();
        // The search field lies outside the result list, so it is found from the list's root view.
        EditText search = rows(screen, "fragment_tag_requests_search").getRootView().findViewById(R.id.id_search_text);
        tap(search);
        search.setText("bob");
        // "bob" matches both bob and bobby; an email address then narrows the results to cat
        // alone.
        waitUntil(5, () -> screen.mSearchFriendsList.size() == 2);
        search.setText("cat@example.com");
        waitUntil(5, () -> screen.mSearchFriendsList.size() == 1 && screen.mSearchFriendsList.get(0).getUsername().equals("cat"));
    }

    @Test
    public void blockAndUnblock() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        HomeActivity home = home("ann");
        ProfileActivity profile = profileOf(home, "bob");
        tap(header(profile).findViewById(R.id.id_fourth_btn_layout));
        pick(profile, "Block");
        assertEquals(profile.getString(R.string.profile_block_user_alert), dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil(5, () -> profile.mProfile.isBlocked());
        // While blocked, bob's own request for ann's profile returns "error"; after unblocking it
        // returns "success" below.
        assertEquals("error", call("GET", "profile/" + tl(mToken), bob, null).getString("status"));

        tap(header(profile).findViewById(R.id.id_fourth_btn_layout));
        pick(profile, "Unblock");
        assertEquals(profile.getString(R.string.profile_unblock_user_alert), dialogMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil(5, () -> !profile.mProfile.isBlocked());
        assertEquals("success", call("GET", "profile/" + tl(mToken), bob, null).getString("status"));
    }

    @Test
    public void reportProfileAndPage() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        // Bob also owns a page; its timeline id is kept to check the page's report below.
        long page = call("POST", "pages", bob, new JSONObject().put("name", "Bob Outfitters"))
                .getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
        HomeActivity home = home("ann");
        ProfileActivity profile = profileOf(home, "bob");
        tap(header(profile).findViewById(R.id.id_fourth_btn_layout));
        pick(profile, profile.getString(R.string.profile_report));
        // The report is checked on the server as ann sees bob's profile, through its is_reported
        // flag.
        waitUntil(5, () -> reported(tl(bob)));
        tap(header(profile).findViewById(R.id.id_fourth_btn_layout));
        // Opening the menu again, the report entry now reads as reported.
        assertTrue(titles(profile).contains(profile.getString(R.string.profile_reported)));

        // Tab index 1 opens the global search screen.
        tapTab(home, 1);
        GlobalSearchActivity search = (GlobalSearchActivity) next(home, 5);
        ((EditText) search.findViewById(R.id.id_search_text)).setText("outfit");
        RecyclerView results = search.findViewById(R.id.id_search_recyclerview);
        // Two rows match "outfit"; the test opens row 1 as the page's profile.
        waitUntil(5, () -> results.getAdapter().getItemCount() == 2);
        row(results, 1).performClick();
        ProfileActivity pageProfile = (ProfileActivity) next(search, 5);
        loaded(pageProfile, pageProfile.mPostsPagination);
        // On a page's profile the report action sits in the second header slot, not in the more
        // menu.
        tap(header(pageProfile).findViewById(R.id.id_second_btn_layout));
        waitUntil(5, () -> reported(page));
        assertEquals(profile.getString(R.string.profile_reported), text(header(pageProfile), R.id.id_profile_second_button));
    }

    /**
     * Profile.ProfileMore.parseMoreArray leaves followers and following out of the profile's menu,
     * so the lists open here with the extras that NewsFeedFragment.navigateToMoreList would give.
     */
    @Test
    public void followersAndFollowingLists() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        String cat = register("cat", "secret1").getString("token");
        // Bob and cat follow each other, so each of bob's two lists holds only cat.
        call("POST", "follow/" + tl(bob), cat, null);
        call("POST", "follow/" + tl(cat), bob, null);
        HomeActivity home = home("ann");
        ProfileActivity profile = profileOf(home, "bob");
        tap(header(profile).findViewById(R.id.id_fourth_btn_layout));
        // The more menu shows friends, posts, block and report, with no followers or following
        // entries.
        assertEquals(List.of("0 Friends", "0 Posts", "Block", profile.getString(R.string.profile_report)), titles(profile));
        for (String type : new String[]{"followers_count", "following_count"}) {
            ProfileMoreListActivity list = (ProfileMoreListActivity) start(new Intent(profile, ProfileMoreListActivity.class)
                    .putExtra("intent_timeline_id", tl(bob)).putExtra("intent_more_data_type", type));
            RecyclerView users = list.findViewById(R.id.id_recyclerview);
            waitUntil(5, () -> users.getAdapter().getItemCount() == 1);
            assertEquals("Ann cat", text(row(users, 0), R.id.id_item_name_text));
            // The small header starts with the count, "1 ", for the single user.
            assertTrue(text(list.getWindow().getDecorView(), R.id.id_small_header_text).startsWith("1 "));
            if (type.equals("followers_count")) {
                // Ann follows cat from the followers list, raising cat's followers from bob alone
                // to bob and ann.
                row(users, 0).findViewById(R.id.id_follow_btn).performClick();
                waitUntil(5, () -> list("followers/" + tl(cat), cat, "followers").length() == 2);
            } else {
                // This second pass runs after ann followed cat in the first, so cat's row now
                // shows the following text; swapping the loop's order would break this check.
                assertEquals(list.getString(R.string.profile_following), text(row(users, 0), R.id.id_follow_btn));
            }
        }
    }

    @Test
    public void refusedFriendRequestAndFollowTurnBack() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        HomeActivity home = home("ann");
        ProfileActivity profile = profileOf(home, "bob");
        // Bob blocks ann after her profile screen has loaded, so the screen still shows the old
        // state when her next requests are turned down.
        call("POST", "block-user/" + tl(mToken), bob, null);
        List<Object> shown = redrawn(feed(profile), () -> profile.mProfile.getUser().getFriendshipStatus(),
                () -> tap(header(profile).findViewById(R.id.id_first_btn_layout)));
        // The first redraw shows requestSent, set before the request; the wait then sees it turned
        // back to noRequest after the refusal.
        assertEquals(User.FriendshipStatus.requestSent, shown.get(0));
        waitUntil(5, () -> profile.mProfile.getUser().getFriendshipStatus() == User.FriendshipStatus.noRequest);
        assertEquals(profile.getString(R.string.profile_add_friend), text(header(profile), R.id.id_profile_first_button));
        shown = redrawn(feed(profile), () -> profile.mProfile.getUser().getFollowStatus(),
                () -> tap(header(profile).findViewById(R.id.id_second_btn_layout)));
        // Following is likewise shown as true first, then turned back to false.
        assertTrue((Boolean) shown.get(0));
        waitUntil(5, () -> !profile.mProfile.getUser().getFollowStatus());
        assertEquals(profile.getString(R.string.profile_follow), text(header(profile), R.id.id_profile_second_button));
    }

    @Test
    public void confirmingAWithdrawnRequestKeepsItsButtons() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        HomeActivity home = home("ann");
        call("POST", "friend/" + tl(mToken), bob, null);
        FriendRequestsActivity screen = (FriendRequestsActivity) menu(home, 3);
        waitUntil(5, () -> screen.mFriendRequestsList.size() == 1);
        // Bob withdraws the request after the screen has loaded it, so the list still shows a
        // request the server no longer holds.
        call("DELETE", "friend/" + tl(mToken), bob, null);
        RecyclerView requests = rows(screen, "fragment_tag_requests_request");
        User user = screen.mFriendRequestsList.get(0);
        List<Object> shown = redrawn(requests, user::getConfirmStatus, () -> tap(row(requests, 0).findViewById(R.id.id_add_btn_layout)));
        // Confirming shows confirmed at once, then goes back to noStatus once the server answers,
        // and the add button stays visible so the row keeps its buttons.
        assertEquals(User.ConfirmStatus.confirmed, shown.get(0));
        waitUntil(5, () -> user.getConfirmStatus() == User.ConfirmStatus.noStatus);
        assertEquals(View.VISIBLE, row(requests, 0).findViewById(R.id.id_add_btn_layout).getVisibility());
        // The user's friendship status is left as a received request.
        assertEquals(User.FriendshipStatus.requestReceived, user.getFriendshipStatus());
    }

    /** Registers the signed-in user with interests and starts the app on its saved session. */
    private HomeActivity home(String name) throws Exception {
        // The token is kept in mToken before the app starts, for the server checks that follow.
        mToken = signIn(name).getString("token");
        return (HomeActivity) launchApp();
    }

    /** Taps a row of the More tab and returns the screen it opens. */
    private Activity menu(HomeActivity home, int row) {
        tapTab(home, 4);
        // Idling lets the More tab's fragment create its view, which is read by tag below.
        idle();
        View more = home.getSupportFragmentManager().findFragmentByTag("fragment_tag_more_tab").getView();
        // Row positions follow the menu's order: 0 opens the own profile, 2 the friends list and 3
        // friend requests, as the casts in the tests expect.
        tap(row((RecyclerView) more.findViewById(R.id.id_recyclerview), row));
        return next(home, 5);
    }

    /** Finds a user through the friend requests screen's search and opens the profile. */
    private ProfileActivity profileOf(HomeActivity home, String username) {
        FriendRequestsActivity screen = (FriendRequestsActivity) menu(home, 3);
        tap(screen.findViewById(R.id.id_search_tab_btn));
        RecyclerView results = rows(screen, "fragment_tag_requests_search");
        type(screen, R.id.id_search_text, username);
        // The first result row is opened, so a name matching several users opens whichever the
        // server lists first.
        waitUntil(5, () -> !screen.mSearchFriendsList.isEmpty());
        tap(row(results, 0).findViewById(R.id.id_item_name_text));
        ProfileActivity profile = (ProfileActivity) next(screen, 5);
        loaded(profile, profile.mPostsPagination);
        return profile;
    }

    /** The data of a GET as the user with this token. */
    private static JSONObject get(String path, String token) {
        try {
            // Checked exceptions become AssertionError, so this works inside the lambdas passed to
            // waitUntil and in the other helpers.
            return call("GET", path, token, null).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The timeline id of the user with this token. */
    private static long tl(String token) {
        // The timeline id, not the user id, is what the friend, follow, block and profile paths
        // take.
        return get("me", token).optJSONObject("user").optLong("timeline_id");
    }

    private static JSONArray list(String path, String token, String key) {
        // Returns the array under the key, for example "followers" from followers/<id> or
        // "requests" from friend-requests.
        return get(path, token).optJSONArray(key);
    }

    private boolean reported(long timelineId) {
        // The flag is read as the signed-in user sees the profile; a missing flag counts as false.
        return get("profile/" + timelineId, mToken).optBoolean("is_reported");
    }

    /** The list of the latest popup menu shown over the activity. */
    private static ListView popupMenu(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        ListView menu = null;
        // Each window root is walked down through single-child groups until a ListView; the last
        // such window in the window manager's list wins, and null comes back when none has one.
        for (View root : windows.getViews()) {
            while (root instanceof ViewGroup && !(root instanceof ListView) && ((ViewGroup) root).getChildCount() == 1) root = ((ViewGroup) root).getChildAt(0);
            if (root instanceof ListView) menu = (ListView) root;
        }
        return menu;
    }

    /** The titles of the popup menu on screen. */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ListView menu = popupMenu(activity);
        // Each adapter item is a MenuItem whose title is collected in list order.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    /** Taps the item of the popup menu on screen with this title. */
    private static void pick(Activity activity, String title) {
        // The position passed is the title's index in the menu list; idling lets the click's work
        // run.
        popupMenu(activity).performItemClick(null, titles(activity).indexOf(title), 0);
        idle();
    }

    /** The list of the FriendsFragment shown under this tag. */
    private static RecyclerView rows(androidx.fragment.app.FragmentActivity screen, String tag) {
        // Idling first lets a newly shown fragment create its view before it is looked up by tag.
        idle();
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.id_recyclerview);
    }

    /** Taps a button of the dialog on screen. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static RecyclerView feed(ProfileActivity profile) {
        View feed = profile.getSupportFragmentManager().findFragmentByTag("fragment_tag_profile_newsfeed").getView();
        // Row 0 of this feed is the profile header, used by header below.
        return feed.findViewById(R.id.id_feed_recyclerview);
    }

    private static View header(ProfileActivity profile) {
        return row(feed(profile), 0);
    }

    /**
     * The state read each time a row of the list was redrawn while the action ran. The app shows a
     * change before its request and turns it back when the server refuses, both within a tap.
     */
    private static List<Object> redrawn(RecyclerView list, Supplier<Object> state, Runnable action) {
        List<Object> shown = new ArrayList<>();
        // Every item-change notification, with or without a payload, reaches this three-argument
        // method, so each row redraw records the state once.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                shown.add(state.get());
            }
        };
        // The observer is attached only while the action runs, so redraws before or after the tap
        // are not recorded.
        list.getAdapter().registerAdapterDataObserver(observer);
        action.run();
        list.getAdapter().unregisterAdapterDataObserver(observer);
        return shown;
    }

    /** The view with this id in a popup window shown over the activity. */
    private static View popupView(Activity activity, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            // The first window that contains a view with the id returns it; with none, the test
            // fails.
            if (root.findViewById(id) != null) return root.findViewById(id);
        }
        throw new AssertionError("no popup");
    }
}

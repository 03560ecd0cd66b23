/*
 * Checks group flows through the group list and group profile screens: listing my groups,
 * searching all groups, joining and leaving, accepting an invite or finding it withdrawn, inviting
 * a friend and revoking, and the members and admins lists. Each test seeds other users and groups
 * through the API, starts the app as the signed-in user and reaches screens through the private
 * navigation helpers. It then checks both the screen and what the server reports. group returns a
 * timeline id, which joinStatus and members use for their profile and member queries.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Group jobs from the app's start against the replacement server.
 */
public class GroupJobsTest extends ProfileTestBase {

    @Test
    public void myGroupsAndSearchAllGroups() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        // A secret group from another user, used to show that search does not return it.
        call("POST", "groups", bob, new JSONObject().put("name", "Duck Hunters").put("group_type", "open"));
        call("POST", "groups", bob, new JSONObject().put("name", "Duck Secrets").put("group_type", "secret"));
        Activity home = home("ann");
        // Created after the home screen opened, yet present once the group list opens; my groups
        // lists only this one.
        group("Deer Camp", "closed");
        Activity screen = groups(home);
        RecyclerView rv = screen.findViewById(R.id.id_group_list_recyclerview);
        waitUntil(5, () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Deer Camp", name(rv));

        tap(screen.findViewById(R.id.id_group_search_tab_btn));
        // Both of bob's groups contain duck, but search returns only the open one.
        type(screen, R.id.id_search_groups_text, "duck");
        waitUntil(5, () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Duck Hunters", name(rv));
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(next(screen, 5) instanceof ProfileActivity);

        // Searching the secret group's name yields no rows and the empty-search text.
        type(screen, R.id.id_search_groups_text, "secrets");
        TextView none = screen.findViewById(R.id.id_no_results_textview);
        waitUntil(5, () -> rv.getAdapter().getItemCount() == 0 && none.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.group_search_empty), none.getText().toString());
    }

    @Test
    public void joinAndLeaveGroup() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        // Membership is counted by the group's timeline id, not its group id.
        long tl = call("POST", "groups", bob, new JSONObject().put("name", "Duck Hunters").put("group_type", "open"))
                .getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
        Activity profile = openGroup(home("ann"), "duck");
        // header is called again after the tap to check the slot's new label.
        tapSlot(header(profile, R.id.id_profile_first_button, R.string.profile_group_join));
        header(profile, R.id.id_profile_first_button, R.string.profile_group_joined);
        // The group now has two members, the creator and the joiner.
        assertEquals(2, members(bob, tl));

        tapSlot(header(profile, R.id.id_profile_first_button, R.string.profile_group_joined));
        header(profile, R.id.id_profile_first_button, R.string.profile_group_join);
        assertEquals(1, members(bob, tl));
    }

    @Test
    public void acceptGroupInvite() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        JSONObject g = call("POST", "groups", bob, new JSONObject().put("name", "Deer Camp").put("group_type", "closed")).getJSONObject("data");
        Activity home = home("ann");
        // The invite is sent after the app starts and before the group is opened, so the header
        // offers approve.
        call("POST", "group-invite", bob, new JSONObject().put("group_id", g.getLong("id")).put("user_id", mUserId));
        Activity profile = openGroup(home, "deer");
        tapSlot(header(profile, R.id.id_profile_first_button, R.string.profile_group_approve));
        header(profile, R.id.id_profile_first_button, R.string.profile_group_joined);
        assertEquals(2, members(bob, g.getJSONObject("profile").getLong("timeline_id")));
    }

    /** An invitation withdrawn while the screen shows it: accepting fails and the header goes back. */
    @Test
    public void acceptWithdrawnInviteRestoresHeader() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        JSONObject g = call("POST", "groups", bob, new JSONObject().put("name", "Deer Camp").put("group_type", "closed")).getJSONObject("data");
        Activity home = home("ann");
        JSONObject invite = new JSONObject().put("group_id", g.getLong("id")).put("user_id", mUserId);
        call("POST", "group-invite", bob, invite);
        Activity profile = openGroup(home, "deer");
        TextView approve = header(profile, R.id.id_profile_first_button, R.string.profile_group_approve);
        // The invitation is revoked while the header still offers approve, so the accept request
        // fails.
        call("POST", "group-revoke-invitation", bob, invite);
        tapSlot(approve);
        // The accept attempt is over once the progress dialog closes.
        waitUntil(5, () -> !ShadowProgressDialog.getLatestDialog().isShowing());
        header(profile, R.id.id_profile_first_button, R.string.profile_group_approve);
        // Membership on the server is unchanged.
        assertEquals(1, members(bob, g.getJSONObject("profile").getLong("timeline_id")));
    }

    @Test
    public void inviteFriendToGroupAndRevoke() throws Exception {
        JSONObject bob = register("bob", "secret1");
        Activity home = home("ann");
        // The two users become friends before the invite screen is searched.
        befriend(mToken, mTimelineId, bob.getString("token"), bob.getJSONObject("user").getLong("timeline_id"));
        long tl = group("Deer Camp", "closed");
        Activity profile = openMyGroup(home);
        tapSlot(header(profile, R.id.id_profile_second_button, R.string.invite));
        Activity invite = next(profile, 5);
        assertTrue(invite instanceof GroupPageInviteActivity);
        type(invite, R.id.id_name_search_text, "bob");
        inviteButton(invite, R.string.invite).performClick();
        // The join status bob's view of the group reports moves to 1 after the invite and back to
        // 0 after the revoke.
        waitUntil(5, () -> joinStatus(bob, tl) == 1);

        inviteButton(invite, R.string.invited).performClick();
        inviteButton(invite, R.string.invite);
        waitUntil(5, () -> joinStatus(bob, tl) == 0);
    }

    @Test
    public void groupMembersAndAdmins() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        Activity home = home("ann");
        call("POST", "group-join/" + group("Deer Camp", "open"), bob, null);
        Activity profile = openMyGroup(home);
        RecyclerView members = moreList(profile, "Members");
        assertEquals(2, members.getAdapter().getItemCount());
        // Pulled down, the list loads its first page again.
        SwipeRefreshLayout pull = ((Activity) members.getContext()).findViewById(R.id.id_refresh_layout);
        // SwipeRefreshLayout offers no getter for its listener, so it is read from the private
        // field and called after setRefreshing, as a real pull would do.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitUntil(5, () -> !ShadowProgressDialog.getLatestDialog().isShowing());
        // Still two after reloading, so the refresh replaces the first page rather than adding to
        // it.
        assertEquals(2, members.getAdapter().getItemCount());
        // Only the creator is an admin.
        assertEquals(1, moreList(profile, "Admins").getAdapter().getItemCount());
    }

    /** Creates a group as the signed-in user; returns its timeline id. */
    private long group(String name, String type) throws Exception {
        return call("POST", "groups", mToken, new JSONObject().put("name", name).put("group_type", type))
                .getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
    }

    /** Opens the group list from the home screen's groups tab. */
    private Activity groups(Activity home) {
        // Tab 3 of the home screen opens the group list.
        tapTab(home, 3);
        Activity list = next(home, 5);
        assertTrue(list instanceof GroupListActivity);
        return list;
    }

    /** Opens the first of my groups from the home screen. */
    private Activity openMyGroup(Activity home) {
        return openFirst(groups(home));
    }

    /** Finds a group through the group list's search tab and opens its profile. */
    private Activity openGroup(Activity home, String keyword) {
        Activity list = groups(home);
        tap(list.findViewById(R.id.id_group_search_tab_btn));
        type(list, R.id.id_search_groups_text, keyword);
        return openFirst(list);
    }

    private Activity openFirst(Activity list) {
        RecyclerView rv = list.findViewById(R.id.id_group_list_recyclerview);
        // Waits until the first row is laid out before tapping it.
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null);
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        return next(list, 5);
    }

    private static String name(RecyclerView rv) {
        // idle lets the adapter bind the row before its name is read.
        idle();
        return ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_group_list_name)).getText().toString();
    }

    private static int joinStatus(JSONObject user, long tl) {
        // Reads the group status from the given user's view of the group profile; exceptions
        // become AssertionError so this works inside waitUntil.
        try {
            return call("GET", "profile/" + tl, user.getString("token"), null).getJSONObject("data").getJSONObject("group")
                    .getJSONObject("statuses").getInt("join_status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int members(String token, long tl) throws Exception {
        // Counts the group's members as seen with the given token.
        return call("GET", "groupmembers/" + tl, token, null).getJSONObject("data").getJSONArray("group_members").length();
    }
}

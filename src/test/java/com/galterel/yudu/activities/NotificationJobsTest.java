/*
 * Checks notifications end to end: register and call set up users and actions on the server that
 * notify the signed-in user, then the app is launched and both its views and the server's state
 * are read back. The badge total is also kept in the preferences file yudu_preference under
 * notification_count, which the first test seeds and then watches drop. The live test waits for
 * its push subscription before acting, and the settings test walks from the More menu through two
 * screens.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.NotificationListAdapter;
import com.galterel.yudu.core.AppContext;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Notification jobs from the app's start against the replacement server.
 */
public class NotificationJobsTest extends AppTestBase {

    @Test
    public void listMarksReadAndSwipeDeletes() throws Exception {
        JSONObject ann = signIn("ann");
        long annId = ann.getJSONObject("user").getLong("id");
        String bob = register("bob", "secret1").getString("token");
        // One friend request and two follows leave three notifications for the signed-in user.
        call("POST", "friend/" + annId, bob, null);
        call("POST", "follow/" + annId, bob, null);
        call("POST", "follow/" + annId, register("cy", "secret1").getString("token"), null);
        // The badge total a push would have left.
        SharedPreferences prefs = AppContext.get().getSharedPreferences("yudu_preference", 0);
        // commit writes synchronously, so the value is in place before the app launches.
        prefs.edit().putInt("notification_count", 5).commit();
        Activity home = launchApp();
        waitUntil(5, () -> badge(home).getVisibility() == View.VISIBLE);
        // The badge shows the server's unread count of 3, not the stored 5.
        assertEquals("3", badge(home).getText().toString());

        home.findViewById(R.id.id_notifications_icon).performClick();
        // The badge is hidden as soon as the icon is clicked, before the list screen opens.
        assertEquals(View.GONE, badge(home).getVisibility());
        Activity screen = next(home, 5);
        RecyclerView list = screen.findViewById(R.id.id_feed_recyclerview);
        waitUntil(5, () -> list.getAdapter().getItemCount() == 3);
        idle();
        // Row 0 is the latest action, the second follow.
        assertEquals("Ann cy started following you.", desc(list, 0));
        // Marked read on the server; the stored badge loses the 3 that were shown.
        waitUntil(5, () -> prefs.getInt("notification_count", -1) == 2);
        assertEquals(0, call("GET", "notifications/count", ann.getString("token"), null).getJSONObject("data").getInt("unread"));

        // A swipe can be undone within 5 s; otherwise the row is deleted. Two rows swiped
        // together are both deleted.
        NotificationListAdapter adapter = (NotificationListAdapter) list.getAdapter();
        // Row 0 is swiped and then undone, so it must survive. Rows 1 and 2 are swiped one after
        // the other, and both must go.
        adapter.pendingRemoval(0);
        idle();
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_item_undo_text));
        adapter.pendingRemoval(1);
        adapter.pendingRemoval(2);
        // The wait is longer than the undo window, so both pending rows have time to be deleted.
        waitUntil(10, () -> adapter.getItemCount() == 1);
        idle();
        assertEquals("Ann cy started following you.", desc(list, 0));
        // The server keeps the single undone notification.
        assertEquals(1, call("GET", "notifications", ann.getString("token"), null).getJSONObject("data").getJSONArray("notifications").length());
    }

    @Test
    public void newNotificationUpdatesBadgeLive() throws Exception {
        long annId = signIn("ann").getJSONObject("user").getLong("id");
        String bob = register("bob", "secret1").getString("token");
        Activity home = launchApp();
        // Waiting for the subscription keeps the friend request from being sent before the app
        // listens for it.
        waitSubscribed("ann-notification-created");
        assertEquals(View.GONE, badge(home).getVisibility());

        call("POST", "friend/" + annId, bob, null);
        waitUntil(5, () -> badge(home).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(home).getText().toString());
    }

    @Test
    public void settingsSwitchEmailAndPushApart() throws Exception {
        String token = signIn("ann").getString("token");
        Activity home = launchApp();
        tapTab(home, 4);
        waitUntil(5, () -> home.findViewById(R.id.id_recyclerview) != null);
        RecyclerView menu = home.findViewById(R.id.id_recyclerview);
        // Scrolling lays out row 5, without which findViewHolderForAdapterPosition would return
        // null.
        menu.scrollToPosition(5);
        idle();
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        Activity settings = next(home, 5);
        settings.findViewById(R.id.id_notif_settings_btn).performClick();
        Activity screen = next(settings, 5);
        RecyclerView list = screen.findViewById(R.id.id_notification_setting_recyclerview);
        // Seven setting rows, and the first shows both channels enabled.
        waitUntil(5, () -> list.getAdapter().getItemCount() == 7);
        idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Push, Email", ((TextView) row.findViewById(R.id.id_notif_setting_selection_textview)).getText().toString());

        tap(row);
        Activity item = next(screen, 5);
        assertEquals("Friend requests", ((TextView) item.findViewById(R.id.id_notif_item_text)).getText().toString());
        // The item screen's toggle turns off push for friend requests. The settings screen's
        // toggle is the one that maps to all_notifications.
        tap(item.findViewById(R.id.id_push_notif_toggle));
        tap(screen.findViewById(R.id.id_push_notif_toggle));
        waitUntil(5, () -> !setting(token, "all_notifications"));
        waitUntil(5, () -> !setting(token, "push_friend_request"));
        // Email for friend requests stays on, so the two channels switch separately.
        assertTrue(setting(token, "email_friend_request"));
    }

    private static TextView badge(Activity home) {
        return home.findViewById(R.id.id_notifications_count_icon);
    }

    private static String desc(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_item_desc_text)).getText().toString();
    }

    /** The status of a notification setting on the server. */
    private static boolean setting(String token, String name) {
        try {
            String all = call("GET", "notification-settings", token, null).getJSONObject("data").toString();
            // The match is on raw JSON text, so it only finds a setting whose name comes directly
            // before its status with no spaces. Any other field order reads as false.
            return all.contains("\"name\":\"" + name + "\",\"status\":true");
        } catch (Exception e) {
            // Checked failures become an AssertionError so the method can be used inside waitUntil
            // lambdas.
            throw new AssertionError(e);
        }
    }
}

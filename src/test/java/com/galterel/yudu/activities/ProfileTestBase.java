package com.galterel.yudu.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

import org.json.JSONObject;

/**
 * Signing in and working a group's or page's profile screen, for the group and page jobs.
 */
public abstract class ProfileTestBase extends AppTestBase {
    protected String mToken;
    protected long mUserId, mTimelineId;

    /** Registers a user with interests, leaves the session and starts the app on the home screen. */
    protected Activity home(String name) throws Exception {
        JSONObject data = signIn(name);
        mToken = data.getString("token");
        mUserId = data.getJSONObject("user").getLong("id");
        mTimelineId = data.getJSONObject("user").getLong("timeline_id");
        // Location granted before, so the home screen asks for no permission.
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return launchApp();
    }

    /** The profile header's button (e.g. R.id.id_profile_first_button) once it shows the text. */
    protected static TextView header(Activity profile, int id, int text) {
        return shown(profile.findViewById(R.id.id_feed_recyclerview), id, profile.getString(text));
    }

    /** The first invite row's button once it shows the text. */
    protected static TextView inviteButton(Activity invite, int text) {
        return shown(invite.findViewById(R.id.id_recyclerview), R.id.id_invite_member_btn, invite.getString(text));
    }

    private static TextView shown(RecyclerView rv, int id, String text) {
        TextView[] b = new TextView[1];
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null
                && text.equals((b[0] = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString()));
        return b[0];
    }

    /** Clicks the profile header button's slot, which holds the click listener. */
    protected static void tapSlot(TextView button) {
        ((View) button.getParent()).performClick();
    }

    /** Picks the profile header's "more" entry with the word; returns the list it opens, loaded. */
    protected RecyclerView moreList(Activity profile, String word) {
        tapSlot(header(profile, R.id.id_profile_fourth_button, R.string.profile_more));
        clickMenuItem(word);
        Activity list = next(profile, 5);
        assertTrue(list instanceof ProfileMoreListActivity);
        RecyclerView rv = list.findViewById(R.id.id_recyclerview);
        waitUntil(5, () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }
}

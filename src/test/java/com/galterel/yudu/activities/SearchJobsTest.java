/*
 * Drives the global search from the home screen against the replacement server: another user first
 * creates a page, a group and a hashtagged post that all match one keyword, then the signed-in
 * user types it, reads the result rows, taps the hashtag and clears the field.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Global search from the app's start against the replacement server.
 */
public class SearchJobsTest extends AppTestBase {

    @Test
    public void searchFindsPeoplePagesGroupsAndHashtags() throws Exception {
        // The user "troutman" owns every searchable item, so the one keyword "trout" hits a
        // person, a page, a group and a hashtag.
        String bob = register("troutman", "secret1").getString("token");
        call("POST", "pages", bob, new JSONObject().put("name", "Trout Anglers"));
        call("POST", "groups", bob, new JSONObject().put("name", "Trout Club").put("group_type", "open"));
        call("POST", "post", bob, new JSONObject().put("description", "Opening day #trout"));
        signIn("ann");
        Activity home = launchApp();
        waitUntil(5, () -> home.findViewById(R.id.id_search_text) != null);
        tap(home.findViewById(R.id.id_search_text));
        Activity search = next(home, 5);
        assertTrue(search instanceof GlobalSearchActivity);

        type(search, R.id.id_search_text, "trout");
        RecyclerView list = search.findViewById(R.id.id_search_recyclerview);
        // Eight rows in all; titles are read only at positions 1, 3, 5 and 7, and the even rows
        // are not checked.
        waitUntil(5, () -> list.getAdapter().getItemCount() == 8);
        assertEquals("Ann troutman", text(list, 1));
        assertEquals("Trout Anglers", text(list, 3));
        assertEquals("Trout Club", text(list, 5));
        assertEquals("trout", text(list, 7));
        tap(list.findViewHolderForAdapterPosition(7).itemView);
        // The hashtag tap is checked through the intent the search screen started, not through a
        // running hashtag screen.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsfeedHashtagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("trout", opened.getStringExtra("intent_hashtag"));

        // An empty keyword clears the results without a request.
        type(search, R.id.id_search_text, "");
        // Checked right after typing, with no wait.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_no_results_textview).getVisibility());
    }

    private static String text(RecyclerView list, int position) {
        // A row further down may have no bound view holder, so it is scrolled to and the main
        // looper idled first; otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_item_title_text)).getText().toString();
    }
}

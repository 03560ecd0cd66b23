package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Page and business page jobs from the app's start against the replacement server.
 */
public class BusinessJobsTest extends AppTestBase {
    private String mToken;
    private long mTimelineId;
    private Activity mPages;

    @Test
    public void myPages() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        page(bob, "Bob Guides", "page");
        Activity home = home("ann");
        page(mToken, "Ann Outfitters", "business");
        Activity profile = openMyPage(home);
        assertEquals(1, ((RecyclerView) mPages.findViewById(R.id.id_group_list_recyclerview)).getAdapter().getItemCount());
        header(profile, R.id.id_profile_second_button, R.string.add);
    }

    @Test
    public void likePage() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        long tl = page(bob, "Bob Guides", "page");
        Activity home = home("ann");
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabs).getSpecByTag("home_tab_search")).getIndicatorAsView().performClick();
        Activity search = next(home, 5);
        ((EditText) search.findViewById(R.id.id_search_text)).setText("guides");
        RecyclerView rv = search.findViewById(R.id.id_search_recyclerview);
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity profile = next(search, 5);
        tap(header(profile, R.id.id_profile_first_button, R.string.profile_follow));
        header(profile, R.id.id_profile_first_button, R.string.profile_following);
        waitUntil(5, () -> likes(bob, tl) == 1);

        tap(header(profile, R.id.id_profile_first_button, R.string.profile_following));
        header(profile, R.id.id_profile_first_button, R.string.profile_follow);
        waitUntil(5, () -> likes(bob, tl) == 0);
    }

    @Test
    public void addPageMemberAndSeeMembersAndAdmins() throws Exception {
        JSONObject bob = register("bob", "secret1");
        Activity home = home("ann");
        call("POST", "friend/" + mTimelineId, bob.getString("token"), null);
        call("POST", "friend-requests/" + bob.getJSONObject("user").getLong("timeline_id"), mToken, null);
        page(mToken, "Ann Outfitters", "page");
        Activity profile = openMyPage(home);
        header(profile, R.id.id_profile_second_button, R.string.add).performClick();
        Activity invite = next(profile, 5);
        assertTrue(invite instanceof GroupPageInviteActivity);
        ((EditText) invite.findViewById(R.id.id_name_search_text)).setText("bob");
        inviteButton(invite, R.string.invite).performClick();
        inviteButton(invite, R.string.member);
        assertEquals(2, moreList(profile, "Members").getAdapter().getItemCount());
        assertEquals(1, moreList(profile, "Admins").getAdapter().getItemCount());

        inviteButton(invite, R.string.member).performClick();
        inviteButton(invite, R.string.invite);
        assertEquals(1, moreList(profile, "Members").getAdapter().getItemCount());
    }

    @Test
    public void viewAndEditBusinessAbout() throws Exception {
        Activity home = home("ann");
        long tl = call("POST", "pages", mToken, new JSONObject().put("name", "Ann Outfitters").put("page_type", "business")
                .put("category_id", 1).put("about", "Guided hunts")).getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
        Activity about = business(openMyPage(home), "About");
        assertTrue(about instanceof BusinessAboutActivity);
        EditText text = about.findViewById(R.id.id_business_about_content_textView);
        waitUntil(5, () -> text.getText().toString().equals("Guided hunts"));

        about.findViewById(R.id.id_business_about_edit_textView).performClick();
        text.setText("Guided hunts and lodging");
        about.findViewById(R.id.id_business_about_edit_textView).performClick();
        waitUntil(5, () -> "The page has been updated.".equals(dialogMessage()));
        assertEquals("Guided hunts and lodging", pageProfile(tl).getString("about"));

        about.findViewById(R.id.id_business_contact_edit_textView).performClick();
        ((EditText) about.findViewById(R.id.id_business_contact_phone_textView)).setText("5551234567");
        ((EditText) about.findViewById(R.id.id_business_contact_mail_textView)).setText("ann.example.com");
        ((EditText) about.findViewById(R.id.id_business_contact_website_textView)).setText("https://ann.example");
        ((EditText) about.findViewById(R.id.id_business_contact_location_textView)).setText("1 Lake Rd");
        about.findViewById(R.id.id_business_contact_edit_textView).performClick();
        assertEquals(about.getString(R.string.validation_email_empty), dialogMessage());

        ((EditText) about.findViewById(R.id.id_business_contact_mail_textView)).setText("ann@example.com");
        about.findViewById(R.id.id_business_contact_edit_textView).performClick();
        waitUntil(5, () -> pageProfile(tl).optJSONObject("contact_info").optString("email").equals("ann@example.com"));
        assertEquals("1 Lake Rd", pageProfile(tl).getJSONObject("contact_info").getString("address"));
    }

    @Test
    public void addServiceWithPhoto() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        Activity services = business(openMyPage(home), "Services");
        assertTrue(services instanceof BusinessServicesActivity);
        row(services, 2).findViewById(R.id.id_see_all_text).performClick();
        Activity add = next(services, 5);
        ((EditText) add.findViewById(R.id.id_service_name_editText)).setText("Guided elk hunt");
        ((EditText) add.findViewById(R.id.id_service_price_editText)).setText("125000");
        ((EditText) add.findViewById(R.id.id_service_description_editText)).setText("Five days in camp");
        add.findViewById(R.id.id_service_save_button).performClick();
        assertEquals(add.getString(R.string.enter_valid_duration), dialogMessage());

        add.findViewById(R.id.id_service_duration_editText).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.id_hourPicker)).setValue(2);
        picker.findViewById(R.id.doneButton).performClick();
        add.findViewById(R.id.id_service_save_button).performClick();
        assertEquals(add.getString(R.string.enter_valid_image), dialogMessage());

        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.service_imageView).performClick();
        shadowOf(AppContext.get()).getLatestPopupWindow().getContentView().findViewById(R.id.id_gallery_select_layout).performClick();
        File photo = File.createTempFile("elk", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        add.findViewById(R.id.id_service_save_button).performClick();
        waitUntil(5, () -> add.getString(R.string.added_service_successfully).equals(dialogMessage()));
        JSONObject service = services(tl).getJSONObject(0);
        assertEquals("Guided elk hunt", service.getString("service_name"));
        assertEquals("1250.00", service.getString("price"));
        assertEquals(7200, service.getLong("duration"));
        assertTrue(service.getString("image_url").contains("/uploads/"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(add.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(services);
        waitUntil(5, () -> "Guided elk hunt".equals(serviceName(services)));
    }

    @Test
    public void editHideAndDeleteService() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        call("POST", "page_service/" + tl + "/create", mToken, new JSONObject().put("service_name", "Duck blind")
                .put("price", "80.00").put("duration", 14400).put("description", "Morning hunt"));
        Activity services = business(openMyPage(home), "Services");
        row(services, 3).findViewById(R.id.id_edit_service_textView).performClick();
        Activity edit = next(services, 5);
        EditText name = edit.findViewById(R.id.id_service_name_editText);
        assertEquals("Duck blind", name.getText().toString());
        name.setText("Duck blind for two");
        edit.findViewById(R.id.id_service_save_button).performClick();
        waitUntil(5, () -> edit.getString(R.string.edited_service_successfully).equals(dialogMessage()));
        assertEquals("Duck blind for two", services(tl).getJSONObject(0).getString("service_name"));
        assertEquals("80.00", services(tl).getJSONObject(0).getString("price"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(services);
        waitUntil(5, () -> "Duck blind for two".equals(serviceName(services)));
        CheckBox shown = row(services, 3).findViewById(R.id.id_show_service_checkBox);
        assertTrue(shown.isChecked());
        shown.performClick();
        waitUntil(5, () -> !services(tl).optJSONObject(0).optBoolean("service_status"));

        row(services, 3).findViewById(R.id.id_delete_service_textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(5, () -> services(tl).length() == 0);
        waitUntil(5, () -> ((RecyclerView) services.findViewById(R.id.id_business_services_recyclerview)).getAdapter().getItemCount() == 4);
    }

    /** The row of the business list at the position, once laid out. */
    private static View row(Activity screen, int position) {
        RecyclerView rv = screen.findViewById(R.id.id_business_services_recyclerview);
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first service's name in the list, if a service row shows. */
    private static String serviceName(Activity services) {
        TextView name = row(services, 3).findViewById(R.id.id_service_title_textView);
        return name == null ? null : name.getText().toString();
    }

    /** The page's services as the server holds them. */
    private JSONArray services(long tl) {
        try {
            return pageProfile(tl).getJSONObject("page_services").getJSONArray("page_services");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picks an entry of a business page's menu (the profile header's list icon); returns the screen it opens. */
    private Activity business(Activity profile, String entry) {
        RecyclerView rv = profile.findViewById(R.id.id_feed_recyclerview);
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null
                && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_more_items_image).getVisibility() == View.VISIBLE);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_more_items_image).performClick();
        clickMenuItem(entry);
        return next(profile, 5);
    }

    /** The page's inner profile as the server holds it. */
    private JSONObject pageProfile(long tl) {
        try {
            return call("GET", "profile/" + tl, mToken, null).getJSONObject("data").getJSONObject("profile");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user with interests, leaves the session and starts the app on the home screen. */
    private Activity home(String name) throws Exception {
        JSONObject data = register(name, "secret1");
        mToken = data.getString("token");
        mTimelineId = data.getJSONObject("user").getLong("timeline_id");
        call("POST", "interests", mToken, new JSONObject().put("interests", "1,2"));
        saveSession(name + "@example.com", mToken);
        return launchApp();
    }

    /** Creates a page as the user; returns its timeline id. */
    private static long page(String token, String name, String type) throws Exception {
        return call("POST", "pages", token, new JSONObject().put("name", name).put("page_type", type).put("category_id", 1))
                .getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
    }

    /** Opens the first of my pages from the home screen's More tab. */
    private Activity openMyPage(Activity home) {
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabs).getSpecByTag("home_tab_more")).getIndicatorAsView().performClick();
        RecyclerView[] menu = new RecyclerView[1];
        waitUntil(5, () -> (menu[0] = home.findViewById(R.id.id_recyclerview)) != null && menu[0].findViewHolderForAdapterPosition(4) != null);
        menu[0].findViewHolderForAdapterPosition(4).itemView.performClick();
        mPages = next(home, 5);
        assertTrue(mPages instanceof PagesListActivity);
        RecyclerView rv = mPages.findViewById(R.id.id_group_list_recyclerview);
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity profile = next(mPages, 5);
        assertTrue(profile instanceof ProfileActivity);
        return profile;
    }

    /** Picks the profile header's "more" entry with the word; returns the list it opens, loaded. */
    private RecyclerView moreList(Activity profile, String word) {
        tap(header(profile, R.id.id_profile_fourth_button, R.string.profile_more));
        clickMenuItem(word);
        Activity list = next(profile, 5);
        assertTrue(list instanceof ProfileMoreListActivity);
        RecyclerView rv = list.findViewById(R.id.id_recyclerview);
        waitUntil(5, () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** The first invite row's button once it shows the text. */
    private static TextView inviteButton(Activity invite, int text) {
        return shown(invite.findViewById(R.id.id_recyclerview), R.id.id_invite_member_btn, invite.getString(text));
    }

    /** The profile header's button (e.g. R.id.id_profile_first_button) once it shows the text. */
    private static TextView header(Activity profile, int id, int text) {
        return shown(profile.findViewById(R.id.id_feed_recyclerview), id, profile.getString(text));
    }

    private static TextView shown(RecyclerView rv, int id, String text) {
        TextView[] b = new TextView[1];
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null
                && text.equals((b[0] = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString()));
        return b[0];
    }

    /** Taps a header button's slot, which holds the click listener. */
    private static void tap(TextView button) {
        ((View) button.getParent()).performClick();
    }

    private static int likes(String token, long tl) {
        try {
            JSONObject page = call("GET", "profile/" + tl, token, null).getJSONObject("data").getJSONObject("page");
            return page.getJSONArray("more_details").getJSONObject(0).getInt("count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Drives the app's page and business-page screens under Robolectric: users and pages are seeded
 * with direct server calls, and each test then checks both what the screens show and what the
 * server stores. Tests reach a screen through helpers such as openMyPage, searchPage and business,
 * which click an entry and take the activity that click starts. Screens load asynchronously, so
 * most checks poll with waitUntil. The server-side readers (members, role, settings, services,
 * pageProfile, likes) turn checked exceptions into AssertionError so they can run inside those
 * polling lambdas.
 */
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BusinessServicesAdapter;
import com.galterel.yudu.core.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;


/**
 * Page and business page jobs from the app's start against the replacement server.
 */
public class BusinessJobsTest extends ProfileTestBase {
    /**
     * Pages list started by the most recent openMyPage call; it stays null until that helper runs,
     * and myPages reads it afterwards to count the listed pages.
     */
    private Activity mPages;

    @Test
    public void myPages() throws Exception {
        // Bob's page is created before home("ann"), and ann's page with mToken after it. The final
        // count of 1 shows that the pages list holds only ann's page and not bob's.
        String bob = register("bob", "secret1").getString("token");
        page(bob, "Bob Guides", "page");
        Activity home = home("ann");
        page(mToken, "Ann Outfitters", "business");
        Activity profile = openMyPage(home);
        assertEquals(1, ((RecyclerView) mPages.findViewById(R.id.id_group_list_recyclerview)).getAdapter().getItemCount());
        // As owner, ann sees Add in the profile header's second slot; header both checks a slot's
        // label and returns the slot, which tapSlot can then take.
        header(profile, R.id.id_profile_second_button, R.string.add);
    }

    @Test
    public void likePage() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        // tl is the page's timeline id from page(), which every later server read takes.
        long tl = page(bob, "Bob Guides", "page");
        Activity profile = searchPage(home("ann"), "guides");
        // Following turns the first slot into Following, and the server count, read with bob's
        // token, is polled because the label can change before the request lands.
        tapSlot(header(profile, R.id.id_profile_first_button, R.string.profile_follow));
        header(profile, R.id.id_profile_first_button, R.string.profile_following);
        waitUntil(5, () -> likes(bob, tl) == 1);

        // A second tap on Following unfollows, so the slot toggles, and the stored count must fall
        // back to 0.
        tapSlot(header(profile, R.id.id_profile_first_button, R.string.profile_following));
        header(profile, R.id.id_profile_first_button, R.string.profile_follow);
        waitUntil(5, () -> likes(bob, tl) == 0);
    }

    /** The business screens like and report through their own calls, and redraw only once the server confirms. */
    @Test
    public void likeAndReportFromBusinessAbout() throws Exception {
        String bob = register("bob", "secret1").getString("token");
        long tl = page(bob, "Bob Guides", "business");
        Activity about = business(searchPage(home("ann"), "guides"), "About");
        TextView like = about.findViewById(R.id.id_profile_first_button);
        // The tap waits until the button reads Like, so it acts on the state the About screen has
        // loaded.
        waitUntil(5, () -> about.getString(R.string.profile_page_like).equals(like.getText().toString()));
        tap(like);
        waitUntil(5, () -> about.getString(R.string.profile_page_liked).equals(like.getText().toString()));
        // The count is asserted without polling, because the Liked label appears only after the
        // server's reply.
        assertEquals(1, likes(bob, tl));

        TextView report = about.findViewById(R.id.id_profile_second_button);
        tap(report);
        waitUntil(5, () -> about.getString(R.string.profile_reported).equals(report.getText().toString()));
        // The reported flag is read from the profile as ann sees it, using her mToken.
        assertTrue(call("GET", "profile/" + tl, mToken, null).getJSONObject("data").getBoolean("is_reported"));
    }

    @Test
    public void addPageMemberAndSeeMembersAndAdmins() throws Exception {
        JSONObject bob = register("bob", "secret1");
        Activity home = home("ann");
        // befriend takes each user's token and timeline id; bob's timeline id comes from the user
        // object in his register response.
        befriend(mToken, mTimelineId, bob.getString("token"), bob.getJSONObject("user").getLong("timeline_id"));
        long tl = page(mToken, "Ann Outfitters", "page");
        Activity profile = openMyPage(home);
        // The owner's Add slot starts the invite screen, which next returns and the assertion
        // checks by type.
        tapSlot(header(profile, R.id.id_profile_second_button, R.string.add));
        Activity invite = next(profile, 5);
        assertTrue(invite instanceof GroupPageInviteActivity);
        type(invite, R.id.id_name_search_text, "bob");
        // Invite turns bob's button into Member; the count of 2 then covers ann, who created the
        // page, plus bob.
        inviteButton(invite, R.string.invite).performClick();
        inviteButton(invite, R.string.member);
        // The button changes before the app's request reaches the server.
        waitUntil(5, () -> members(tl) == 2);
        // moreList opens a named list from the profile: Members shows both users, while Admins
        // holds only ann.
        assertEquals(2, moreList(profile, "Members").getAdapter().getItemCount());
        assertEquals(1, moreList(profile, "Admins").getAdapter().getItemCount());

        // Tapping Member again removes bob: the button returns to Invite and the server count
        // drops back to 1.
        inviteButton(invite, R.string.member).performClick();
        inviteButton(invite, R.string.invite);
        waitUntil(5, () -> members(tl) == 1);
        assertEquals(1, moreList(profile, "Members").getAdapter().getItemCount());
    }

    @Test
    public void viewAndEditBusinessAbout() throws Exception {
        Activity home = home("ann");
        // Seeded with a direct call instead of page() because page() sends no about text, and this
        // test needs about text for the About screen to show.
        long tl = call("POST", "pages", mToken, new JSONObject().put("name", "Ann Outfitters").put("page_type", "business")
                .put("category_id", 1).put("about", "Guided hunts")).getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
        Activity about = business(openMyPage(home), "About");
        assertTrue(about instanceof BusinessAboutActivity);
        EditText text = about.findViewById(R.id.id_business_about_content_textView);
        waitUntil(5, () -> text.getText().toString().equals("Guided hunts"));

        // The same edit control toggles: the first tap opens the text for editing and the second
        // tap saves it, which brings up the updated dialog.
        tap(about.findViewById(R.id.id_business_about_edit_textView));
        type(about, R.id.id_business_about_content_textView, "Guided hunts and lodging");
        tap(about.findViewById(R.id.id_business_about_edit_textView));
        waitUntil(5, () -> "The page has been updated.".equals(dialogMessage()));
        assertEquals("Guided hunts and lodging", pageProfile(tl).getString("about"));

        tap(about.findViewById(R.id.id_business_contact_edit_textView));
        type(about, R.id.id_business_contact_phone_textView, "5551234567");
        // The mail has no @, so the save shows the validation_email_empty message instead of
        // saving.
        type(about, R.id.id_business_contact_mail_textView, "ann.example.com");
        type(about, R.id.id_business_contact_website_textView, "https://ann.example");
        type(about, R.id.id_business_contact_location_textView, "1 Lake Rd");
        tap(about.findViewById(R.id.id_business_contact_edit_textView));
        assertEquals(about.getString(R.string.validation_email_empty), dialogMessage());

        // Only the mail is retyped; phone, website and location keep what was typed before, and
        // the saved address proves they were sent too.
        type(about, R.id.id_business_contact_mail_textView, "ann@example.com");
        tap(about.findViewById(R.id.id_business_contact_edit_textView));
        waitUntil(5, () -> pageProfile(tl).optJSONObject("contact_info").optString("email").equals("ann@example.com"));
        assertEquals("1 Lake Rd", pageProfile(tl).getJSONObject("contact_info").getString("address"));
    }

    @Test
    public void addServiceWithPhoto() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        Activity services = business(openMyPage(home), "Services");
        assertTrue(services instanceof BusinessServicesActivity);
        // Position 2 of the services list holds the add-service link; settled then waits for the
        // reload that follows resume, so the tap lands on a stable row.
        waitUntil(5, () -> services.getString(R.string.add_service).equals(((TextView) row(services, 2).findViewById(R.id.id_see_all_text)).getText().toString()));
        settled(services);
        tap(row(services, 2).findViewById(R.id.id_see_all_text));
        Activity add = next(services, 5);
        type(add, R.id.id_service_name_editText, "Guided elk hunt");
        // Typed 125000 is stored as 1250.00, so the field is in hundredths: 125000 / 100 =
        // 1250.00.
        type(add, R.id.id_service_price_editText, "125000");
        type(add, R.id.id_service_description_editText, "Five days in camp, café included");
        tap(add.findViewById(R.id.id_service_save_button));
        // Saving without a duration is stopped first with enter_valid_duration.
        assertEquals(add.getString(R.string.enter_valid_duration), dialogMessage());

        tap(add.findViewById(R.id.id_service_duration_editText));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.id_hourPicker)).setValue(2);
        tap(picker.findViewById(R.id.doneButton));
        tap(add.findViewById(R.id.id_service_save_button));
        // With name, price, description and duration filled in, the missing image is the check
        // that remains.
        assertEquals(add.getString(R.string.enter_valid_image), dialogMessage());

        // Camera and storage permissions are granted beforehand, so tapping the image goes
        // straight to the source popup.
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(add.findViewById(R.id.service_imageView));
        // The gallery entry of the popup starts an activity for result, which receiveResult
        // answers below.
        shadowOf(AppContext.get()).getLatestPopupWindow().getContentView().findViewById(R.id.id_gallery_select_layout).performClick();
        File photo = jpeg(File.createTempFile("elk", ".jpg"));
        // The add screen gets back the intent it started plus a file URI for a JPEG written by
        // jpeg, as if the gallery had returned that photo.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        tap(add.findViewById(R.id.id_service_save_button));
        waitUntil(5, () -> add.getString(R.string.added_service_successfully).equals(dialogMessage()));
        // The page had no services before, so the new one is at index 0.
        JSONObject service = services(tl).getJSONObject(0);
        assertEquals("Guided elk hunt", service.getString("service_name"));
        assertEquals("1250.00", service.getString("price"));
        assertEquals("Five days in camp, café included", service.getString("description"));
        assertEquals(7200, service.getLong("duration"));
        // An image_url under /uploads/ shows that the photo was uploaded with the service.
        assertTrue(service.getString("image_url").contains("/uploads/"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog finishes the add screen; idle runs the pending work so
        // isFinishing is true.
        idle();
        assertTrue(add.isFinishing());
        // Resuming the services screen by hand makes it load its list again, after which the new
        // service shows in row 3.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(services);
        waitUntil(5, () -> "Guided elk hunt".equals(serviceName(services)));
    }

    @Test
    public void editHideAndDeleteService() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        // Seeded straight on the server with price 80.00 and 14400 seconds, so the screen's first
        // load already lists it.
        call("POST", "page_service/" + tl + "/create", mToken, new JSONObject().put("service_name", "Duck blind")
                .put("price", "80.00").put("duration", 14400).put("description", "Morning hunt"));
        Activity services = business(openMyPage(home), "Services");
        waitUntil(5, () -> "Duck blind".equals(serviceName(services)));
        settled(services);
        // Row 3 is the first service row, the same row serviceName reads.
        tap(row(services, 3).findViewById(R.id.id_edit_service_textView));
        Activity edit = next(services, 5);
        EditText name = edit.findViewById(R.id.id_service_name_editText);
        assertEquals("Duck blind", name.getText().toString());
        type(edit, R.id.id_service_name_editText, "Duck blind for two");
        tap(edit.findViewById(R.id.id_service_save_button));
        waitUntil(5, () -> edit.getString(R.string.edited_service_successfully).equals(dialogMessage()));
        assertEquals("Duck blind for two", services(tl).getJSONObject(0).getString("service_name"));
        // The price is still 80.00, so saving a new name leaves the other stored fields as they
        // were.
        assertEquals("80.00", services(tl).getJSONObject(0).getString("price"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(services);
        waitUntil(5, () -> "Duck blind for two".equals(serviceName(services)));
        CheckBox shown = row(services, 3).findViewById(R.id.id_show_service_checkBox);
        // A service seeded without a status shows as visible, so its checkbox starts checked.
        assertTrue(shown.isChecked());
        BusinessServicesAdapter adapter = (BusinessServicesAdapter) ((RecyclerView) services.findViewById(R.id.id_business_services_recyclerview)).getAdapter();
        // The adapter's current list object is kept so that a reload can be detected by identity
        // after the toggle.
        Object shownList = adapter.getServices();
        tap(shown);
        // Unchecking stores service_status false; optJSONObject and optBoolean give false instead
        // of throwing if the entry is absent.
        waitUntil(5, () -> !services(tl).optJSONObject(0).optBoolean("service_status"));
        // The screen then loads its list again; the rows are tapped once it has.
        waitUntil(5, () -> adapter.getServices() != shownList);

        tap(row(services, 3).findViewById(R.id.id_delete_service_textView));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(5, () -> services(tl).length() == 0);
        // With no services left, the adapter holds 4 rows.
        waitUntil(5, () -> ((RecyclerView) services.findViewById(R.id.id_business_services_recyclerview)).getAdapter().getItemCount() == 4);
    }

    @Test
    public void serviceWithShortDescriptionLinesShowsLearnMore() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        call("POST", "page_service/" + tl + "/create", mToken, new JSONObject().put("service_name", "Duck blind")
                .put("price", "80.00").put("duration", 14400).put("description", "Elk\nDeer\nDuck\nGoose"));
        Activity services = business(openMyPage(home), "Services");
        waitUntil(5, () -> "Duck blind".equals(serviceName(services)));
        // The four short lines get the row's description a trailing Learn More, checked once the
        // seeded service shows.
        waitUntil(5, () -> text(row(services, 3), R.id.id_service_description_textView).endsWith("Learn More"));
    }

    @Test
    public void generalAndPageInfoSettings() throws Exception {
        Activity home = home("ann");
        long tl = page(mToken, "Ann Outfitters", "business");
        Activity settings = business(openMyPage(home), "Settings");
        assertTrue(settings instanceof BusinessSettingsActivity);
        // The page, its roles and the country codes load in a chain; a later step redraws the rows.
        waitUntil(5, () -> !ShadowProgressDialog.getLatestDialog().isShowing());
        // Row 3 of the settings list is the general section and row 6 the page-info section; rows
        // 8 to 10 hold the role entries used in the next test.
        View general = row(settings, 3);
        // Tapping the unpublished and disable-posts options then saving stores visibility
        // unpublished and visitor_post disable.
        tap(general.findViewById(R.id.id_page_unpublished_text));
        tap(general.findViewById(R.id.id_disable_posts_text));
        tap(general.findViewById(R.id.id_save_text));
        waitUntil(5, () -> "The page has been updated.".equals(dialogMessage()));
        assertEquals("unpublished", settings(tl).getString("visibility"));
        assertEquals("disable", settings(tl).getString("visitor_post"));

        View info = row(settings, 6);
        // ann@ is not a valid email, so saving shows a message and the later checks still see the
        // earlier values.
        type(info, R.id.id_email_text, "ann@");
        tap(info.findViewById(R.id.id_save_text));
        assertEquals("Please enter a valid Email", dialogMessage());

        tap(info.findViewById(R.id.id_categories_layout));
        clickMenuItem("Lodge");
        // The row is looked up again after each menu pick, because the pick can redraw the list
        // and leave the earlier view stale.
        info = row(settings, 6);
        tap(info.findViewById(R.id.id_phone_country_code_layout));
        clickMenuItem("+44");
        info = row(settings, 6);
        type(info, R.id.id_description_text, "Lakeside lodge");
        type(info, R.id.id_phone_no_text, "5551234567");
        type(info, R.id.id_email_text, "ann@example.com");
        type(info, R.id.id_city_text, "Bend");
        tap(info.findViewById(R.id.id_save_text));
        waitUntil(5, () -> "Bend".equals(settings(tl).optString("city")));
        JSONObject saved = settings(tl);
        // Picking Lodge is stored as category_id 5 and the +44 pick as country_code.
        assertEquals(5, saved.getInt("category_id"));
        assertEquals("+44", saved.getString("country_code"));
        assertEquals("5551234567", saved.getString("phone"));
        assertEquals("ann@example.com", saved.getString("email"));
        // The description typed here is stored as the page profile's about field, not under
        // settings.
        assertEquals("Lakeside lodge", pageProfile(tl).getString("about"));
    }

    @Test
    public void assignChangeAndRemoveEditorRoles() throws Exception {
        JSONObject bob = register("bob", "secret1");
        Activity home = home("ann");
        befriend(mToken, mTimelineId, bob.getString("token"), bob.getJSONObject("user").getLong("timeline_id"));
        long tl = page(mToken, "Ann Outfitters", "business");
        Activity settings = business(openMyPage(home), "Settings");
        // Row 8's see-all link starts the role-assignment screen.
        tap(row(settings, 8).findViewById(R.id.id_see_all_text));
        Activity assign = next(settings, 5);
        assertTrue(assign instanceof BusinessAssignRoleActivity);
        type(assign, R.id.id_search_user_text, "bob");
        RecyclerView found = assign.findViewById(R.id.id_role_recyclerview);
        // Search results arrive asynchronously; the first one is taken as bob.
        waitUntil(5, () -> found.findViewHolderForAdapterPosition(0) != null);
        tap(found.findViewHolderForAdapterPosition(0).itemView);
        tap(assign.findViewById(R.id.id_role_layout));
        clickMenuItem("editor");
        tap(assign.findViewById(R.id.id_assign_text));
        // Bob is shown with the display name Ann bob, which the dialog and the row both use.
        waitUntil(5, () -> "Ann bob is now an editor of Ann Outfitters.".equals(dialogMessage()));
        // Picking editor gives bob role_id 2 on the server.
        assertEquals(2, role(tl, "bob"));
        assign.onBackPressed();
        // Back sets the assignment screen's result; receiveResult hands it to settings with
        // assign's own intent, after which settings lists bob in row 10.
        shadowOf(settings).receiveResult(assign.getIntent(), shadowOf(assign).getResultCode(), null);

        waitUntil(5, () -> row(settings, 10).findViewById(R.id.id_username_text) != null);
        View bobRow = row(settings, 10);
        assertEquals("Ann bob", ((TextView) bobRow.findViewById(R.id.id_username_text)).getText().toString());
        tap(bobRow.findViewById(R.id.id_edit_btn));
        // The edit button opens the role picker and a second tap on the same button saves the
        // pick.
        tap(bobRow.findViewById(R.id.id_role_edit_text));
        clickMenuItem("admin");
        tap(row(settings, 10).findViewById(R.id.id_edit_btn));
        // Switching to admin is stored as role_id 1.
        waitUntil(5, () -> role(tl, "bob") == 1);
        waitUntil(5, () -> "admin".equals(((TextView) row(settings, 10).findViewById(R.id.id_user_role_text)).getText().toString()));

        tap(row(settings, 10).findViewById(R.id.id_role_delete_icon));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once bob is removed he is no longer among the editors, so role falls back to 3.
        waitUntil(5, () -> role(tl, "bob") == 3);
        // The screen drops Bob's row once it has the server's answer.
        waitUntil(5, () -> ((RecyclerView) settings.findViewById(R.id.id_settings_recyclerview)).getAdapter().getItemCount() == 11);
        // Row 9 is ann, the only admin left; deleting her is refused with a message, and her
        // role_id stays 1.
        tap(row(settings, 9).findViewById(R.id.id_role_delete_icon));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(5, () -> "A page needs at least one admin.".equals(dialogMessage()));
        assertEquals(1, role(tl, "ann"));
    }

    /** How many members the server holds for the page. */
    private int members(long tl) {
        try {
            // Counts every page_members entry, creator included, so one invited member reads as 2.
            return call("GET", "pagemembers/" + tl, mToken, null).getJSONObject("data").getJSONArray("page_members").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The role id the server gives the user on the page (3 for a plain member). */
    private int role(long tl, String username) {
        try {
            // Looks the user up by username in pageeditors; anyone not listed there, such as a
            // removed editor, gets 3.
            JSONArray editors = call("GET", "pageeditors/" + tl, mToken, null).getJSONObject("data").getJSONArray("page_members");
            for (int i = 0; i < editors.length(); i++) {
                JSONObject p = editors.getJSONObject(i).getJSONObject("profile");
                // Returns on the first match; an empty list falls through to 3.
                if (p.getString("username").equals(username)) return p.getInt("role_id");
            }
            return 3;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject settings(long tl) {
        try {
            // Fails with AssertionError if the profile has no settings object, even inside a poll.
            return pageProfile(tl).getJSONObject("settings");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of the business screen's list at the position, once laid out. */
    private static View row(Activity screen, int position) {
        // The list is chosen by screen type: the settings screen uses its settings list, and every
        // other screen uses the services list.
        RecyclerView rv = screen.findViewById(screen instanceof BusinessSettingsActivity ? R.id.id_settings_recyclerview
                : R.id.id_business_services_recyclerview);
        // A view holder exists only for laid-out rows, so the scroll is repeated on each try until
        // the position has one.
        waitUntil(5, () -> {
            rv.scrollToPosition(position);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until the services screen has kept the same list for half a second: it loads the list
     * when created and again when resumed, and the second load redraws the rows.
     */
    private static void settled(Activity services) {
        BusinessServicesAdapter adapter = (BusinessServicesAdapter) ((RecyclerView) services.findViewById(R.id.id_business_services_recyclerview)).getAdapter();
        // One-element arrays let the lambda keep the last list and the time it changed across
        // polls.
        Object[] list = {null};
        long[] since = {0};
        waitUntil(5, () -> {
            if (adapter.getServices() != list[0]) {
                list[0] = adapter.getServices();
                since[0] = System.currentTimeMillis();
            }
            // since starts at 0, so the first poll records the list; the wait ends only after 500
            // ms in which the list object stayed the same by identity.
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    /** The first service's name in the list, if a service row shows. */
    private static String serviceName(Activity services) {
        // Row 3 can hold a layout without a title view, in which case the lookup gives null and so
        // does the result.
        TextView name = row(services, 3).findViewById(R.id.id_service_title_textView);
        return name == null ? null : name.getText().toString();
    }

    /** The page's services as the server holds them. */
    private JSONArray services(long tl) {
        try {
            // The services sit under page_services twice: first an object, then an array of the
            // same name inside it.
            return pageProfile(tl).getJSONObject("page_services").getJSONArray("page_services");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picks an entry of a business page's menu (the profile header's list icon); returns the screen it opens. */
    private Activity business(Activity profile, String entry) {
        RecyclerView rv = profile.findViewById(R.id.id_feed_recyclerview);
        // Waits until the header at position 0 is laid out and its list icon is visible before
        // clicking that icon.
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null
                && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_more_items_image).getVisibility() == View.VISIBLE);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_more_items_image).performClick();
        // clickMenuItem picks the named entry, and next returns the screen that entry starts.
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

    /** Creates a page as the user; returns its timeline id. */
    private static long page(String token, String name, String type) throws Exception {
        // Sends category_id 1 and no about text; the id is read from data.profile.timeline_id of
        // the reply.
        return call("POST", "pages", token, new JSONObject().put("name", name).put("page_type", type).put("category_id", 1))
                .getJSONObject("data").getJSONObject("profile").getLong("timeline_id");
    }

    /** Finds a page through the home screen's search tab and opens its profile. */
    private Activity searchPage(Activity home, String keyword) {
        // Tab 1 starts the search screen as a new activity.
        tapTab(home, 1);
        Activity search = next(home, 5);
        ((EditText) search.findViewById(R.id.id_search_text)).setText(keyword);
        RecyclerView rv = search.findViewById(R.id.id_search_recyclerview);
        // The page is taken from position 1 of the results, which the poll waits to be laid out.
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        return next(search, 5);
    }

    /** Opens the first of my pages from the home screen's More tab. */
    private Activity openMyPage(Activity home) {
        tapTab(home, 4);
        RecyclerView[] menu = new RecyclerView[1];
        // The More tab's list is looked up inside the poll, because it may not exist yet; entry 4
        // opens the pages list.
        waitUntil(5, () -> (menu[0] = home.findViewById(R.id.id_recyclerview)) != null && menu[0].findViewHolderForAdapterPosition(4) != null);
        menu[0].findViewHolderForAdapterPosition(4).itemView.performClick();
        mPages = next(home, 5);
        assertTrue(mPages instanceof PagesListActivity);
        RecyclerView rv = mPages.findViewById(R.id.id_group_list_recyclerview);
        waitUntil(5, () -> rv.findViewHolderForAdapterPosition(0) != null);
        // Opens the first listed page, so a test that owns more than one page gets whichever is
        // listed first.
        tap(rv.findViewHolderForAdapterPosition(0).itemView);
        Activity profile = next(mPages, 5);
        assertTrue(profile instanceof ProfileActivity);
        return profile;
    }

    private static int likes(String token, long tl) {
        try {
            // Reads the page with the given token; the like count is the count field of the first
            // more_details entry.
            JSONObject page = call("GET", "profile/" + tl, token, null).getJSONObject("data").getJSONObject("page");
            return page.getJSONArray("more_details").getJSONObject(0).getInt("count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

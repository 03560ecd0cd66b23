/*
 * Drives the More tab from a signed-in launch and checks where each tap leads. Menu rows and
 * settings buttons are matched against the short class name of the next started activity. The
 * invite screen's SMS, Facebook, Messenger and e-mail buttons are checked through their intents,
 * toasts, snackbars and dialogs. moreTab, menuRow and inviteScreen build on one another, so every
 * test starts from the same signed-in launch. The nested Contacts provider, registered under the
 * contacts authority, answers any query with two fixed rows so the e-mail list has known content.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The More tab's menu, the settings screen and the invites, from the app's start.
 */
public class MenuJobsTest extends AppTestBase {

    /** The phone's contacts, as Android's contacts provider answers the app's e-mail query. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true tells the platform the provider loaded, so queries against it are served.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever projection the app asks for, and each row fills it in
            // order with exactly three values. The app's query must therefore request three
            // columns, because MatrixCursor.addRow throws when the counts differ. Selection,
            // arguments and sort order are ignored, so every query returns the same two rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Bob Stone", "bob@example.com", null});
            cursor.addRow(new Object[]{"Cat Ray", "cat@example.com", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert yields no URI, and delete and update below report 0
            // rows, so the two rows stay the same between queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs in from the start and opens the More tab. */
    private HomeActivity moreTab() throws Exception {
        signIn("ann");
        HomeActivity home = (HomeActivity) launchApp();
        // Tab position 4 is the one whose menu rows the tests below tap.
        tapTab(home, 4);
        return home;
    }

    /** Taps a menu row and returns the screen it opens. */
    private Activity menuRow(HomeActivity home, int position) {
        RecyclerView menu = home.findViewById(R.id.id_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and
        // itemView would then throw, so the position must be on screen.
        tap(menu.findViewHolderForAdapterPosition(position).itemView);
        return next(home, 1);
    }

    /** The screen the last tap asked for. */
    private static String opened(Activity from) {
        // The shadow removes the intent it returns, so each call yields the next started activity
        // and null once none is left. This lets the loops below check each tap on its own.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getShortClassName drops the package prefix, giving for example
        // ".activities.ProfileActivity" for a class inside the app's package.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    private Activity inviteScreen() throws Exception {
        // The host starts Facebook's init provider, and INTERNET is granted at install.
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.INTERNET);
        // The provider is created and its onCreate run before moreTab launches the app, so the SDK
        // is set up when the invite screen opens.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Row 1 of the menu is the invite screen, as the screens array in the first test shows.
        return menuRow(moreTab(), 1);
    }

    @Test
    public void menuAndSettingsRowsOpenTheirScreens() throws Exception {
        HomeActivity home = moreTab();
        RecyclerView menu = home.findViewById(R.id.id_recyclerview);
        // Adapter positions 0 to 5 map in order to these names, so reordering the menu means
        // reordering this array.
        String[] screens = {".activities.ProfileActivity", ".activities.InviteActivity", ".activities.FriendsListActivity",
                ".activities.FriendRequestsActivity", ".activities.PagesListActivity", ".activities.SettingsActivity"};
        for (int i = 0; i < screens.length; i++) {
            tap(menu.findViewHolderForAdapterPosition(i).itemView);
            assertEquals(screens[i], opened(home));
        }

        // Row 5 is tapped again through menuRow to obtain the settings activity itself and drive
        // its buttons.
        Activity settings = menuRow(home, 5);
        // buttons and targets are parallel: the button at index i must open the class at the same
        // index.
        int[] buttons = {R.id.id_acc_settings_btn, R.id.id_interests_btn, R.id.id_notif_settings_btn, R.id.id_change_pass_btn};
        String[] targets = {".activities.AccountSettingsActivity", ".activities.ChooseInterestActivity",
                ".activities.NotificationSettingsActivity", ".activities.ChangePasswordActivity"};
        for (int i = 0; i < buttons.length; i++) {
            tap(settings.findViewById(buttons[i]));
            assertEquals(targets[i], opened(settings));
        }
        // Deleting the account opens no screen, only a confirmation dialog, checked by its
        // message.
        tap(settings.findViewById(R.id.id_delete_account));
        assertEquals(settings.getString(R.string.settings_delete_alert), dialogMessage());
    }

    @Test
    public void smsInviteOpensTheMessagingApp() throws Exception {
        Activity invite = inviteScreen();
        tap(invite.findViewById(R.id.id_sms_invite_btn));
        // With no app able to handle the SMS intent, the tap only shows a toast.
        assertEquals(invite.getString(R.string.invite_app_not_found_text), ShadowToast.getTextOfLatestToast());

        // A made-up activity with a filter for ACTION_VIEW, the DEFAULT category and the sms
        // scheme lets the package manager resolve the app's intent, so the second tap starts it.
        ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("sms");
        shadowOf(invite.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(invite.getPackageManager()).addIntentFilterForActivity(sms, filter);
        tap(invite.findViewById(R.id.id_sms_invite_btn));
        Intent intent = shadowOf(invite).getNextStartedActivity();
        // The data is the bare scheme with no number, and the invite text travels in the
        // "sms_body" extra.
        assertEquals("sms:", intent.getDataString());
        assertEquals(invite.getString(R.string.invite_body), intent.getStringExtra("sms_body"));
    }

    @Test
    public void facebookAndMessengerInvites() throws Exception {
        Activity invite = inviteScreen();
        tap(invite.findViewById(R.id.id_facebook_invite_btn));
        Intent intent = shadowOf(invite).getNextStartedActivity();
        // The SDK routes the share dialog through its own FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        // The invite link is found as text in the extras' string form rather than under a key, so
        // the check holds wherever in the bundle the link sits.
        assertTrue(intent.getExtras().toString().contains("link=https://invite.example/home#get-app"));

        // Without Messenger on the phone the share can't be shown.
        tap(invite.findViewById(R.id.id_messenger_invite_btn));
        // Idling lets the failure run and the snackbar be added before its text view is looked up
        // by the Material library's id.
        idle();
        TextView snackbar = invite.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(invite.getString(R.string.messenger_share_failed), snackbar.getText().toString());
    }

    @Test
    public void emailInviteToChosenContacts() throws Exception {
        // The provider and the READ_CONTACTS grant come before the invite screen opens, so the
        // e-mail screen can read the two contact rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(AppContext.get()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity invite = inviteScreen();
        tap(invite.findViewById(R.id.id_email_invite_btn));
        Activity email = next(invite, 1);
        RecyclerView list = email.findViewById(R.id.id_email_recyclerview);
        // The count of 2 matches the two rows the Contacts provider returns.
        waitUntil(5, () -> list.getAdapter().getItemCount() == 2);

        // Sending with no contact chosen raises a dialog instead of starting an intent.
        tap(email.findViewById(R.id.id_send_btn));
        assertEquals(email.getString(R.string.invite_email_choose_one), dialogMessage());

        // The search text narrows the list to the one matching contact, which is then selected at
        // position 0.
        type(email, R.id.id_search_email_text, "cat");
        waitUntil(5, () -> list.getAdapter().getItemCount() == 1);
        idle();
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        tap(email.findViewById(R.id.id_send_btn));
        Intent intent = shadowOf(email).getNextStartedActivity();
        // Only the chosen address is passed in EXTRA_EMAIL, with a bare mailto: URI as data.
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{"cat@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emailInviteWithoutContactsPermission() throws Exception {
        // READ_CONTACTS is not granted here, so the list and its search box stay hidden and only
        // the request button is usable.
        Activity invite = inviteScreen();
        tap(invite.findViewById(R.id.id_email_invite_btn));
        Activity email = next(invite, 1);
        assertFalse(email.findViewById(R.id.id_email_recyclerview).isShown() || email.findViewById(R.id.id_search_email_text).isShown());
        tap(email.findViewById(R.id.id_request_permission_btn));
        // The request button explains the need in a dialog, checked by its message.
        assertEquals(email.getString(R.string.invite_req_permission_alert), dialogMessage());
    }
}

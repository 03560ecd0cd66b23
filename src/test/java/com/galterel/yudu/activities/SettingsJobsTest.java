/*
 * Runs settings jobs from the app's start against the replacement server and checks each result by
 * calling the server directly. openSettings reaches the settings screen through the home screen's
 * fifth tab, and confirm presses the positive button of the newest dialog. The version tests lower
 * the package's version name and initialize DeviceUtils again before launching; the second also
 * takes ProcessLifecycleOwner through a background and foreground turn and leaves it in the
 * background for later tests.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings jobs (change password, account details, delete account) and the version check, from the
 * app's start.
 */
public class SettingsJobsTest extends AppTestBase {

    private Activity openSettings() {
        Activity home = launchApp();
        // Tab index 4 and menu row 5 are positions in the shown UI that the test takes as the
        // settings entry, so reordering the tab or its menu changes which screen opens.
        tapTab(home, 4);
        // Idling lets the tab's list lay out, so the row's view holder exists when it is read.
        idle();
        RecyclerView menu = home.findViewById(R.id.id_recyclerview);
        tap(menu.findViewHolderForAdapterPosition(5).itemView);
        return next(home, 5);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the test goes on.
        idle();
    }

    @Test
    public void changePasswordChecksTheEntriesThenChangesIt() throws Exception {
        signIn("ann");
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.id_change_pass_btn));
        Activity change = next(settings, 5);
        type(change, R.id.id_current_pass_text, "secret1");
        type(change, R.id.id_new_pass_text, "secret2");
        type(change, R.id.id_confirm_pass_text, "secret3");
        tap(change.findViewById(R.id.id_update_btn));
        // The confirmation differs from the new password, so the mismatch message is expected; it
        // is read at once, without waiting for a server answer.
        assertEquals(change.getString(R.string.change_pass_error_pass_mismatch), dialogMessage());

        type(change, R.id.id_confirm_pass_text, "secret2");
        tap(change.findViewById(R.id.id_update_btn));
        waitUntil(10, () -> "Your password has been changed.".equals(dialogMessage()));
        confirm();
        assertTrue(change.isFinishing());
        // A fresh login with the new password, made straight to the server, proves the change was
        // stored and not just shown.
        assertEquals("success", call("POST", "login", null, new JSONObject().put("email", "ann@example.com").put("password", "secret2")).getString("status"));
    }

    @Test
    public void accountDetailsAreLoadedAndUpdated() throws Exception {
        String token = signIn("ann").getString("token");
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.id_acc_settings_btn));
        Activity account = next(settings, 5);
        TextView first = account.findViewById(R.id.id_firstname_text);
        // Waiting for the first name makes sure the form has been filled from the server before
        // the bio is typed and sent.
        waitUntil(10, () -> "Ann".contentEquals(first.getText()));
        type(account, R.id.id_bio_text, "Out in the woods");
        tap(account.findViewById(R.id.id_update_btn));
        waitUntil(10, account::isFinishing);
        JSONObject user = call("GET", "me", token, null).getJSONObject("data").getJSONObject("user");
        // The bio field is stored on the server under "about".
        assertEquals("Out in the woods", user.getString("about"));
    }

    @Test
    public void deletingTheAccountEndsTheSession() throws Exception {
        String token = signIn("ann").getString("token");
        Activity settings = openSettings();
        tap(settings.findViewById(R.id.id_delete_account));
        // The first confirm answers the delete question; the second, below, dismisses the success
        // message, after which the login screen opens.
        confirm();
        waitUntil(10, () -> settings.getString(R.string.settings_delete_success).equals(dialogMessage()));
        confirm();
        assertTrue(next(settings, 5) instanceof LoginActivity);
        // The old token no longer authenticates once the account is gone.
        assertEquals("not_authenticated", call("GET", "me", token, null).getString("status"));
    }

    @Test
    public void appBelowTheMinimumVersionMustUpdate() throws Exception {
        signIn("ann");
        // Version name 1.9.0 is written into the shadow package info, and DeviceUtils is
        // initialized again so it reads the changed value before the app starts.
        shadowOf(AppContext.get().getPackageManager()).getInternalMutablePackageInfo(AppContext.get().getPackageName()).versionName = "1.9.0";
        DeviceUtils.initialize(AppContext.get());
        Activity home = launchApp();
        String required = home.getString(R.string.app_update_required);
        waitUntil(10, () -> required.equals(dialogMessage()));
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void appBelowTheMinimumVersionMustUpdateWhenItComesBackOnAnotherScreen() throws Exception {
        // Registered and saved as the session without choosing interests, so the app starts on
        // ChooseInterestActivity.
        JSONObject data = register("ann", "secret1");
        saveSession("ann@example.com", data.getString("token"));
        shadowOf(AppContext.get().getPackageManager()).getInternalMutablePackageInfo(AppContext.get().getPackageName()).versionName = "1.9.0";
        DeviceUtils.initialize(AppContext.get());
        Activity interests = launchApp();
        // Robolectric installs no providers. ProcessLifecycleOwner's starts here as in a new process,
        // with no current screen, and counts only the screens started after it: the screen opens again.
        AppContext.setCurrentActivity(null);
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        org.robolectric.android.controller.ActivityController<ChooseInterestActivity> screen =
                org.robolectric.Robolectric.buildActivity(ChooseInterestActivity.class, interests.getIntent()).setup();
        // Pausing and stopping the only counted screen sends the app toward the background;
        // instance state is saved after the stop as the platform would.
        screen.pause().stop().saveInstanceState(new android.os.Bundle());
        // The app is in the background 700 ms after its last screen paused.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // No dialog has been shown up to here, so the one awaited below appears on the return to
        // the foreground and not at launch.
        org.junit.Assert.assertNull(dialogMessage());
        screen.restart().resume();
        String required = interests.getString(R.string.app_update_required);
        waitUntil(10, () -> required.equals(dialogMessage()));
        // Back in the background: the tests after this one share ProcessLifecycleOwner.
        screen.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}

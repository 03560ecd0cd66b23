/*
 * End-to-end tests of sign-up, login, password reset, interest choice, saved-session start and
 * logout. Each test drives the app's screens from the launcher with taps and typing while the
 * replacement server answers. Server state is prepared and checked through direct calls, and the
 * test follows screens with next(). Dialogs are read through ShadowDialog, and each wait idles the
 * main looper so background work and its callbacks complete.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.utils.SessionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account jobs from the app's start against the replacement server.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * Goes through tap, so a hidden or covered button fails the test instead of being clicked.
     */
    private static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /**
     * Waits up to ten seconds for the dialog's text; on timeout the equality assertion reports the
     * actual text rather than only a timeout.
     */
    private static void awaitDialog(String message) {
        try {
            waitUntil(10, () -> message.equals(dialogMessage()));
        } catch (AssertionError e) {
            assertEquals(message, dialogMessage());
        }
    }

    @Test
    public void savedSessionOpensHomeOrInterests() throws Exception {
        JSONObject data = register("ann", "secret1");
        saveSession("ann@example.com", data.getString("token"));
        // A saved session whose user has no interests leads to the interest chooser.
        assertTrue(launchApp() instanceof ChooseInterestActivity);
        assertEquals("ann", AppContext.get().getUser_2().getUsername());

        // Once the server holds interests for the user, the same start reaches the home screen.
        call("POST", "interests", data.getString("token"), new JSONObject().put("interests", "1,2"));
        assertTrue(launchApp() instanceof HomeActivity);
    }

    @Test
    public void refusedTokenOrNoConnectionOpensLoginWithTheReason() {
        // A token the server does not know sends the start to login with an expiry message.
        saveSession("ann@example.com", "stale-token");
        assertTrue(launchApp() instanceof LoginActivity);
        assertEquals("Your session has expired. Please log in again.", dialogMessage());

        // With no active network the start also ends at login, this time with the network error
        // text.
        shadowOf((ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(launchApp() instanceof LoginActivity);
        assertEquals(AppContext.get().getString(R.string.network_error_text), dialogMessage());
    }

    @Test
    public void signUpFromForgotPasswordCreatesTheAccount() throws Exception {
        // Takes the email the first sign-up attempt will use, so the server rejects that attempt.
        register("taken", "secret1");
        Activity login = launchApp();
        click(login, R.id.id_forgot_pass_btn);
        Activity forgot = next(login, 5);
        click(forgot, R.id.id_get_started_btn);
        Activity signup = next(forgot, 5);

        type(signup, R.id.id_first_name_text, "Bea");
        type(signup, R.id.id_last_name_text, "Stone");
        click(signup, R.id.id_dob_text);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so this picks 2 April 1990.
        picker.updateDate(1990, 3, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(signup, R.id.id_gender_text);
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1, which the check on the saved user below expects to be female.
        shadowOf(genders.getListView()).performItemClick(1);
        type(signup, R.id.id_email_text, "taken@example.com");
        type(signup, R.id.id_username_text, "bea");
        type(signup, R.id.id_password_text, "secret1");
        click(signup, R.id.id_create_acc_btn);
        // The expected text starts with a newline, as the dialog shows it.
        awaitDialog("\nThe email has already been taken.");

        // Closes the error so the next taps reach the form.
        ShadowDialog.getLatestDialog().dismiss();
        type(signup, R.id.id_email_text, "bea@example.com");
        click(signup, R.id.id_create_acc_btn);
        assertTrue(next(signup, 10) instanceof ChooseInterestActivity);
        // Uses the token the app saved, showing that sign-up stored a session the server accepts.
        JSONObject me = call("GET", "me", SessionUtils.getInstance().getLoginToken(AppContext.get()), null).getJSONObject("data").getJSONObject("user");
        assertEquals("bea", me.getString("username"));
        assertEquals("female", me.getString("gender"));
    }

    @Test
    public void loginChecksFieldsAndCredentials() throws Exception {
        register("ann", "secret1");
        Activity login = launchApp();
        type(login, R.id.id_email_text, "ann@example.com");
        click(login, R.id.id_login_btn);
        // A missing password is caught before any request, so the alert is already shown without
        // waiting.
        assertEquals(login.getString(R.string.login_enter_password_alert), dialogMessage());

        type(login, R.id.id_password_text, "wrong");
        click(login, R.id.id_login_btn);
        // A wrong password goes to the server, whose refusal arrives later, hence the wait.
        awaitDialog("These credentials do not match our records.");

        type(login, R.id.id_password_text, "secret1");
        click(login, R.id.id_login_btn);
        assertTrue(next(login, 10) instanceof ChooseInterestActivity);
        // A successful login leaves the flag that a later start reads to restore the session.
        assertTrue(AppContext.get().getSharedPreferences("yudu_preference", 0).getBoolean("has_previous_login", false));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        register("ann", "secret1");
        Activity login = launchApp();
        click(login, R.id.id_forgot_pass_btn);
        Activity forgot = next(login, 5);
        type(forgot, R.id.id_email_text, "nobody@example.com");
        click(forgot, R.id.id_pass_reset_btn);
        awaitDialog("\nWe can't find a user with that e-mail address.");

        ShadowDialog.getLatestDialog().dismiss();
        type(forgot, R.id.id_email_text, "ann@example.com");
        click(forgot, R.id.id_pass_reset_btn);
        awaitDialog("We have e-mailed your password reset link to ann@example.com.");
    }

    @Test
    public void chosenInterestsAreSavedAndHomeOpens() throws Exception {
        JSONObject data = register("ann", "secret1");
        saveSession("ann@example.com", data.getString("token"));
        Activity interests = launchApp();
        RecyclerView list = interests.findViewById(R.id.id_recyclerview);
        // Waits until interests have loaded and the first row is laid out, since the tap needs its
        // view.
        waitUntil(10, () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_header_item_text));
        click(interests, R.id.id_save_btn);
        assertTrue(next(interests, 10) instanceof HomeActivity);
        JSONObject me = call("GET", "me", data.getString("token"), null).getJSONObject("data");
        // A single tap on the first row's header is expected to leave six interests on the server.
        assertEquals(6, me.getJSONArray("user_interests").length());
        assertFalse(AppContext.get().getUser_2().getInterests().isEmpty());
    }

    @Test
    public void logoutFromMoreDropsTheSession() throws Exception {
        JSONObject data = signIn("ann");
        Activity home = launchApp();
        // Row 6 of the More tab's list is the entry this test taps to log out; the positive button
        // confirms.
        tapTab(home, 4);
        idle();
        RecyclerView menu = home.findViewById(R.id.id_recyclerview);
        menu.scrollToPosition(6);
        idle();
        tap(menu.findViewHolderForAdapterPosition(6).itemView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(home, 10) instanceof LoginActivity);
        // Logout clears the local token, and the server no longer accepts the old one.
        assertNull(SessionUtils.getInstance().getLoginToken(AppContext.get()));
        assertEquals("not_authenticated", call("GET", "me", data.getString("token"), null).getString("status"));
    }

    @Test
    public void afterSignUpAndLogOutTheSavedLoginLogsIn() throws Exception {
        // The whole fresh-install path driven only by taps, including dialog buttons and the
        // gender list row.
        Activity login = launchApp();
        tap(login.findViewById(R.id.id_forgot_pass_btn));
        Activity forgot = next(login, 5);
        tap(forgot.findViewById(R.id.id_get_started_btn));
        Activity signup = next(forgot, 5);
        type(signup, R.id.id_first_name_text, "Bea");
        type(signup, R.id.id_last_name_text, "Stone");
        tap(signup.findViewById(R.id.id_dob_text));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 3, 2);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        tap(signup.findViewById(R.id.id_gender_text));
        // Child view 1 of the gender list, the same choice as the item click in the other sign-up
        // test.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(1));
        type(signup, R.id.id_email_text, "bea@example.com");
        type(signup, R.id.id_username_text, "bea");
        type(signup, R.id.id_password_text, "secret1");
        tap(signup.findViewById(R.id.id_create_acc_btn));
        Activity interests = next(signup, 10);
        RecyclerView list = interests.findViewById(R.id.id_recyclerview);
        waitUntil(10, () -> row(list, 0) != null);
        tap(row(list, 0).findViewById(R.id.id_header_item_text));
        tap(interests.findViewById(R.id.id_save_btn));
        Activity home = next(interests, 10);
        tapTab(home, 4);
        idle();
        tap(row(home.findViewById(R.id.id_recyclerview), 6));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Activity again = next(home, 10);
        // The login screen after logout is filled with the saved login, which here is the username
        // rather than the email.
        assertEquals("bea", ((android.widget.EditText) again.findViewById(R.id.id_email_text)).getText().toString());
        type(again, R.id.id_password_text, "secret1");
        tap(again.findViewById(R.id.id_login_btn));
        assertTrue(next(again, 10) instanceof HomeActivity);
    }
}

/*
 * Subclasses call super.onCreate to get mPreferences, and rely on onResume to register them as
 * AppContext's current activity and to clear mIsAfterSaveInstanceState, which onSaveInstanceState
 * sets. Request outcomes are shown through the progress, alert and session-out helpers.
 * setupToolbar must run after setContentView and before updateToolbarTitle or hideBackButton,
 * which use the views it stores. Permission checks end in overridable hooks, and the version check
 * runs through a fragment whose callbacks are implemented here. The navigate methods send ids as
 * intent extras and whole objects through AppContext, some with request codes that the caller's
 * onActivityResult matches.
 */
package com.galterel.yudu.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.AccountSettingsActivity;
import com.galterel.yudu.activities.ChangePasswordActivity;
import com.galterel.yudu.activities.ChatActivity;
import com.galterel.yudu.activities.ChooseInterestActivity;
import com.galterel.yudu.activities.FriendsListActivity;
import com.galterel.yudu.activities.GlobalSearchActivity;
import com.galterel.yudu.activities.GroupListActivity;
import com.galterel.yudu.activities.LikeShareCountActivity;
import com.galterel.yudu.activities.LoginActivity;
import com.galterel.yudu.activities.NewPostActivity;
import com.galterel.yudu.activities.NewsfeedHashtagActivity;
import com.galterel.yudu.activities.NotificationSettingsActivity;
import com.galterel.yudu.activities.NotificationsActivity;
import com.galterel.yudu.activities.PostDetailsActivity;
import com.galterel.yudu.activities.PostImagesActivity;
import com.galterel.yudu.activities.PostVideoActivity;
import com.galterel.yudu.activities.ProfileActivity;
import com.galterel.yudu.activities.ShareActivity;
import com.galterel.yudu.activities.TagUsersActivity;
import com.galterel.yudu.activities.WebViewActivity;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.MoreFragment;
import com.galterel.yudu.fragments.NewsFeedFragment;
import com.galterel.yudu.taskfragments.AppVersionCheckTaskFragment;
import com.galterel.yudu.utils.SessionUtils;

import java.util.ArrayList;

/**
 * Base of every screen: preferences, alerts, progress, keyboard, toolbar, permissions, the app
 * version check and the navigation shared by the screens and their fragments.
 */
public class BaseActivity extends AppCompatActivity implements AppVersionCheckTaskFragment.GetLatestAppVersionTaskCallbacks {

    /**
     * Tag that lets repeated version checks reuse one fragment.
     */
    private static final String APP_VERSION_FRAGMENT_TAG = "app_version_fragment_tag";

    /**
     * The app's private preferences, set in onCreate and available to subclasses from then on.
     */
    public SharedPreferences mPreferences;
    /**
     * True between onSaveInstanceState and the next onResume, when fragment transactions can't
     * be committed.
     */
    public boolean mIsAfterSaveInstanceState;
    /**
     * Progress bar root container, assigned by the screens that have one.
     */
    public LinearLayout mProgressBarContainer;
    private ProgressDialog mProgressDialog;
    private ImageView mBackButton;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = getSharedPreferences("yudu_preference", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragment transactions can be committed again from here on.
        mIsAfterSaveInstanceState = false;
        // Each resumed screen replaces the previous one as AppContext's current activity.
        AppContext.setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsAfterSaveInstanceState = true;
    }

    public boolean isConnected(boolean displayError) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected; no active network counts
        // as offline.
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if (!isConnected && displayError) {
            // The network alert never closes the screen.
            showDismissiveAlerts(getResources().getString(R.string.network_error_text), false);
        }
        return isConnected;
    }

    public void showDismissiveAlerts(String message) {
        // The one-argument form only dismisses and never closes the screen.
        showDismissiveAlerts(message, false);
    }

    /**
     * With finishOnDismiss, tapping OK also closes the screen with RESULT_OK, so that the screen
     * that started it for a result updates (e.g. drops a post deleted in the post details).
     */
    public void showDismissiveAlerts(String message, boolean finishOnDismiss) {
        // With finishOnDismiss the dialog can't be cancelled by back or an outside tap, so OK, and
        // with it the finish, is the only way out; otherwise OK only dismisses.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(!finishOnDismiss)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (finishOnDismiss) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    /**
     * The server refused the token: the session is cleared and the login screen opens on OK.
     */
    public void showSessionOutError(String message) {
        // A null or empty server message falls back to the standard session-out text.
        if (message == null || message.isEmpty()) {
            message = getResources().getString(R.string.api_session_out_response);
        }
        // Not cancellable, so the user can only go on to the login screen.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The session is cleared before the login screen starts.
                    SessionUtils.getInstance().cleanupSession(this);
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login
                    // screen can't return to a screen of the ended session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                })
                .show();
    }

    public void showProgressDialog() {
        // One dialog is created per screen and reused; the user can't cancel it, so every show
        // needs a matching hideProgressDialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden, so it can be called on
        // every outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressBar() {
        // Screens without a progress bar leave the container null, and these calls then do
        // nothing.
        if (mProgressBarContainer == null) return;
        mProgressBarContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (mProgressBarContainer == null) return;
        mProgressBarContainer.setVisibility(View.GONE);
    }

    public void showKeyboard(EditText editText) {
        // Focus comes first so the keyboard opens for this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * A null view (no focus) hides the keyboard of the whole window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((view != null ? view : getWindow().getDecorView()).getWindowToken(), 0);
    }

    /**
     * Fills the screen's toolbar (id_toolbar_container with id_back_btn and id_title_text). No
     * screen asks for the transparent or the shadowless variant, so both flags draw the same bar.
     */
    public void setupToolbar(String title, boolean isTransparent, boolean hideShadow) {
        // Must run after setContentView, since the lookups need the layout's toolbar views.
        setToolbarheight(findViewById(R.id.id_toolbar_container));
        mTitleText = findViewById(R.id.id_title_text);
        mBackButton = findViewById(R.id.id_back_btn);
        updateToolbarTitle(title);
        // The button calls onBackPressed, so screens that override it handle the toolbar button
        // the same way.
        mBackButton.setOnClickListener(v -> onBackPressed());
    }

    public void updateToolbarTitle(String title) {
        // Needs setupToolbar to have run first; before that mTitleText is null.
        mTitleText.setText(title);
    }

    public void hideBackButton() {
        // Needs setupToolbar to have run first; before that mBackButton is null.
        mBackButton.setVisibility(View.GONE);
    }

    /**
     * Gives the toolbar placeholder the theme's action bar height.
     */
    public void setToolbarheight(FrameLayout toolbarPlaceholder) {
        TypedValue value = new TypedValue();
        // If the theme has no actionBarSize value, the placeholder keeps its layout height.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            // The attribute's dimension is turned into pixels for this display; e.g. 56dp at
            // density 2.0 gives 112 px.
            toolbarPlaceholder.getLayoutParams().height =
                    TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            toolbarPlaceholder.requestLayout();
        }
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when all are held; otherwise the missing ones are requested and the answer comes to
     * onPermissionsGranted or onPermissionsDenied with the request code.
     */
    public boolean checkForPermissions(ArrayList<String> permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        // Only permissions not yet granted are collected; e.g. with camera held and storage not,
        // only storage is requested and false comes back.
        for (String permission : permissions) {
            if (!hasPermission(permission)) missing.add(permission);
        }
        // An empty input list also returns true without any request.
        if (missing.isEmpty()) return true;
        // The system's answer comes back to onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public boolean checkForPermission(String permission, int requestCode) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        return checkForPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from length > 0 makes an empty result, as when the request is interrupted,
        // count as denied; a single denied permission denies the whole request.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The hooks get the array that was requested, which holds only the permissions that were
        // missing.
        if (granted) onPermissionsGranted(permissions, requestCode);
        else onPermissionsDenied(permissions, requestCode);
    }

    /**
     * Empty hook for subclasses that request permissions.
     */
    public void onPermissionsGranted(String[] permissions, int requestCode) {
    }

    public void onPermissionsDenied(String[] permissions, int requestCode) {
    }

    public void sendLatestAppVersionRequest() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An existing fragment under the tag is reused, so repeated checks don't add copies.
        AppVersionCheckTaskFragment fragment = (AppVersionCheckTaskFragment) fragmentManager.findFragmentByTag(APP_VERSION_FRAGMENT_TAG);
        if (fragment == null) {
            // Adding a fragment after state is saved would throw, so the check is skipped this
            // time.
            if (fragmentManager.isStateSaved()) return;
            fragment = new AppVersionCheckTaskFragment();
            // commitNow attaches the fragment at once, so start below runs on an added fragment.
            fragmentManager.beginTransaction().add(fragment, APP_VERSION_FRAGMENT_TAG).commitNow();
        }
        fragment.start();
    }

    /**
     * Below the minimum version the app can't be used until it is updated; an older version that
     * is still supported gets a prompt that can be dismissed.
     */
    @Override
    public void onGetAppVersionSuccess(boolean hasLatestApp, boolean hasMinimumAppVersion) {
        // Current and supported: nothing to show.
        if (hasLatestApp && hasMinimumAppVersion) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(hasMinimumAppVersion ? R.string.app_update_available : R.string.app_update_required)
                .setCancelable(hasMinimumAppVersion)
                .setPositiveButton(R.string.app_update_btn, (dialog, which) -> {
                    // Opens this package's store page through the market scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    // Below the minimum, finishAffinity closes this screen and those below it in
                    // the task, so the old version can't be used once the store opens.
                    if (!hasMinimumAppVersion) finishAffinity();
                });
        // Only a still-supported version gets a cancel button; e.g. hasLatestApp false with
        // hasMinimumAppVersion true shows the dismissible prompt, while hasMinimumAppVersion false
        // shows the required one with only the update button.
        if (hasMinimumAppVersion) builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onGetAppVersionFailed() {
    }

    /**
     * The home tab fragment for the tag, or null for an unknown tag. The newsfeed keeps its own
     * filter, so the filter is not handed on.
     */
    public Fragment returnFragment(String tag, String filter) {
        switch (tag) {
            case "fragment_tag_newsfeed_tab":
                return NewsFeedFragment.newInstance();
            case "fragment_tag_more_tab":
                return MoreFragment.newInstance();
        }
        return null;
    }

    public void navigateToChooseInterest(boolean fromSettings) {
        Intent intent = new Intent(this, ChooseInterestActivity.class);
        intent.putExtra("intent_from_settings", fromSettings);
        startActivity(intent);
    }

    public void navigateToWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("intent_web_load_url", url);
        startActivity(intent);
    }

    public void navigateToProfileScreen(long timelineId) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("intent_timeline_id", timelineId);
        // 713 lets the caller's onActivityResult recognize a return from a profile.
        startActivityForResult(intent, 713);
    }

    /**
     * The post itself goes through AppContext; the details screen fetches it again by id.
     */
    public void navigateToPostDetailsScreen(Post post, long postId, boolean showKeyboard, int position, int screenType) {
        AppContext.get().setPost(post);
        Intent intent = new Intent(this, PostDetailsActivity.class);
        // The extras carry the id, whether to open the keyboard, the post's list position and the
        // screen type; 701 identifies the result for the caller.
        intent.putExtra("intent_post_id", postId);
        intent.putExtra("intent_show_keyboard", showKeyboard);
        intent.putExtra("intent_post_position", position);
        intent.putExtra("intent_screen_type", screenType);
        startActivityForResult(intent, 701);
    }

    public void navigateToFriendsList(long friendId, String tag, String title) {
        Intent intent = new Intent(this, FriendsListActivity.class);
        // Friend id, list tag and title decide which list FriendsListActivity shows and its
        // heading.
        intent.putExtra("intent_friend_id", friendId);
        intent.putExtra("intent_friend_list_tag", tag);
        intent.putExtra("intent_friend_list_title", title);
        startActivity(intent);
    }

    /**
     * Type 1 lists the users who liked the post, 2 those who shared it.
     */
    public void navigateToLikeShareUsersActivity(int type, int count, long postId) {
        Intent intent = new Intent(this, LikeShareCountActivity.class);
        intent.putExtra("intent_like_share_type", type);
        intent.putExtra("intent_count", count);
        intent.putExtra("intent_post_id", postId);
        startActivity(intent);
    }

    public void navigateToPostImagesScreen(Post post) {
        ArrayList<String> urls = new ArrayList<>();
        // One URL per image, in the post's order; the viewer gets the thumbnail URLs.
        for (Post.PostImage image : post.getPostImages()) {
            urls.add(image.getThumbnailUrl());
        }
        navigateToPostImagesScreen(urls);
    }

    public void navigateToPostImagesScreen(String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        navigateToPostImagesScreen(urls);
    }

    private void navigateToPostImagesScreen(ArrayList<String> urls) {
        Intent intent = new Intent(this, PostImagesActivity.class);
        intent.putStringArrayListExtra("intent_images_url", urls);
        startActivity(intent);
    }

    public void navigateToPostVideosScreen(Post post) {
        // Only the first video is opened; the post must have at least one, or get(0) throws.
        navigateToPostVideosScreen(post.getPostVideos().get(0).getVideoUrl());
    }

    public void navigateToPostVideosScreen(String url) {
        Intent intent = new Intent(this, PostVideoActivity.class);
        intent.putExtra("intent_video_url", url);
        startActivity(intent);
    }

    public void navigateToHashtagTimeline(String hashtag) {
        Intent intent = new Intent(this, NewsfeedHashtagActivity.class);
        intent.putExtra("intent_hashtag", hashtag);
        startActivity(intent);
    }

    /**
     * The post goes through AppContext, as to the details screen.
     */
    public void navigateToSharePostScreen(Post post) {
        AppContext.get().setPost(post);
        // 712 identifies the share screen's result for the caller.
        startActivityForResult(new Intent(this, ShareActivity.class), 712);
    }

    /**
     * The users go through AppContext's friends list, as from the new post screen.
     */
    public void navigateToTaggedUsersScreen(ArrayList<User> users) {
        // TagUsersActivity reads and clears this list in onCreate, so it must be set right before
        // the start.
        AppContext.get().setFriendsList(users);
        Intent intent = new Intent(this, TagUsersActivity.class);
        // The flag opens the screen in view-only mode, where a tap opens the user's profile.
        intent.putExtra("intent_tagged_users_view", true);
        startActivity(intent);
    }

    public void navigationToNewPost(Profile profile) {
        Intent intent = new Intent(this, NewPostActivity.class);
        // With a null profile no extras are sent; a profile without a user sends no name.
        if (profile != null) {
            intent.putExtra("intent_timeline_id", profile.getTimeLineID());
            // The profile type goes as its string form.
            intent.putExtra("intent_profile_type", profile.getProfileType().toString());
            if (profile.getUser() != null) intent.putExtra("intent_username", profile.getUser().getFirstName());
        }
        // 703 identifies the new post result.
        startActivityForResult(intent, 703);
    }

    public void navigateToGlobalSearch() {
        startActivity(new Intent(this, GlobalSearchActivity.class));
    }

    public void navigateToGlobalGroupList() {
        startActivity(new Intent(this, GroupListActivity.class));
    }

    public void navigateToGroup() {
        // Opens the same screen as the global group list.
        navigateToGlobalGroupList();
    }

    public void navigateToNotificationSetting() {
        startActivity(new Intent(this, NotificationSettingsActivity.class));
    }

    public void navigateToChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void navigateToAccountSetting() {
        // 706 identifies the account settings result.
        startActivityForResult(new Intent(this, AccountSettingsActivity.class), 706);
    }

    public void navigateToChat() {
        startActivity(new Intent(this, ChatActivity.class));
    }

    public void navigateToNotifications(int notificationCount) {
        Intent intent = new Intent(this, NotificationsActivity.class);
        intent.putExtra("intent_notifications", notificationCount);
        startActivity(intent);
    }
}

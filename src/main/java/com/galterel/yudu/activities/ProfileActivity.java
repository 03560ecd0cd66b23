/*
 * Hosts a profile screen: one NewsFeedFragment, added under a fixed tag, shows the content, and
 * this activity receives the results of many background task fragments. Each callback looks that
 * fragment up, by the fixed tag or by a tag the task passes back, and forwards the outcome to it.
 * The progress dialog is hidden only when the fragment is found. Failure callbacks first send
 * session-expiry responses to a session-out error, and several also show generic errors in a
 * dismissible alert. The activity keeps the profile, the post list and the pagination as public
 * fields; onCreate seeds the profile and the list, and the timeline and services callbacks write
 * into them before notifying the fragment.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.PageServices;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.NewsFeedFragment;
import com.galterel.yudu.taskfragments.BlockUserTaskFragment;
import com.galterel.yudu.taskfragments.ConfirmFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.FollowTaskFragment;
import com.galterel.yudu.taskfragments.GetBusinessServicesTaskFragment;
import com.galterel.yudu.taskfragments.GetProfileTaskFragment;
import com.galterel.yudu.taskfragments.GroupInviteAcceptTaskFragment;
import com.galterel.yudu.taskfragments.GroupJoinTaskFragment;
import com.galterel.yudu.taskfragments.OthersTimelineTaskFragment;
import com.galterel.yudu.taskfragments.PageLikeTaskFragment;
import com.galterel.yudu.taskfragments.PostDeleteTaskFragment;
import com.galterel.yudu.taskfragments.PostLikeTaskFragment;
import com.galterel.yudu.taskfragments.PostNotifyTaskFragment;
import com.galterel.yudu.taskfragments.PostReportTaskFragment;
import com.galterel.yudu.taskfragments.RejectFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.ReportTaskFragment;
import com.galterel.yudu.taskfragments.SendFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.UnFriendTaskFragment;
import com.galterel.yudu.taskfragments.UnsharePostTaskFragment;
import com.galterel.yudu.taskfragments.YuduLinkTaskFragment;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

/**
 * ProfileActivity.java
 * Profile page activity
 **/
public class ProfileActivity extends BaseActivity implements OthersTimelineTaskFragment.OthersTimeLineTaskCallback,
        GetProfileTaskFragment.GetProfileTaskCallback, PostNotifyTaskFragment.PostNotifyTaskCallbacks,
        PostLikeTaskFragment.PostLikeCallbacks, PostReportTaskFragment.PostReportTaskCallbacks,
        PostDeleteTaskFragment.DeletePostTaskCallbacks, UnsharePostTaskFragment.UnSharePostTaskCallbacks,
        YuduLinkTaskFragment.YuduLinkTaskCallbacks, SendFriendRequestTaskFragment.SendFriendRequestTaskCallbacks,
        FollowTaskFragment.FollowTaskCallbacks, ConfirmFriendRequestTaskFragment.ConfirmFriendRequestTaskCallbacks,
        RejectFriendRequestTaskFragment.RejectFriendRequestTaskCallbacks, UnFriendTaskFragment.UnFriendTaskCallbacks,
        PageLikeTaskFragment.PageLikeTaskCallbacks, GroupJoinTaskFragment.GroupJoinTaskCallbacks,
        GroupInviteAcceptTaskFragment.GroupInviteAcceptTaskCallbacks, ReportTaskFragment.ReportTaskCallbacks,
        BlockUserTaskFragment.BlockUserTaskCallbacks, GetBusinessServicesTaskFragment.GetBusinessServicesCallbacks {

    /**
     * Pagination for the timeline posts; it is created with the activity, so it exists even when
     * onCreate returns early.
     */
    public Pagination mPostsPagination = new Pagination();
    /**
     * Created in onCreate holding only the timeline ID from the launching intent;
     * onGetServicesSuccess later attaches a services list to its page.
     */
    public Profile mProfile;
    /**
     * Timeline posts gathered across pages; onOthersTimeLineGetSuccess appends each page, and
     * empties the list first when the load is a refresh.
     */
    public ArrayList<Post> mPostList;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_profile);

        // When the shared AppContext flag is false, setup stops after the layout is inflated, so
        // mProfile and mPostList stay null and no NewsFeedFragment is added by this method.
        if (!AppContext.get().mFlagSetFromActivity) return;

        // Sets the decor view's system UI visibility to flag value 4, which replaces any
        // visibility flags set on it before.
        getWindow().getDecorView().setSystemUiVisibility(4);

        mProfile = new Profile();
        // A missing "intent_timeline_id" extra gives the default -1, so the profile then carries
        // -1 as its timeline ID and nothing fails at this point.
        mProfile.setTimeLineID(getIntent().getLongExtra("intent_timeline_id", -1L));
        mPostList = new ArrayList<>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = NewsFeedFragment.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container before this one is added. The tag
        // is the key that most callbacks below use to find the feed, so renaming it here means
        // renaming every lookup. Because commit only schedules the transaction, a lookup by this
        // tag succeeds only after the transaction has run.
        fragmentTransaction.replace(R.id.id_fragment_container, fragment, "fragment_tag_profile_newsfeed");
        fragmentTransaction.commit();
    }

    /**
     * Sends results from launched screens to the feed fragment by request code; results that are
     * not RESULT_OK, or that arrive while no tagged fragment exists, are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request codes 713 and 706 share the profile reload, and 703 and 712 below share
                // the timeline reload.
                case 713:
                case 706:
                    fragment.refreshProfile();
                    break;
                case 703:
                case 712:
                    fragment.refreshTimeline();
                    break;
                case 705:
                    // Code 705 passes the intent to cropImage even when it is null, unlike code
                    // 704 below.
                    fragment.cropImage(requestCode, data);
                    break;
                // Code 701 uses a post held in AppContext: if one is set, only that post is
                // removed from the feed; otherwise the whole timeline is reloaded.
                case 701:
                    if (AppContext.get().getPost() != null) {
                        fragment.deletePost(AppContext.get().getPost());
                        // Clearing the held post means a later 701 result falls back to a timeline
                        // reload instead of deleting the same post again.
                        AppContext.get().setPost(null);
                    } else {
                        fragment.refreshTimeline();
                    }
                    break;
                case 704:
                    // For code 704, a result without data is ignored rather than passed on to
                    // cropping.
                    if (data != null) {
                        fragment.cropImage(requestCode, data);
                    }
                    break;
                case 716:
                    // Code 716 asks the fragment to fetch the business services again; the answer
                    // comes back through onGetServicesSuccess or onGetServicesFailed.
                    fragment.getBusinessServicesListRequest();
                    break;
            }
        }
    }

    /**
     * After the base class handles the grant, only request code 501 does anything here: it opens
     * the image popup in the feed fragment. Other codes get no extra handling.
     */
    @Override
    public void onPermissionsGranted(String[] permissions, int requestCode) {
        super.onPermissionsGranted(permissions, requestCode);

        switch (requestCode) {
            case 501:
                NewsFeedFragment imageFragment = (NewsFeedFragment) getSupportFragmentManager()
                        .findFragmentByTag("fragment_tag_profile_newsfeed");
                if (imageFragment != null) {
                    imageFragment.showImagePopup();
                }
                break;
        }
    }

    /**
     * A denial for any request code shows a short toast after base handling, and the feed fragment
     * is not told.
     */
    @Override
    public void onPermissionsDenied(String[] permissions, int requestCode) {
        super.onPermissionsDenied(permissions, requestCode);
        Toast.makeText(this, "Permissions Denied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates the shared post list before notifying the fragment, so the fragment sees the new
     * page when it runs. For example, with 10 posts held, a non-refresh page of 10 gives 20, while
     * a refresh page of 10 leaves exactly those 10.
     */
    @Override
    public void onOthersTimeLineGetSuccess(ArrayList<Post> postArrayList, boolean isRefresh) {

        if (isRefresh) mPostList.clear();
        mPostList.addAll(postArrayList);

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onOthersTimeLineGetSuccess(isRefresh);
            // hideProgressDialog sits inside the null check, so if the feed fragment is gone the
            // dialog is not hidden by this callback; the callbacks below follow the same pattern.
            hideProgressDialog();
        }
    }

    /**
     * A sessionOut code shows the session-out error and an error code shows a dismissible alert.
     * Any other code shows nothing, yet the fragment is still told of the failure.
     */
    @Override
    public void onOthersTimeLineGetFailure(WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onOthersTimeLineGetFailure();
            hideProgressDialog();
        }
    }

    /**
     * Nothing is stored in the activity on success; only the fragment is notified.
     */
    @Override
    public void onGetProfileSuccess() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGetProfileSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Uses the same message handling as the timeline failure, then lets the fragment undo its
     * loading state.
     */
    @Override
    public void onGetProfileFailure(WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGetProfileFailure();
            hideProgressDialog();
        }
    }

    /**
     * The fragment gets back the same post the notify task reported, so it can update that item.
     */
    @Override
    public void onNotifyPostSuccess(Post post) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onNotifyPostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Only a sessionOut code produces a message here; other failures reach the fragment with no
     * alert from the activity.
     */
    @Override
    public void onNotifyPostFailed(WebResponse webResponse, Post post) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onNotifyPostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Hands the liked post back to the fragment, which receives only the post and no message.
     */
    @Override
    public void onPostLikeSuccess(Post post) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {

            fragment.onPostLikeSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * As with notify, only session expiry is shown to the user before the fragment is told.
     */
    @Override
    public void onPostLikeFailed(Post post, WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onPostLikeFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Only the post is forwarded to the fragment; the server message is not shown on this path.
     */
    @Override
    public void onReportPostSuccess(Post post, String message) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onReportPostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Session expiry and generic errors each get their own dialog before the fragment is told
     * which post failed.
     */
    @Override
    public void onReportPostFailed(Post post, WebResponse webResponse) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onReportPostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Only the post is forwarded; any removal from the feed is done by the fragment.
     */
    @Override
    public void onDeletePostSuccess(Post post, String message) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onDeletePostSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Uses the same two-way message handling as the report failure above.
     */
    @Override
    public void onDeletePostFailed(Post post, WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onDeletePostFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Unlike the other success callbacks, this one shows the server message as a dismissible
     * alert, and only when the feed fragment is found.
     */
    @Override
    public void onUnShareSuccess(Post post, String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            showDismissiveAlerts(message);
            fragment.onUnShareSuccess(post);
            hideProgressDialog();
        }
    }

    /**
     * Session-out and error codes get dialogs, then the fragment is given the post whose unshare
     * failed.
     */
    @Override
    public void onUnShareFailed(Post post, WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onUnShareFailed(post);
            hideProgressDialog();
        }
    }

    /**
     * Here the dialog is hidden before the fragment handles the result, so anything the fragment
     * opens is not covered by the progress dialog.
     */
    @Override
    public void onYuduLinkSuccess(String message, Profile.ProfileType type, long timelineId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            hideProgressDialog();
            fragment.onYuduLinkSuccess(message, type, timelineId);
        }
    }

    /**
     * Shows the response message by its code, then hides the dialog before passing the task's own
     * message to the fragment.
     */
    @Override
    public void onYuduLinkFailed(String message, WebResponse webResponse) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            hideProgressDialog();
            fragment.onYuduLinkFailed(message);
        }
    }

    /**
     * The friend-request callbacks look the fragment up by the tag the task supplies, not the
     * fixed profile tag. Whatever fragment holds that tag must be a NewsFeedFragment, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onSendFriendRequestSuccess(String message, String fragmentTag, User user) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onFriendRequestSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Only session expiry is shown; then the fragment under the supplied tag is told the request
     * failed.
     */
    @Override
    public void onSendFriendRequestFailed(WebResponse webResponse, String fragmentTag, User user) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onFriendRequestFailed();
            hideProgressDialog();
        }
    }

    /**
     * The fragment is notified with no arguments, so the profile ID and follow state passed in are
     * not sent on.
     */
    @Override
    public void onFollowSuccess(int userProfileId, boolean isFollowed) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onFollowSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Only a sessionOut code produces a message before the fragment resets its follow state.
     */
    @Override
    public void onFollowFailed(WebResponse webResponse, int userProfileId) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onFollowFailed();
            hideProgressDialog();
        }
    }

    /**
     * Confirming a friend request uses the tag passed back by the task, like sending one.
     */
    @Override
    public void onConfirmFriendSuccess(String message, String fragmentTag, User user) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onConfirmFriendSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Session expiry is the only code shown; the tagged fragment is told the confirmation failed.
     */
    @Override
    public void onConfirmFriendFailed(WebResponse webResponse, String fragmentTag, User user) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onConfirmFriendFailed();
            hideProgressDialog();
        }
    }

    /**
     * Rejecting a request also routes to the fragment under the supplied tag.
     */
    @Override
    public void onRejectFriendSuccess(String message, String fragmentTag, User user) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onRejectFriendSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Only a sessionOut code shows a message before the tagged fragment is told.
     */
    @Override
    public void onRejectFriendFailed(WebResponse webResponse, String fragmentTag, User user) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onRejectFriendFailed();
            hideProgressDialog();
        }
    }

    /**
     * Unfriending routes to the fragment under the supplied tag, with no arguments.
     */
    @Override
    public void onUnFriendSuccess(String message, String fragmentTag, User user) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onUnFriendSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Session expiry is the only code shown before the tagged fragment handles the failure.
     */
    @Override
    public void onUnFriendFailure(WebResponse webResponse, String fragmentTag, User user) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.onUnFriendFailure();
            hideProgressDialog();
        }
    }

    /**
     * The like state and page ID are not forwarded; the fragment is notified with no arguments.
     */
    @Override
    public void onPageLikeSuccess(boolean isLiked, int pageId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onPageLikeSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Only session expiry produces a message; the fragment is then told the page like failed.
     */
    @Override
    public void onPageLikeFailed(WebResponse webResponse, int pageId) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onPageLikeFailed();
            hideProgressDialog();
        }
    }

    /**
     * The join state and group ID are not forwarded to the fragment.
     */
    @Override
    public void onGroupJoinSuccess(boolean isJoined, int groupId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGroupJoinSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Only a sessionOut code shows a message before the fragment handles the failed join.
     */
    @Override
    public void onGroupJoinFailed(WebResponse webResponse, int groupId) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGroupJoinFailed();
            hideProgressDialog();
        }
    }

    /**
     * Forwards the accepted invite to the feed fragment, which receives no arguments.
     */
    @Override
    public void onAcceptGroupInviteSuccess() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onAcceptGroupInviteSuccess();
            hideProgressDialog();
        }
    }

    /**
     * The response code is not checked here, so neither session expiry nor a generic error shows a
     * message; only the fragment is told.
     */
    @Override
    public void onAcceptGroupInviteFailed(WebResponse webResponse) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onAcceptGroupInviteFailed();
            hideProgressDialog();
        }
    }

    /**
     * Only the profile type is forwarded, so the fragment can react to the kind of entity that was
     * reported.
     */
    @Override
    public void onReportSuccess(boolean isReported, int id, String message, Profile.ProfileType type) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onReportSuccess(type);
            hideProgressDialog();
        }
    }

    /**
     * Shows only session expiry, then passes the profile type so the fragment knows which report
     * failed.
     */
    @Override
    public void onReportFailed(WebResponse webResponse, int parentId, Profile.ProfileType type) {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onReportFailed(type);
            hideProgressDialog();
        }
    }

    /**
     * The block state is forwarded so the fragment can reflect either blocking or unblocking.
     */
    @Override
    public void onBlockUserSuccess(boolean isBlocked, String message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onBlockUserSuccess(isBlocked);
            hideProgressDialog();
        }
    }

    /**
     * Session-out and error codes get dialogs before the fragment is told the block failed.
     */
    @Override
    public void onBlockUserFailed(WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onBlockUserFailed();
            hideProgressDialog();
        }

    }

    /**
     * Builds a new PageServices and replaces the page's services with it, so repeated loads do not
     * add up. For example, two loads of 3 services each leave 3, not 6. This needs mProfile and
     * its page to be non-null.
     */
    @Override
    public void onGetServicesSuccess(ArrayList<Services> servicesArrayList) {

        PageServices pageServices = new PageServices();
        pageServices.getServicesArrayList().addAll(servicesArrayList);
        mProfile.getPage().setServices(pageServices);

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGetServicesSuccess();
            hideProgressDialog();
        }
    }

    /**
     * Shows the message by response code, then tells the fragment the services load failed.
     */
    @Override
    public void onGetServicesFailed(WebResponse webResponse) {

        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        NewsFeedFragment fragment = (NewsFeedFragment) fragmentManager.findFragmentByTag("fragment_tag_profile_newsfeed");
        if (fragment != null) {
            fragment.onGetServicesFailed();
            hideProgressDialog();
        }
    }

}

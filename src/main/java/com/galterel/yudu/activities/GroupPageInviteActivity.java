/*
 * Searches users to invite to a group or add to a page, and lets each result be toggled in place.
 * The screen mode and target id come from intent extras, and each text change fires a search
 * through the task fragment for that mode, whose success callback refills the adapter's list.
 * Invite and remove taps update the row at once, before the server replies, and the matching
 * failure callback finds the row by user id and reverts it. All five headless task fragments are
 * found or added by tag in onCreate before any listener is attached, so a recreated activity
 * reuses the existing ones.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.InviteListAdapter;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.GroupInviteSearchTaskFragment;
import com.galterel.yudu.taskfragments.GroupInviteTaskFragment;
import com.galterel.yudu.taskfragments.GroupUnInviteTaskFragment;
import com.galterel.yudu.taskfragments.PageAddMemberTaskFragment;
import com.galterel.yudu.taskfragments.PageInviteSearchTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * Class to implement group invite / search-friend screen
 *
 */
public class GroupPageInviteActivity extends BaseActivity implements GroupInviteSearchTaskFragment.GroupFriendsSearchTaskCallbacks, PageInviteSearchTaskFragment.PageFriendsSearchTaskCallbacks,
        GroupInviteTaskFragment.GroupInviteTaskCallbacks, GroupUnInviteTaskFragment.GroupUnInviteTaskCallbacks, PageAddMemberTaskFragment.PageAddTaskCallbacks {

    /**
     * Tags under which each headless task fragment is registered with the fragment manager;
     * initializeTaskFragments looks each one up first, so a recreated activity reuses the fragment
     * already there instead of adding a second copy.
     */
    private static final String GROUP_SEARCH_FRAGMENT_TAG = "group_search_fragment_tag";
    private static final String PAGE_SEARCH_FRAGMENT_TAG = "page_search_fragment_tag";
    private static final String GROUP_INVITE_FRAGMENT_TAG = "group_invite_fragment_tag";
    private static final String GROUP_UNINVITE_FRAGMENT_TAG = "group_uninvite_fragment_tag";
    private static final String PAGE_ADD_MEMBER_FRAGMENT_TAG = "page_add_member_fragment_tag";

    private CustomEditText mSearchText;
    private CustomTextView mNoResultText;
    private InviteListAdapter mAdapter;

    private GroupInviteSearchTaskFragment mGroupSearchTaskFragment;
    private PageInviteSearchTaskFragment mPageSearchTaskFragment;
    private GroupInviteTaskFragment mGroupInviteTaskFragment;
    private GroupUnInviteTaskFragment mGroupUnInviteTaskFragment;
    private PageAddMemberTaskFragment mPageAddMemberTaskFragment;

    // 1003 = group invite screen, 1004 = page members screen
    private int mScreenTag;
    /**
     * Set from intent extras in onCreate, defaulting to -1 when the extra is absent; they are
     * passed unchanged to every search and invite task started from this screen.
     */
    private long mGroupId, mPageId;

    /**
     * Searches on every edit, so each keystroke starts a new request; clearing the field sends
     * nothing and leaves the previous results on screen.
     */
    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            sendSearchRequest(editable.toString());
        }
    };

    /**
     * Only hides the keyboard; returning false lets the edit text also run its default handling
     * for the action.
     */
    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            hideKeyboard(mSearchText);

            return false;
        }
    };

    /**
     * Routes button taps by mScreenTag: 1003 goes to the group invite and un-invite calls, 1004 to
     * the page add and remove calls, and any other value does nothing.
     */
    InviteListAdapter.InviteItemClickListener adapterListener = new InviteListAdapter.InviteItemClickListener() {
        @Override
        public void onItemClick(User user) {
            if (user != null) {
                navigateToProfileScreen(user.getTimeLineID());
            }
        }

        @Override
        public void onInviteButtonClick(User user, int position) {
            if (mScreenTag == 1003) {

                sendGroupInviteRequest(user, position);

            } else if (mScreenTag == 1004) {

                sendPageAddRequest(user, position);
            }
        }

        @Override
        public void onUnInviteButtonClick(User user, int position) {
            if (mScreenTag == 1003) {

                sendGroupUnInviteRequest(user, position);

            } else if (mScreenTag == 1004) {

                sendPageRemoveRequest(user, position);
            }
        }

        @Override
        public void onAvatarClick(User user) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_page_invite);

        mSearchText = (CustomEditText) findViewById(R.id.id_name_search_text);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);
        mNoResultText = (CustomTextView) findViewById(R.id.id_no_results_textview);

        setupToolbar(getResources().getString(R.string.search), false, false);

        // Runs before the text watcher and adapter listener are attached, because the request
        // methods call start on these fields without checking them.
        initializeTaskFragments();

        // Without extras, mScreenTag and both ids keep their field default of 0, so no search or
        // invite branch ever matches and the adapter is built in non-group mode.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mScreenTag = getIntent().getExtras().getInt("intent_screen_type", -1);
            mGroupId = getIntent().getExtras().getLong("intent_group_id", -1L);
            mPageId = getIntent().getExtras().getLong("intent_page_id", -1L);
        }

        // adapter initiation
        mAdapter = new InviteListAdapter(mScreenTag == 1003);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        mNoResultText.setText(getResources().getString(R.string.search_empty_text));

        mSearchText.setOnEditorActionListener(mActionListener);
        mSearchText.addTextChangedListener(mSearchWatcher);
        mAdapter.setItemListener(adapterListener);

        // Focuses the search field so typing can start right away.
        mSearchText.requestFocus();
    }

    /**
     * Method to initialize the task fragments
     */
    private void initializeTaskFragments() {

        // Each fragment is looked up by tag and added only when absent, each in its own commit;
        // the field holds the instance straight away in both cases.
        FragmentManager fm = getSupportFragmentManager();
        mGroupSearchTaskFragment = (GroupInviteSearchTaskFragment) fm.findFragmentByTag(GROUP_SEARCH_FRAGMENT_TAG);

        if (mGroupSearchTaskFragment == null) {
            mGroupSearchTaskFragment = new GroupInviteSearchTaskFragment();
            fm.beginTransaction().add(mGroupSearchTaskFragment, GROUP_SEARCH_FRAGMENT_TAG).commit();
        }

        mPageSearchTaskFragment = (PageInviteSearchTaskFragment) fm.findFragmentByTag(PAGE_SEARCH_FRAGMENT_TAG);

        if (mPageSearchTaskFragment == null) {
            mPageSearchTaskFragment = new PageInviteSearchTaskFragment();
            fm.beginTransaction().add(mPageSearchTaskFragment, PAGE_SEARCH_FRAGMENT_TAG).commit();
        }

        mGroupInviteTaskFragment = (GroupInviteTaskFragment) fm.findFragmentByTag(GROUP_INVITE_FRAGMENT_TAG);

        if (mGroupInviteTaskFragment == null) {
            mGroupInviteTaskFragment = new GroupInviteTaskFragment();
            fm.beginTransaction().add(mGroupInviteTaskFragment, GROUP_INVITE_FRAGMENT_TAG).commit();
        }

        mGroupUnInviteTaskFragment = (GroupUnInviteTaskFragment) fm.findFragmentByTag(GROUP_UNINVITE_FRAGMENT_TAG);

        if (mGroupUnInviteTaskFragment == null) {
            mGroupUnInviteTaskFragment = new GroupUnInviteTaskFragment();
            fm.beginTransaction().add(mGroupUnInviteTaskFragment, GROUP_UNINVITE_FRAGMENT_TAG).commit();
        }

        mPageAddMemberTaskFragment = (PageAddMemberTaskFragment) fm.findFragmentByTag(PAGE_ADD_MEMBER_FRAGMENT_TAG);

        if (mPageAddMemberTaskFragment == null) {
            mPageAddMemberTaskFragment = new PageAddMemberTaskFragment();
            fm.beginTransaction().add(mPageAddMemberTaskFragment, PAGE_ADD_MEMBER_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Method to send search request
     */
    private void sendSearchRequest(String searchString) {

        // An empty query returns before the progress bar is shown, so the list keeps whatever the
        // last search produced.
        if (TextUtils.isEmpty(searchString)) {

            return;
        }

        // When isConnected returns false, no task starts and no progress bar appears.
        if (isConnected(true)) {

            // Hidden again only by the matching search success or failure callback, through
            // populateList or the failure handler.
            showProgressBar();

            if (mScreenTag == 1003) {

                mGroupSearchTaskFragment.start(searchString, mGroupId);

            } else if (mScreenTag == 1004) {

                mPageSearchTaskFragment.start(searchString, mPageId);
            }
        }
    }

    /**
     * Implementation of group invite search callbacks
     */
    @Override
    public void onGroupFriendSearchSuccess(ArrayList<User> results) {

        populateList(results);
    }

    @Override
    public void onGroupFriendSearchFailed(WebResponse webResponse) {

        hideProgressBar();
        showDismissiveAlerts(webResponse.getMessage());
    }

    /**
     * Implementation of page invite search callbacks
     */
    @Override
    public void onPageFriendSearchSuccess(ArrayList<User> results) {

        populateList(results);
    }

    @Override
    public void onPageFriendSearchFailed(WebResponse webResponse) {

        hideProgressBar();
        showDismissiveAlerts(webResponse.getMessage());
    }

    /**
     * Method to populate search results
     */
    private void populateList(ArrayList<User> results) {

        // Fills the adapter's own list in place: clear it, add the new results, then one
        // notifyDataSetChanged. A null or empty result leaves the list empty and shows the
        // no-results text; for example, 3 results hide that text and show 3 rows.
        hideProgressBar();

        mAdapter.getUserList().clear();

        if (results != null && !results.isEmpty()) {

            mNoResultText.setVisibility(View.GONE);
            mAdapter.getUserList().addAll(results);

        } else {

            mNoResultText.setVisibility(View.VISIBLE);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Group invite methods
     */
    private void sendGroupInviteRequest(User user, int position) {

        if (isConnected(true)) {

            // The row is marked invited as soon as the request starts, without waiting for the
            // reply; onInviteFriendGroupFailed sets it back to nonmember.
            mGroupInviteTaskFragment.start(user.getUserID(), mGroupId);

            user.setInviteGroupStatus(Group.InviteGroupStatus.invited);
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Nothing to do here, because the row's status was already set when the request was sent.
     */
    @Override
    public void onInviteFriendGroupSuccess(long userId) {


    }

    @Override
    public void onInviteFriendGroupFailed(WebResponse webResponse, long userId) {

        // Finds the row by user id rather than by the tapped position, since a newer search may
        // have replaced the list while the request ran; if the user is no longer listed, only the
        // alert is shown.
        for (int i = 0; i < mAdapter.getUserList().size(); i++) {
            User user = mAdapter.getUserList().get(i);

            if (user.getUserID() == userId) {
                user.setInviteGroupStatus(Group.InviteGroupStatus.nonmember);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

        showDismissiveAlerts(webResponse.getMessage());
    }

    /**
     * Group un-invite methods
     */
    private void sendGroupUnInviteRequest(User user, int position) {

        if (isConnected(true)) {

            // The row becomes nonmember immediately; onUnInviteFriendGroupFailed restores invited
            // if the server rejects the request.
            mGroupUnInviteTaskFragment.start(user.getUserID(), mGroupId);

            user.setInviteGroupStatus(Group.InviteGroupStatus.nonmember);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onUnInviteFriendGroupSuccess(long userId) {


    }

    @Override
    public void onUnInviteFriendGroupFailed(WebResponse webResponse, long userId) {

        // Same id-based lookup as the invite failure handler, restoring the invited status
        // instead.
        for (int i = 0; i < mAdapter.getUserList().size(); i++) {
            User user = mAdapter.getUserList().get(i);

            if (user.getUserID() == userId) {
                user.setInviteGroupStatus(Group.InviteGroupStatus.invited);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

        showDismissiveAlerts(webResponse.getMessage());
    }

    /**
     * Page invite methods
     */
    private void sendPageAddRequest(User user, int position) {

        if (isConnected(true)) {

            // Marks the user a page member as soon as the request starts; onAddFriendPageFailed
            // undoes it.
            mPageAddMemberTaskFragment.start(user.getUserID(), mPageId);

            user.setInvitePageStatus(Page.InvitePageStatus.member);
            mAdapter.notifyItemChanged(position);
        }
    }

    private void sendPageRemoveRequest(User user, int position) {

        if (isConnected(true)) {

            // Starts the same add-member task with the same arguments as sendPageAddRequest; only
            // the local status set afterwards differs.
            mPageAddMemberTaskFragment.start(user.getUserID(), mPageId);

            user.setInvitePageStatus(Page.InvitePageStatus.nonmember);
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onAddFriendPageSuccess(long userId) {

    }

    @Override
    public void onAddFriendPageFailed(WebResponse webResponse, long userId) {

        // Add and remove share this callback, so the revert flips whatever status the row has now:
        // nonmember becomes member, anything else becomes nonmember. For example, a failed add
        // left the row as member, so it returns to nonmember.
        for (int i = 0; i < mAdapter.getUserList().size(); i++) {
            User user = mAdapter.getUserList().get(i);

            if (user.getUserID() == userId) {

                if (user.getInvitePageStatus().equals(Page.InvitePageStatus.nonmember)) {
                    user.setInvitePageStatus(Page.InvitePageStatus.member);
                } else {
                    user.setInvitePageStatus(Page.InvitePageStatus.nonmember);
                }

                mAdapter.notifyItemChanged(i);
                break;
            }
        }

        showDismissiveAlerts(webResponse.getMessage());
    }
}

/*
 * Shows a paged, pull-to-refresh list of users for one profile: its followers, the accounts it
 * follows, or the admins or members of a group or page. Each row can be followed or unfollowed.
 * The intent extras choose the list; updateViews sets the title and sendAPIRequests routes each
 * load to one of the headless task fragments, whose success or failure callbacks feed
 * reloadListView. The first page and a refresh replace every row, while scrolling near the end
 * appends the next page using the adapter's pagination. A follow tap flips the row at once and is
 * flipped back if the request cannot be sent or fails.
 */
package com.galterel.yudu.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.LikeShareListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.FollowTaskFragment;
import com.galterel.yudu.taskfragments.GetFollowersListTaskFragment;
import com.galterel.yudu.taskfragments.GetFollowingListTaskFragment;
import com.galterel.yudu.taskfragments.GroupAdminsTaskFragment;
import com.galterel.yudu.taskfragments.GroupMembersTaskFragment;
import com.galterel.yudu.taskfragments.PageAdminsTaskFragment;
import com.galterel.yudu.taskfragments.PageMembersTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class ProfileMoreListActivity extends BaseActivity implements GetFollowersListTaskFragment.GetFollowersListTaskCallbacks,
        GetFollowingListTaskFragment.GetFollowingListTaskCallbacks, FollowTaskFragment.FollowTaskCallbacks,
        GroupAdminsTaskFragment.GroupAdminsTaskCallbacks, GroupMembersTaskFragment.GroupMembersTaskCallbacks,
        PageAdminsTaskFragment.PageAdminsTaskCallbacks, PageMembersTaskFragment.PageMembersTaskCallbacks {

    /**
     * Tags under which the task fragments are registered in the FragmentManager, so
     * initializeTaskFragments finds and reuses the same instances when the activity is recreated
     * instead of adding duplicates.
     */
    private static final String FOLLOWERS_FRAGMENT_TAG = "followers_task_fragment_tag";
    private static final String FOLLOWING_FRAGMENT_TAG = "following_task_fragment_tag";
    private static final String FOLLOW_FRAGMENT_TAG = "follow_fragment_tag";
    private static final String GROUP_ADMINS_FRAGMENT_TAG = "group_admins_fragment_tag";
    private static final String GROUP_MEMBERS_FRAGMENT_TAG = "group_members_fragment_tag";
    private static final String PAGE_ADMINS_FRAGMENT_TAG = "page_admins_fragment_tag";
    private static final String PAGE_MEMBERS_FRAGMENT_TAG = "page_members_fragment_tag";

    /**
     * Id of the profile whose list is shown; sent with every list request and read from the
     * intent, defaulting to 0 when that extra is absent.
     */
    private long mTimelineId;
    /**
     * Which list is shown; it picks the toolbar title, the count wording and the request that
     * sendAPIRequests sends.
     */
    private Profile.MoreName mMoreType;
    /**
     * Needed only for the admins and members lists, to choose between the group and page requests;
     * followers and following ignore it.
     */
    private Profile.ProfileType mProfileType;

    /**
     * Holds the loaded rows and the pagination that later page requests continue from.
     */
    private LikeShareListAdapter mAdapter;

    private FollowTaskFragment mFollowTaskFragment;
    private GetFollowersListTaskFragment mFollowersTaskFragment;
    private GetFollowingListTaskFragment mFollowingTaskFragment;
    private GroupAdminsTaskFragment mGroupAdminsTaskFragment;
    private GroupMembersTaskFragment mGroupMembersTaskFragment;
    private PageAdminsTaskFragment mPageAdminsTaskFragment;
    private PageMembersTaskFragment mPageMembersTaskFragment;

    /**
     * Header showing how many rows are loaded, hidden while the list is empty.
     */
    private CustomTextView mCountTextView;
    private CustomTextView mNoResultsTextView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Footer shown only while a further page is loading; the first page uses the progress dialog
     * instead.
     */
    private FrameLayout mLoadMoreLayout;
    private EndlessRecyclerViewScrollListener mScrollListener;
    // The user each follow request was sent for, keyed by the row position passed with it.
    private final SparseArray<User> mFollowUsers = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_more_list);

        // When this application-wide flag is not set, the layout is shown but no views are bound
        // and no request is sent.
        if(!AppContext.get().mFlagSetFromActivity)
        {
            return;
        }

        mCountTextView = findViewById(R.id.id_small_header_text);
        mNoResultsTextView = findViewById(R.id.id_no_results_textview);
        RecyclerView recyclerView = findViewById(R.id.id_recyclerview);
        mRefreshLayout = findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = findViewById(R.id.id_load_more_layout);

        if(getIntent().getExtras() != null)
        {
            mTimelineId = getIntent().getLongExtra("intent_timeline_id", 0);
            mMoreType = Profile.MoreName.nameFromString(getIntent().getStringExtra("intent_more_data_type"));
            mProfileType = Profile.ProfileType.from(getIntent().getStringExtra("intent_profile_type"));
        }

        mNoResultsTextView.setText(getResources().getString(R.string.no_users_text));

        // Starts with an empty list that the request callbacks fill in.
        mAdapter = new LikeShareListAdapter(new ArrayList<User>(),adapterListener);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // A further page is asked for only when the last response left a pagination that
                // reports more rows; with no pagination yet, scrolling sends nothing.
                Pagination pagination = mAdapter.getUserPagination();
                if((pagination != null) && pagination.hasMore())
                {
                    // Checked before showing the footer, so an offline scroll does not leave the
                    // loading footer visible with no request to hide it.
                    if(!isConnected(true)){
                        return;
                    }

                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendAPIRequests(true);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);

        updateViews();

        // Must run before sendAPIRequests below, because each sender calls start on one of these
        // fragment fields.
        initializeTaskFragments();

        mRefreshLayout.setOnRefreshListener(refreshListener);
        sendAPIRequests(false);
    }

    /**
     * Each task fragment is looked up by its tag first and created and added only when absent. The
     * fragments are added without a container, so they carry the requests and callbacks but show
     * nothing.
     */
    private void initializeTaskFragments()
    {
        FragmentManager fm = getSupportFragmentManager();

        mFollowersTaskFragment = (GetFollowersListTaskFragment) fm.findFragmentByTag(FOLLOWERS_FRAGMENT_TAG);
        if (mFollowersTaskFragment == null) {
            mFollowersTaskFragment = new GetFollowersListTaskFragment();
            fm.beginTransaction().add(mFollowersTaskFragment, FOLLOWERS_FRAGMENT_TAG).commit();
        }

        mFollowingTaskFragment = (GetFollowingListTaskFragment) fm.findFragmentByTag(FOLLOWING_FRAGMENT_TAG);
        if (mFollowingTaskFragment == null) {
            mFollowingTaskFragment = new GetFollowingListTaskFragment();
            fm.beginTransaction().add(mFollowingTaskFragment, FOLLOWING_FRAGMENT_TAG).commit();
        }

        mFollowTaskFragment = (FollowTaskFragment) fm.findFragmentByTag(FOLLOW_FRAGMENT_TAG);
        if (mFollowTaskFragment == null) {
            mFollowTaskFragment = new FollowTaskFragment();
            fm.beginTransaction().add(mFollowTaskFragment, FOLLOW_FRAGMENT_TAG).commit();
        }

        mGroupAdminsTaskFragment = (GroupAdminsTaskFragment) fm.findFragmentByTag(GROUP_ADMINS_FRAGMENT_TAG);
        if (mGroupAdminsTaskFragment == null) {
            mGroupAdminsTaskFragment = new GroupAdminsTaskFragment();
            fm.beginTransaction().add(mGroupAdminsTaskFragment, GROUP_ADMINS_FRAGMENT_TAG).commit();
        }

        mGroupMembersTaskFragment = (GroupMembersTaskFragment) fm.findFragmentByTag(GROUP_MEMBERS_FRAGMENT_TAG);
        if (mGroupMembersTaskFragment == null) {
            mGroupMembersTaskFragment = new GroupMembersTaskFragment();
            fm.beginTransaction().add(mGroupMembersTaskFragment, GROUP_MEMBERS_FRAGMENT_TAG).commit();
        }

        mPageAdminsTaskFragment = (PageAdminsTaskFragment) fm.findFragmentByTag(PAGE_ADMINS_FRAGMENT_TAG);
        if (mPageAdminsTaskFragment == null) {
            mPageAdminsTaskFragment = new PageAdminsTaskFragment();
            fm.beginTransaction().add(mPageAdminsTaskFragment, PAGE_ADMINS_FRAGMENT_TAG).commit();
        }

        mPageMembersTaskFragment = (PageMembersTaskFragment) fm.findFragmentByTag(PAGE_MEMBERS_FRAGMENT_TAG);
        if (mPageMembersTaskFragment == null) {
            mPageMembersTaskFragment = new PageMembersTaskFragment();
            fm.beginTransaction().add(mPageMembersTaskFragment, PAGE_MEMBERS_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Followers and following get their own title whatever the profile type; admins and members
     * get a group or page title. Any other combination leaves the toolbar unset.
     */
    private void updateViews()
    {
        Resources resources = getResources();

        if(mMoreType.equals(Profile.MoreName.followers_count))
        {
            setupToolbar(resources.getString(R.string.more_list_followers_title),false,false);
        }
        else if(mMoreType.equals(Profile.MoreName.following_count))
        {
            setupToolbar(resources.getString(R.string.more_list_following_title),false,false);
        }
        else if(mProfileType.equals(Profile.ProfileType.group))
        {
            if(mMoreType.equals(Profile.MoreName.admins_count))
            {
                setupToolbar(resources.getString(R.string.more_list_group_admins),false,false);
            }
            else if(mMoreType.equals(Profile.MoreName.members_count))
            {
                setupToolbar(resources.getString(R.string.more_list_group_members),false,false);
            }
        }
        else if(mProfileType.equals(Profile.ProfileType.page))
        {
            if(mMoreType.equals(Profile.MoreName.admins_count))
            {
                setupToolbar(resources.getString(R.string.more_list_page_admins),false,false);
            }
            else if(mMoreType.equals(Profile.MoreName.members_count))
            {
                setupToolbar(resources.getString(R.string.more_list_page_members),false,false);
            }
        }
    }

    /**
     * Merges a response into the adapter and redraws the header. A null list, as passed by the
     * failure callbacks, keeps the current rows but still recomputes the empty and count views.
     */
    private void reloadListView(ArrayList<User> userArrayList, boolean loadMore)
    {
        Resources resources = getResources();
        int listCount;

        // Hidden first so that it ends up visible only when the list below turns out empty.
        mNoResultsTextView.setVisibility(View.INVISIBLE);

        if (userArrayList != null) {

            // Appending keeps earlier pages: with 20 rows loaded and 10 more arriving, the list
            // holds 30; a first page or refresh clears the rows before adding.
            if (loadMore) {
                mAdapter.getUserArrayList().addAll(userArrayList);
                mAdapter.notifyDataSetChanged();
            }
            else {
                mAdapter.getUserArrayList().clear();
                mAdapter.getUserArrayList().addAll(userArrayList);
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mAdapter.getUserArrayList().isEmpty()) {

            mCountTextView.setVisibility(View.GONE);
            mNoResultsTextView.setVisibility(View.VISIBLE);
        }
        else {
            mCountTextView.setVisibility(View.VISIBLE);
            // The count is the number of rows loaded so far, not a total from the server, so it
            // grows as pages are appended.
            listCount = mAdapter.getUserArrayList().size();

            if (mMoreType.equals(Profile.MoreName.followers_count)) {
                mCountTextView.setText(listCount + " " + resources.getQuantityString(R.plurals.more_list_followers_count, listCount));
            }
            else if (mMoreType.equals(Profile.MoreName.following_count)) {
                // Unlike the other kinds, following uses one fixed string rather than a plural
                // chosen by the count.
                mCountTextView.setText(listCount + " " + resources.getString(R.string.more_list_following_count));
            }
            else if (mMoreType.equals(Profile.MoreName.admins_count)) {
                mCountTextView.setText(listCount + " " + resources.getQuantityString(R.plurals.more_list_admins_count, listCount));
            }
            else if (mMoreType.equals(Profile.MoreName.members_count)) {
                mCountTextView.setText(listCount + " " + resources.getQuantityString(R.plurals.more_list_members_count, listCount));
            }
        }
    }

    /**
     * Followers and following are matched before the profile type is consulted; admins and members
     * need a non-null profile type, and any combination not matched here sends no request.
     */
    private void sendAPIRequests(boolean loadMore) {

        if (mMoreType.equals(Profile.MoreName.followers_count))
        {
            sendFollowersListRequest(loadMore);
        }
        else if (mMoreType.equals(Profile.MoreName.following_count))
        {
            sendFollowingListRequest(loadMore);
        }
        else if(mProfileType != null)
        {
            if (mProfileType.equals(Profile.ProfileType.group))
            {
                if (mMoreType.equals(Profile.MoreName.admins_count)) {
                    sendGroupAdminsRequest(loadMore);
                } else if (mMoreType.equals(Profile.MoreName.members_count)) {
                    sendGroupMembersRequest(loadMore);
                }
            }
            else if (mProfileType.equals(Profile.ProfileType.page))
            {
                if (mMoreType.equals(Profile.MoreName.admins_count)) {
                    sendPageAdminsRequest(loadMore);
                } else if (mMoreType.equals(Profile.MoreName.members_count)) {
                    sendPageMembersRequest(loadMore);
                }
            }
        }
    }

    /**
     * Returns silently when offline, after the connectivity check has shown its own notice. The
     * adapter's pagination tells the task which page to fetch, and the current refreshing state is
     * passed on so the callback can tell a refresh apart.
     */
    private void sendFollowersListRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        // A first page or refresh blocks with the progress dialog; appended pages rely on the
        // footer the scroll listener showed.
        if(!loadMore) {
            showProgressDialog();
        }

        mFollowersTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Hides both loading indicators and merges the rows; a refresh also resets the scroll listener
     * so paging starts again from the first page.
     */
    @Override
    public void onGetFollowersSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * A session timeout and a plain error each show their own message, and other codes show none.
     * The list is then redrawn with its current rows and both loading indicators are hidden.
     */
    @Override
    public void onGetFollowersFailed(WebResponse webResponse, boolean loadMore)
    {
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Works like sendFollowersListRequest, but fetches the accounts this profile follows.
     */
    private void sendFollowingListRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        if(!loadMore) {
            showProgressDialog();
        }

        mFollowingTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Same steps as onGetFollowersSuccess for the following list.
     */
    @Override
    public void onGetFollowingSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * Same handling as onGetFollowersFailed for the following list.
     */
    @Override
    public void onGetFollowingFailed(WebResponse webResponse, boolean loadMore)
    {
        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Called right after onFollowClick has flipped the row, so the follow status shown is already
     * the one the request is trying to reach.
     */
    private void sendRequestToFollow(long timelineId, int position) {

        if (!isConnected(true)) {
            // No request is sent, so undo the toggle made in onFollowClick.
            User user = mAdapter.getUserArrayList().get(position);
            user.setFollowStatus(!user.getFollowStatus());
            mAdapter.notifyItemChanged(position);
            return;
        }

        // The row position travels with the request so that the callback can find the user it
        // was sent for, even after a refresh has replaced the rows.
        mFollowUsers.put(position, mAdapter.getUserArrayList().get(position));
        mFollowTaskFragment.start(timelineId, position);
    }

    /**
     * Looks the user up by the position sent with the request, then applies the status the server
     * returned. indexOf finds that user's current row through User.equals; when the user is no
     * longer in the list, the object is updated but no row is redrawn.
     */
    @Override
    public void onFollowSuccess(int position, boolean followStatus)
    {
        User user = mFollowUsers.get(position);
        if (user == null) {
            return;
        }
        user.setFollowStatus(followStatus);
        int index = mAdapter.getUserArrayList().indexOf(user);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Only a session timeout shows a message; other failures just undo the flip. For example, a
     * user shown as not followed is set to followed by the tap and flipped back to not followed
     * here.
     */
    @Override
    public void onFollowFailed(WebResponse webResponse, int position)
    {
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

        // Entries are kept after the reply; a later follow request from the same row position
        // replaces the entry.
        User reqUser = mFollowUsers.get(position);
        if (reqUser == null) {
            return;
        }
        reqUser.setFollowStatus(!reqUser.getFollowStatus());
        int index = mAdapter.getUserArrayList().indexOf(reqUser);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Works like sendFollowersListRequest, but fetches the admins of a group.
     */
    private void sendGroupAdminsRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        if(!loadMore) {
            showProgressDialog();
        }

        mGroupAdminsTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Same steps as onGetFollowersSuccess for the group admins list.
     */
    @Override
    public void onGroupAdminsSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * Same handling as onGetFollowersFailed for the group admins list.
     */
    @Override
    public void onGroupAdminsFailed(WebResponse webResponse, boolean loadMore) {

        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Works like sendFollowersListRequest, but fetches the members of a group.
     */
    private void sendGroupMembersRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        if(!loadMore) {
            showProgressDialog();
        }

        mGroupMembersTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Same steps as onGetFollowersSuccess for the group members list.
     */
    @Override
    public void onGroupMembersSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * Same handling as onGetFollowersFailed for the group members list.
     */
    @Override
    public void onGroupMembersFailed(WebResponse webResponse, boolean loadMore) {

        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Works like sendFollowersListRequest, but fetches the admins of a page.
     */
    private void sendPageAdminsRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        if(!loadMore) {
            showProgressDialog();
        }

        mPageAdminsTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Same steps as onGetFollowersSuccess for the page admins list.
     */
    @Override
    public void onPageAdminsSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * Same handling as onGetFollowersFailed for the page admins list.
     */
    @Override
    public void onPageAdminsFailed(WebResponse webResponse, boolean loadMore) {

        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Works like sendFollowersListRequest, but fetches the members of a page.
     */
    private void sendPageMembersRequest(boolean loadMore)
    {
        if(!isConnected(true)){
            return;
        }

        if(!loadMore) {
            showProgressDialog();
        }

        mPageMembersTaskFragment.start(mTimelineId, mAdapter.getUserPagination(),
                mRefreshLayout.isRefreshing(), loadMore);
    }

    /**
     * Same steps as onGetFollowersSuccess for the page members list.
     */
    @Override
    public void onPageMembersSuccess(ArrayList<User> userArrayList, boolean refresh, boolean loadMore)
    {
        mLoadMoreLayout.setVisibility(View.GONE);

        if(refresh)
        {
            mScrollListener.resetState();
        }

        hideProgressDialog();
        reloadListView(userArrayList, loadMore);
    }

    /**
     * Same handling as onGetFollowersFailed for the page members list.
     */
    @Override
    public void onPageMembersFailed(WebResponse webResponse, boolean loadMore) {

        if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(webResponse.getMessage());
        }
        else if(webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(webResponse.getMessage());
        }

        reloadListView(null, loadMore);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // Reloading goes through the first-page path, which shows the progress dialog and
            // replaces every row. The swipe spinner is hidden once the request has been sent.
            sendAPIRequests(false);
            // The spinner is cleared only after the send, because the senders read isRefreshing()
            // to pass the refresh flag that makes the success callback reset the scroll listener.
            mRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Row callbacks from the adapter; both use the position to read the user from the adapter's
     * current list.
     */
    LikeShareListAdapter.AdapterListener adapterListener = new LikeShareListAdapter.AdapterListener() {

        @Override
        public void onItemClick(int position) {
            // Opens the tapped user's profile by its timeline id.
            navigateToProfileScreen(mAdapter.getUserArrayList().get(position).getTimeLineID());
        }

        @Override
        public void onFollowClick(int position) {

            // The row is flipped and redrawn before any reply arrives; sendRequestToFollow or the
            // follow callbacks set it to its final state.
            User user = mAdapter.getUserArrayList().get(position);
            user.setFollowStatus(!user.getFollowStatus());
            mAdapter.notifyItemChanged(position);
            sendRequestToFollow(user.getTimeLineID(), position);
        }
    };
}

/*
 * Lists the users who liked or shared one post, picked by the type, count and post ID intent
 * extras. Three headless task fragments, found or added by tag, fetch likes, fetch shares and send
 * follow requests, and report back through this activity's callbacks. Each fetch gets the
 * adapter's Pagination object; success either replaces the rows (bulkClear) or appends a page, and
 * both outcomes hide the progress dialog, load-more footer and refresh spinner. A follow tap flips
 * the status at once and stores the user by row position; the follow callbacks then set or undo
 * that status and redraw the user's current row.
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
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.FollowTaskFragment;
import com.galterel.yudu.taskfragments.PostLikesGetTaskFragment;
import com.galterel.yudu.taskfragments.PostSharesGetTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class LikeShareCountActivity extends BaseActivity

    implements PostLikesGetTaskFragment.PostLikesGetTaskCallback,
                PostSharesGetTaskFragment.PostSharesListCallback,
                FollowTaskFragment.FollowTaskCallbacks {

    /**
     * Values of the "intent_like_share_type" extra; any other value leaves the toolbar unset and
     * makes sendAPIRequests send nothing.
     */
    public final static int LIKE_TYPE = 1;
    public final static int SHARE_TYPE = 2;

    private static final String POST_LIKES_GET_FRAGMENT_TAG = "post_likes_get_fragment_tag";
    private static final String POST_SHARES_GET_FRAGMENT_TAG = "post_shares_get_fragment_tag";
    private static final String FOLLOW_FRAGMENT_TAG = "follow_fragment_tag";

    private CustomTextView mNoResultsTextView;
    private CustomTextView mCountTextView;
    private LikeShareListAdapter mAdapter;
    private PostLikesGetTaskFragment mPostLikesGetTaskFragment;
    private PostSharesGetTaskFragment mPostSharesGetTaskFragment;
    private FollowTaskFragment mFollowTaskFragment;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLoadMoreLayout;
    private EndlessRecyclerViewScrollListener mScrollListener;
    // The user each follow request was sent for, keyed by the row position passed with it.
    private final SparseArray<User> mFollowUsers = new SparseArray<>();

    private long mPostID;
    private int mType;
    private int mCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_share_count);

        if (!AppContext.get().mFlagSetFromActivity) {
            // Only continue when the screen was started from its parent activity
            return;
        }

        mCountTextView = (CustomTextView) findViewById(R.id.id_small_header_text);
        mNoResultsTextView = (CustomTextView) findViewById(R.id.id_no_results_textview);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_feed_recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = (FrameLayout) findViewById(R.id.id_load_more_layout);

        mNoResultsTextView.setText(getResources().getString(R.string.no_users_text));
        mAdapter = new LikeShareListAdapter(new ArrayList<User>(), adapterListener);
        // Missing extras fall back to the likes list, a count of 0 (empty header text) and post ID
        // 0.
        mType = getIntent().getIntExtra("intent_like_share_type", LIKE_TYPE);
        mCount = getIntent().getIntExtra("intent_count", 0);
        mPostID = getIntent().getLongExtra("intent_post_id", 0L);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Called by the scroll listener to load further pages; a request is sent only while
        // pagination reports more pages and a connection exists, and the footer shown here is
        // hidden again by the success or failure callbacks.
        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                Pagination pagination = mAdapter.getUserPagination();

                if (pagination != null && pagination.hasMore() && isConnected(true)) {
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendAPIRequests();
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        // updateViews needs mType and mCount read above, and initializeTaskFragments must come
        // before sendAPIRequests because the fetch methods call start on the fields it sets.
        updateViews();
        initializeTaskFragments();
        mRefreshLayout.setOnRefreshListener(refreshListener);
        sendAPIRequests();
    }

    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();

        mPostLikesGetTaskFragment = (PostLikesGetTaskFragment) fm.findFragmentByTag(POST_LIKES_GET_FRAGMENT_TAG);

        if (mPostLikesGetTaskFragment == null) {
            mPostLikesGetTaskFragment = new PostLikesGetTaskFragment();
            fm.beginTransaction().add(mPostLikesGetTaskFragment, POST_LIKES_GET_FRAGMENT_TAG).commit();
        }

        mPostSharesGetTaskFragment = (PostSharesGetTaskFragment) fm.findFragmentByTag(POST_SHARES_GET_FRAGMENT_TAG);

        if (mPostSharesGetTaskFragment == null) {
            mPostSharesGetTaskFragment = new PostSharesGetTaskFragment();
            fm.beginTransaction().add(mPostSharesGetTaskFragment, POST_SHARES_GET_FRAGMENT_TAG).commit();
        }

        mFollowTaskFragment = (FollowTaskFragment) fm.findFragmentByTag(FOLLOW_FRAGMENT_TAG);

        if (mFollowTaskFragment == null) {
            mFollowTaskFragment = new FollowTaskFragment();
            fm.beginTransaction().add(mFollowTaskFragment, FOLLOW_FRAGMENT_TAG).commit();
        }
    }

    private void updateViews() {

        Resources resources = getResources();

        // The header is empty for 0, uses the singular string for 1 and the plural string
        // otherwise; for example 5 shares format shares_count_text with 5.
        if (mType == SHARE_TYPE) {
            setupToolbar(resources.getString(R.string.shares_title), false, false);
            if (mCount == 0) {
                mCountTextView.setText("");
            } else if (mCount == 1) {
                mCountTextView.setText(String.format(resources.getString(R.string.share_count_text), mCount));
            } else {
                mCountTextView.setText(String.format(resources.getString(R.string.shares_count_text), mCount));
            }

        } else if (mType == LIKE_TYPE) {
            setupToolbar(resources.getString(R.string.likes_title), false, false);
            if (mCount == 0) {
                mCountTextView.setText("");
            } else if (mCount == 1) {
                mCountTextView.setText(String.format(resources.getString(R.string.like_count_text), mCount));
            } else {
                mCountTextView.setText(String.format(resources.getString(R.string.likes_count_text), mCount));
            }
        }
    }

    private void reloadListView(ArrayList<User> users, boolean bulkClear) {

        // The empty-state text is hidden first and shown again at the end only if the list ended
        // up empty.
        mNoResultsTextView.setVisibility(View.INVISIBLE);

        // bulkClear drops the current rows so the new ones replace them; without it the new users
        // are appended as the next page, and null users only redraw.
        if (bulkClear) {
            mAdapter.getUserArrayList().clear();
        }

        if (users != null) {
            mAdapter.getUserArrayList().addAll(users);
        }

        mAdapter.notifyDataSetChanged();

        if (mAdapter.getUserArrayList().isEmpty()){
            mNoResultsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void sendAPIRequests() {
        if (mType == LIKE_TYPE) {
            sendRequestToGetPostLikes();
        } else if (mType == SHARE_TYPE) {
            sendRequestToGetPostShares();
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!isConnected(true)) {
                // If not connected with internet,
                // just stop the refreshing layout animation and return
                mRefreshLayout.setRefreshing(false);
                return;
            }

            // A refresh goes through the same request path; the spinner still running tells the
            // fetch methods this is a refresh.
            sendAPIRequests();
        }
    };

    /*-----GET POST LIKES RELATED METHODS START-----*/

    private void sendRequestToGetPostLikes() {

        if (!isConnected(true)) {
            return;
        }

        if (!mRefreshLayout.isRefreshing() && mAdapter.getUserPagination().getCurrentPage() < 1) {
            // Starting with page 0, while sending request means, It's the first API request for that particular screen
            // If that is the first request, then show progress dialog, else no need.
            showProgressDialog();
        }

        // The adapter's own Pagination object and the refreshing state at call time go to the
        // task; the callback's bulkClear flag decides whether the rows are replaced.
        mPostLikesGetTaskFragment.start(mPostID, mAdapter.getUserPagination(), mRefreshLayout.isRefreshing());
    }

    @Override
    public void onPostLikesGetSuccess(ArrayList<User> users, boolean bulkClear) {

        // Any of the footer, spinner or dialog may be showing depending on how the request began,
        // so all three are cleared.
        mLoadMoreLayout.setVisibility(View.GONE);

        if (bulkClear) {
            // Have to reset, to be enabled at the end of the list,
            // After clearing the pagination list data
            mScrollListener.resetState();
        }

        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();

        reloadListView(users, bulkClear);
    }

    @Override
    public void onPostLikesGetFailure(WebResponse errorResponse) {
        // Only sessionOut and error codes show a message; any other code skips straight to the
        // cleanup below.
        if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(errorResponse.getMessage());

        } else if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(errorResponse.getMessage());
        }

        // Null users with no clear keep the rows and only update the empty-state text, so a failed
        // first load shows the no-users message.
        reloadListView(null, false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    /*------GET POST LIKES RELATED METHODS END------*/

    /*-----GET POST SHARES RELATED METHODS START-----*/

    private void sendRequestToGetPostShares() {

        if (!isConnected(true)) {
            return;
        }

        if (!mRefreshLayout.isRefreshing() && mAdapter.getUserPagination().getCurrentPage() < 1) {
            // Starting with page 0, while sending request means, It's the first API request for that particular screen
            // If that is the first request, then show progress dialog, else no need.
            showProgressDialog();
        }

        mPostSharesGetTaskFragment.start(mPostID, mAdapter.getUserPagination(), mRefreshLayout.isRefreshing());
    }

    @Override
    public void onPostSharesGetSuccess(ArrayList<User> users, boolean bulkClear) {

        // Mirrors onPostLikesGetSuccess: clear the footer, reset the scroll listener on a full
        // reload, stop the spinner and dialog, then reload.
        mLoadMoreLayout.setVisibility(View.GONE);

        if (bulkClear) {
            // Have to reset, to be enabled at the end of the list,
            // After clearing the pagination list data
            mScrollListener.resetState();
        }

        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();

        reloadListView(users, bulkClear);

    }

    @Override
    public void onPostSharesGetFailure(WebResponse errorResponse) {
        // Same handling as onPostLikesGetFailure: message by response code, then cleanup with the
        // current rows kept.
        if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(errorResponse.getMessage());

        } else if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(errorResponse.getMessage());
        }

        reloadListView(null, false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
        hideProgressDialog();
    }

    /*------GET POST SHARES RELATED METHODS END------*/

    /*-----FOLLOW RELATED METHODS START-----*/

    private void sendRequestToFollow(long followeeUserID, int position) {
        if (!isConnected(true)) {
            // No request is sent, so undo the toggle made in onFollowClick.
            User user = mAdapter.getUserArrayList().get(position);
            user.setFollowStatus(!user.getFollowStatus());
            mAdapter.notifyItemChanged(position);
            return;
        }

        // The User object is stored rather than just the position, because the rows may shift
        // before the reply arrives; the callbacks find its current row again with indexOf.
        mFollowUsers.put(position, mAdapter.getUserArrayList().get(position));
        mFollowTaskFragment.start(followeeUserID, position);
    }

    @Override
    public void onFollowSuccess(int position, boolean followStatus) {

        // Null when no request was recorded for this position; then nothing changes.
        User user = mFollowUsers.get(position);
        if (user == null) {
            return;
        }
        // The status is set to what the reply reports, not toggled; e.g. a tap that flipped false
        // to true stays true when the reply says true.
        user.setFollowStatus(followStatus);
        // indexOf gives the user's current row, or -1 when no row holds it any more, in which case
        // no row is redrawn.
        int index = mAdapter.getUserArrayList().indexOf(user);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onFollowFailed(WebResponse errorResponse, int position) {

        // Only a session-out shows a message; every failure then undoes the tap below.
        if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(errorResponse.getMessage());
        }

        // Re-updating the follow status
        User user = mFollowUsers.get(position);
        if (user == null) {
            return;
        }
        // Undoes the flip made at tap time; e.g. a tap that turned false into true is turned back
        // to false.
        user.setFollowStatus(!user.getFollowStatus());
        int index = mAdapter.getUserArrayList().indexOf(user);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    /*------FOLLOW RELATED METHODS END------*/

    LikeShareListAdapter.AdapterListener adapterListener = new LikeShareListAdapter.AdapterListener() {
        @Override
        public void onItemClick(int position) {
            // The tapped row's timeline ID opens that user's profile.
            navigateToProfileScreen(mAdapter.getUserArrayList().get(position).getTimeLineID());
        }

        @Override
        public void onFollowClick(int position) {

            // The icon changes before the request is sent; sendRequestToFollow undoes it at once
            // when offline, and onFollowFailed undoes it on a failed reply.
            User user = mAdapter.getUserArrayList().get(position);

            // Updating the status of follow icon, in UI first.
            user.setFollowStatus(!user.getFollowStatus());
            mAdapter.notifyItemChanged(position);

            sendRequestToFollow(user.getTimeLineID(), position);
        }
    };
}

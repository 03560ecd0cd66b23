/*
 * Shows a two-column grid of groups under two tabs: the user's own groups, and a search over all
 * groups. Each tab keeps its own Pagination and cached list, so switching tabs shows cached
 * results without refetching when the cache is non-empty. Requests go through two task fragments
 * that are found or added by tag. Their callbacks update a cache and the adapter only while the
 * matching tab is selected. Pull-to-refresh, endless scrolling and search-text edits all route to
 * sendRequestToGetGroupList or sendGroupSearchRequest, passing isRefreshing and isLoadMore flags
 * that the callbacks receive back. onCreate ends by clicking the my-groups tab, which triggers the
 * first load.
 */
package com.galterel.yudu.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.GroupListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.taskfragments.GetMyGroupsListTaskFragment;
import com.galterel.yudu.taskfragments.GroupsAllSearchTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class GroupListActivity extends BaseActivity implements GetMyGroupsListTaskFragment.GetGroupListTaskCallbacks,
        GroupsAllSearchTaskFragment.GroupsAllSearchTaskCallbacks{

    private static final String GET_GROUP_LIST_TASK_FRAGMENT = "get_group_list_task_fragment";
    private static final String GROUP_ALL_SEARCH_FRAGMENT_TAG = "group_all_search_fragment_tag";
    /**
     * Column count of the grid. ItemDecorator assumes two columns through its position % 2 test.
     */
    private static final int MAX_GROUP_SPAN_COUNT = 2;

    private CustomTextView mMyGroupsBtn, mSearchGroupsBtn, mNoResultsText;
    private EditText mSearchText;
    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLoadMoreLayout;

    private GetMyGroupsListTaskFragment mGetMyGroupsListTaskFragment;
    private GroupsAllSearchTaskFragment mGroupsAllSearchTaskFragment;

    /**
     * One pagination per tab. mSearchPagination is replaced with a fresh Pagination on every text
     * change and search refresh, and mMyGroupsPagination is never replaced here.
     */
    private Pagination mMyGroupsPagination, mSearchPagination;
    /**
     * Per-tab caches that survive tab switches. The adapter holds copies of their contents, never
     * the lists themselves.
     */
    private ArrayList<Group> mMyGroupsList, mSearchGroupsList;
    /**
     * Last search text, reused by load-more and refresh, and put back into the field when
     * returning to the search tab.
     */
    private String mSearchString;

    private GroupListAdapter mAdapter;
    private EndlessRecyclerViewScrollListener mScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);

        // When the app-wide flag is not set, setup stops after the layout is inflated and every
        // view and helper field stays null.
        if(!AppContext.get().mFlagSetFromActivity)
            return;

        mMyGroupsBtn = findViewById(R.id.id_my_groups_tab_btn);
        mSearchGroupsBtn = findViewById(R.id.id_group_search_tab_btn);
        mSearchText = findViewById(R.id.id_search_groups_text);
        mRefreshLayout = findViewById(R.id.id_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.id_group_list_recyclerview);
        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);
        mNoResultsText = findViewById(R.id.id_no_results_textview);
        mLoadMoreLayout = findViewById(R.id.id_load_more_layout);

        String title = getResources().getString(R.string.group_list_title);
        setupToolbar(title, false, false);

        // Must run before performClick at the end of onCreate, because the click handler can call
        // start on the group-list task fragment.
        initializeTaskFragments();

        mMyGroupsPagination = new Pagination();
        mMyGroupsList = new ArrayList<>();

        mSearchPagination = new Pagination();
        mSearchGroupsList = new ArrayList<>();

        mAdapter = new GroupListAdapter(mAdapterListener);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, MAX_GROUP_SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new ItemDecorator());

        mRefreshLayout.setOnRefreshListener(refreshListener);
        // The listener is stored in a field so every callback can call resetState, which lets
        // onLoadMore fire again. The selected tab decides which request is made. Nothing is sent
        // when the pagination is null, reports no more pages, or the device is offline, and in
        // that case the load-more footer stays hidden.
        recyclerView.addOnScrollListener(mScrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(mMyGroupsBtn.isSelected()) {
                    if(mMyGroupsPagination == null || !mMyGroupsPagination.hasMore() || !isConnected(true))
                        return;

                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendRequestToGetGroupList(true);
                }
                else if(mSearchGroupsBtn.isSelected()) {
                    if(mSearchPagination != null && mSearchPagination.hasMore() && isConnected(true)) {
                        mLoadMoreLayout.setVisibility(View.VISIBLE);
                        sendGroupSearchRequest(mSearchString, true);
                    }
                }
            }
        });

        mMyGroupsBtn.setOnClickListener(tabListener);
        mSearchGroupsBtn.setOnClickListener(tabListener);
        mSearchText.addTextChangedListener(mSearchWatcher);
        mSearchText.setOnEditorActionListener(actionListener);

        // Triggers tabListener. With an empty my-groups cache this sends the first group-list
        // request.
        mMyGroupsBtn.performClick();
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mGetMyGroupsListTaskFragment = (GetMyGroupsListTaskFragment) fragmentManager.findFragmentByTag(GET_GROUP_LIST_TASK_FRAGMENT);
        if(mGetMyGroupsListTaskFragment == null) {
            mGetMyGroupsListTaskFragment = new GetMyGroupsListTaskFragment();
            fragmentManager.beginTransaction().add(mGetMyGroupsListTaskFragment, GET_GROUP_LIST_TASK_FRAGMENT).commit();
        }

        mGroupsAllSearchTaskFragment = (GroupsAllSearchTaskFragment) fragmentManager.findFragmentByTag(GROUP_ALL_SEARCH_FRAGMENT_TAG);
        if(mGroupsAllSearchTaskFragment == null) {
            mGroupsAllSearchTaskFragment = new GroupsAllSearchTaskFragment();
            fragmentManager.beginTransaction().add(mGroupsAllSearchTaskFragment, GROUP_ALL_SEARCH_FRAGMENT_TAG).commit();
        }
    }

    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the trimmed search text before hiding the field, so the search tab can restore
            // it later. A non-empty cache is shown immediately, and otherwise a fresh request is
            // sent.
            if(v.getId() == R.id.id_my_groups_tab_btn) {
                hideKeyboard(mSearchText);
                mMyGroupsBtn.setSelected(true);
                mSearchGroupsBtn.setSelected(false);
                mSearchString = mSearchText.getText() != null ? mSearchText.getText().toString().trim() : "";
                mSearchText.setVisibility(View.GONE);
                mAdapter.getGroupList().clear();

                if (!mMyGroupsList.isEmpty()) {
                    mAdapter.getGroupList().addAll(mMyGroupsList);
                    mNoResultsText.setVisibility(View.GONE);
                } else {
                    sendRequestToGetGroupList(false);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Cached search results are only restored when non-empty. With an empty cache the
                // grid stays blank until the user types.
                mMyGroupsBtn.setSelected(false);
                mSearchGroupsBtn.setSelected(true);
                mSearchText.setVisibility(View.VISIBLE);
                mAdapter.getGroupList().clear();

                if(!mSearchGroupsList.isEmpty()) {
                    // setText fires mSearchWatcher, so returning to the search tab with cached
                    // results also resets mSearchPagination and sends a new search for the
                    // restored text.
                    mSearchText.setText(mSearchString);
                    mAdapter.getGroupList().addAll(mSearchGroupsList);
                }

                mAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * isRefreshing is read at send time and travels with the request, so the callback can tell a
     * pull-to-refresh from a first load. Offline calls send nothing and do not show the progress
     * bar.
     */
    private void sendRequestToGetGroupList(boolean isLoadMore) {
        if(!isConnected(true))
            return;

        showProgressBar();
        mGetMyGroupsListTaskFragment.start(mMyGroupsPagination, mRefreshLayout.isRefreshing(), isLoadMore);
    }

    /**
     * Appends the returned page to the cache, but a refresh clears the cache first. For example,
     * 10 cached groups plus a load-more page of 10 give 20, while a refresh returning 10 leaves
     * 10. When the search tab is selected the page is dropped, but the spinner, footer and scroll
     * state are still reset.
     */
    @Override
    public void onGetGroupListSuccess(ArrayList<Group> groupList, boolean isReferesh, boolean isLoadMore) {
        hideProgressBar();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mScrollListener.resetState();

        if(mMyGroupsBtn.isSelected()) {
            if(isReferesh)
                mMyGroupsList.clear();

            mMyGroupsList.addAll(groupList);

            // An empty result clears the adapter contents and shows the empty text.
            if(!mMyGroupsList.isEmpty()) {
                mAdapter.getGroupList().clear();
                mAdapter.getGroupList().addAll(mMyGroupsList);
                mNoResultsText.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
            else {
                mAdapter.getGroupList().clear();
                mAdapter.notifyDataSetChanged();
                mNoResultsText.setText(getResources().getString(R.string.group_no_groups_text));
                mNoResultsText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Keeps the current grid untouched. Messages appear only while the my-groups tab is selected,
     * and only for sessionOut or error codes.
     */
    @Override
    public void onGetGroupListFailed(WebResponse response, boolean isLoadMore) {
        hideProgressBar();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mScrollListener.resetState();

        if(mMyGroupsBtn.isSelected()) {
            if(response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                showSessionOutError(response.getMessage());
            } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                showDismissiveAlerts(response.getMessage());
            }
        }

    }

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            hideKeyboard(mSearchText);
            return false;
        }
    };

    /**
     * When offline, the refresh spinner is stopped at once because no callback will arrive to stop
     * it. A search refresh starts from a fresh Pagination and reuses the stored search text.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(!isConnected(true)) {
                mRefreshLayout.setRefreshing(false);
                return;
            }

            if(mMyGroupsBtn.isSelected()) {
                sendRequestToGetGroupList(false);
            }
            else if(mSearchGroupsBtn.isSelected()) {
                mSearchPagination = new Pagination();

                sendGroupSearchRequest(mSearchString, false);
            }
        }
    };

    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change stores the untrimmed text, whereas the tab switch stores it trimmed.
            // Pagination restarts with every change, so any later load-more continues the newest
            // query.
            if(s != null) {
                mSearchString = s.toString();
                mSearchPagination = new Pagination();
                sendGroupSearchRequest(s.toString(), false);
            }
        }
    };

    /**
     * Unlike the group-list request, this shows no progress bar. Offline calls return without
     * sending anything.
     */
    private void sendGroupSearchRequest(String s, boolean isLoadMore) {
        if(!isConnected(true))
            return;

        mGroupsAllSearchTaskFragment.start(s, mSearchPagination, mRefreshLayout.isRefreshing(), isLoadMore);
    }

    @Override
    public void onAllGroupSearchSuccess(ArrayList<Group> groupList, boolean isRefresh, boolean isLoadMore) {
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mScrollListener.resetState();

        if(mSearchGroupsBtn.isSelected()) {

            // A null list, or an empty first page, clears the grid and shows the empty text, but
            // mSearchGroupsList keeps its previous contents. An empty later page keeps the grid.
            if(groupList == null || (groupList.isEmpty() && !isLoadMore)) {
                mNoResultsText.setText(getResources().getString(R.string.group_search_empty));
                mNoResultsText.setVisibility(View.VISIBLE);
                mAdapter.getGroupList().clear();
                mAdapter.notifyDataSetChanged();
                return;
            }

            mNoResultsText.setVisibility(View.GONE);
            // A refresh, or a current page of 1 or less, counts as a first page and replaces the
            // cache. Later pages are appended: page 1 with 10 results gives 10 rows, and page 2
            // with 10 more gives 20.
            if(isRefresh || mSearchPagination.getCurrentPage() <= 1)
                mSearchGroupsList.clear();

            mSearchGroupsList.addAll(groupList);
            mAdapter.getGroupList().clear();
            mAdapter.getGroupList().addAll(mSearchGroupsList);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Spinner, footer and scroll state are reset whichever tab is selected, so a stale search
     * failure cannot leave the loading UI stuck.
     */
    @Override
    public void onAllGroupSearchFailed(WebResponse response, boolean isRefresh) {
        hideProgressBar();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mScrollListener.resetState();

        // A failure clears the grid and shows alerts only while the search tab is selected.
        if(mSearchGroupsBtn.isSelected()) {
            mAdapter.getGroupList().clear();
            mAdapter.notifyDataSetChanged();

            mNoResultsText.setVisibility(View.VISIBLE);
            mNoResultsText.setText(getResources().getString(R.string.group_search_empty));

            if(response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                showSessionOutError(response.getMessage());
            } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                showDismissiveAlerts(response.getMessage());
            }
        }
    }

    /**
     * Tapping any group opens its profile screen by timeline ID.
     */
    GroupListAdapter.GroupAdapterListener mAdapterListener = new GroupListAdapter.GroupAdapterListener() {
        @Override
        public void onItemClick(Group group) {
            navigateToProfileScreen(group.getTimeLineID());
        }
    };

    // Wider outer margin on the side of each column that touches the screen edge.
    private class ItemDecorator extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Converts the dp values on every call, so the offsets follow the screen density.
            int gridSpace = (int) AppUtils.dp2px(getResources(), 8);
            int bigGridSpace = (int) AppUtils.dp2px(getResources(), 16);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // In the two-column grid, even adapter positions are the left column and odd positions
            // the right. Position 3 gets 8dp left and 16dp right, and position 2 gets 16dp left
            // and 8dp right. Neighbouring items together leave a 16dp gap, which matches the 16dp
            // outer edge. This assumes each item spans one column.
            if(params.getViewAdapterPosition() % 2 == 0) {
                outRect.set(bigGridSpace, gridSpace, gridSpace, gridSpace);
            } else {
                outRect.set(gridSpace, gridSpace, bigGridSpace, gridSpace);
            }
        }
    }
}

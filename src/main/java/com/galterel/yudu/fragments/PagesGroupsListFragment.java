/*
 * Shows pages and groups in a two-column grid, with endless-scroll paging and pull-to-refresh. The
 * adapter gets a new empty list and a new Pagination, so each call to onCreateView loads again
 * from the start. Requests go through one headless task fragment that is found or added by tag,
 * and the public onGetPageGroupList... methods redraw the list and clear the indicators. A tooltip
 * shows once, guarded by a shared-preference flag.
 */
package com.galterel.yudu.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.PageGroupsListAdapter;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.PageGroups;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.taskfragments.PageGroupsListTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class PagesGroupsListFragment extends BaseFragment {

    /**
     * This tag lets a recreated view reuse the task fragment already attached to the activity
     * instead of adding another.
     */
    private static final String GET_PAGE_GROUP_LIST_TASK_FRAGMENT = "get_page_group_list_task_fragment";

    private PageGroupsListAdapter mAdapter;
    private PageGroupsListTaskFragment mPageGroupsListTaskFragment;
    private SwipeRefreshLayout mRefreshLayout;
    private CustomTextView mNoResultsText;
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * This layout is shown while the next page loads and hidden by both result methods.
     */
    private FrameLayout mLoadMoreLayout;
    private FrameLayout mTooltipLayout;

    public static PagesGroupsListFragment newInstance() {
        PagesGroupsListFragment fragment =  new PagesGroupsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PagesGroupsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pages_groups_list, container, false);

        mRefreshLayout = view.findViewById(R.id.id_refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.id_recyclerview);
        mProgressBarContainer = view.findViewById(R.id.id_progressbar_container);
        mNoResultsText = view.findViewById(R.id.id_no_results_textview);
        mLoadMoreLayout = view.findViewById(R.id.id_load_more_layout);
        mTooltipLayout = view.findViewById(R.id.id_tooltip_layout);

        // The task fragment must exist before the first sendRequestToGetPageGroupList call, which
        // happens at the end of this method.
        initializeTaskFragments();
        mTooltipLayout.setVisibility(View.GONE);

        mNoResultsText.setText(getResources().getString(R.string.requests_no_page_groups_text));

        GridLayoutManager manager = new GridLayoutManager(mActivity, 2);
        recyclerView.setLayoutManager(manager);
        // The list and pagination are new each time, so nothing loaded by an earlier view is kept
        // and a request is always sent below.
        mAdapter = new PageGroupsListAdapter(new ArrayList<>(), mAdapterListener, new Pagination());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new ItemDecorator());
        mScrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A load-more starts only when the pagination reports more pages and a connection
                // is present.
                if(mActivity != null
                        && mAdapter.getPagination().hasMore()
                        && isConnected(true)) {
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendRequestToGetPageGroupList();
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        mRefreshLayout.setOnRefreshListener(refreshListener);

        sendRequestToGetPageGroupList();

        showTooltip();

        return view;
    }

    private void initializeTaskFragments() {

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

        mPageGroupsListTaskFragment = (PageGroupsListTaskFragment)
                fragmentManager.findFragmentByTag(GET_PAGE_GROUP_LIST_TASK_FRAGMENT);

        if (mPageGroupsListTaskFragment == null) {
            mPageGroupsListTaskFragment = new PageGroupsListTaskFragment();
            fragmentManager.beginTransaction().
                    add(mPageGroupsListTaskFragment, GET_PAGE_GROUP_LIST_TASK_FRAGMENT).commit();
        }
    }

    /**
     * On an early return the spinner must be stopped here; otherwise it keeps turning.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if(mActivity == null
                    || !isConnected(true)) {
                mRefreshLayout.setRefreshing(false);
                return;
            }

            sendRequestToGetPageGroupList();
        }
    };

    private void sendRequestToGetPageGroupList() {
        if(isConnected(true)) {
            // The progress bar appears only for a first-page load that is not a refresh, as when
            // current page 0 is loaded from onCreateView. The task takes the refresh flag first
            // and the pagination second.
            if(!mRefreshLayout.isRefreshing() && mAdapter.getPagination().getCurrentPage() < 1) {
                showProgressBar();
            }
            mPageGroupsListTaskFragment.start(mRefreshLayout.isRefreshing(), mAdapter.getPagination());
        }
    }

    public void onGetPageGroupListSuccess(boolean isRefreshed) {
        // Only a refresh resets the scroll listener's page count; a load-more keeps it so the next
        // page follows on.
        if(isRefreshed) {
            mScrollListener.resetState();
        }
        reloadFullList();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    public void onGetPageGroupListFailed() {
        // The scroll listener is reset after a failure so scrolling can request the same page
        // again.
        reloadFullList();
        mScrollListener.resetState(); // to allow load more again
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    /**
     * The empty-state text shows only when the adapter's list is empty after the redraw.
     */
    private void reloadFullList() {

        mNoResultsText.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();

        if(mAdapter.getPageGroupsList().isEmpty()) {
            mNoResultsText.setVisibility(View.VISIBLE);
        }
    }

    PageGroupsListAdapter.PageGroupAdapterListener mAdapterListener = new PageGroupsListAdapter.PageGroupAdapterListener() {
        @Override
        public void onItemClick(PageGroups pageGroups) {
            // A group opens its group's timeline and a page opens its page's timeline. If the
            // object for the given type is null, the click does nothing.
            if(pageGroups.getType().equals(PageGroups.Type.group) && pageGroups.getGroup() != null) {
                mActivity.navigateToProfileScreen(pageGroups.getGroup().getTimeLineID());
            }
            else if(pageGroups.getType().equals(PageGroups.Type.page) && pageGroups.getPage() != null) {
                mActivity.navigateToProfileScreen(pageGroups.getPage().getTimeLineID());
            }
        }
    };

    /**
     * Even positions are the left column: 16dp left, 8dp right. Odd positions are the right
     * column: 8dp left, 16dp right. Each gets 8dp top and bottom, so the outer edges get 16dp and
     * the centre gap is 8 + 8 = 16dp. A position of -1 gives -1 % 2 = -1, so it gets the
     * right-column offsets.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int outerWidth = (int) AppUtils.dp2px(getResources(),8);
            int innerWidth = (int) AppUtils.dp2px(getResources(), 16);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if(position % 2 == 0){
                outRect.set(innerWidth, outerWidth, outerWidth, outerWidth);
            } else {
                outRect.set(outerWidth, outerWidth, innerWidth, outerWidth);
            }
        }
    }

    private void showTooltip() {

        // The flag is saved before the tooltip becomes visible, so it never appears again, even if
        // it is not tapped. A tap only hides it.
        if(mActivity.mPreferences.getBoolean("pref_page_group_tooltip_shown", false)) {
            return;
        }
        mActivity.mPreferences.edit().putBoolean("pref_page_group_tooltip_shown", true).apply();
        // else show the tooltip to user
        mTooltipLayout.setVisibility(View.VISIBLE);

        mTooltipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTooltipLayout.setVisibility(View.GONE);
            }
        });
    }
}

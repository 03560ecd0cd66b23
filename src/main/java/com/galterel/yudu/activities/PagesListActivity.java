/*
 * Shows pages in a two-column grid, loaded through a retained task fragment that receives the
 * Pagination object. It loads the first page on creation, asks for further pages when the scroll
 * listener fires, and reloads when the user swipes to refresh. The refresh flag passed to the task
 * is read from the refresh layout's spinner. On success that flag decides whether the accumulated
 * mPageList is emptied before new pages are added. The adapter's list is then rebuilt from
 * mPageList. Every result, success or failure, hides the progress bar, both spinners and the
 * load-more row, and resets the scroll listener.
 */
package com.galterel.yudu.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.PagesListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.taskfragments.GetPagesListTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

public class PagesListActivity extends BaseActivity implements GetPagesListTaskFragment.GetPagesTaskCallbacks {

    private static final String GET_PAGES_LIST_TASK_FRAGMENT = "get_page_list_task_fragment";

    private ArrayList<Page> mPageList;
    private Pagination mPagination;

    private PagesListAdapter mAdapter;

    private GetPagesListTaskFragment mGetPagesListTaskFragment;

    private CustomTextView mNoResultsText;

    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLoadMoreLayout;

    private EndlessRecyclerViewScrollListener mScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_list);

        // When the AppContext flag is false, onCreate stops after setting the layout, and no
        // request is sent.
        if (!AppContext.get().mFlagSetFromActivity) return;

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_group_list_recyclerview);
        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);
        mNoResultsText = (CustomTextView) findViewById(R.id.id_no_results_textview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = (FrameLayout) findViewById(R.id.id_load_more_layout);

        setupToolbar(getResources().getString(R.string.pages_list_title), false, false);

        initializeTaskFragments();

        mPageList = new ArrayList<>();
        mPagination = new Pagination();

        // The adapter keeps its own list. mPageList is the accumulated source that gets copied
        // into it after each success.
        mAdapter = new PagesListAdapter(mAdapterListener);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new ItemDecorator());

        mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Requests more only when pagination reports more results and the device is
                // connected. The load-more row stays visible until a success or failure callback
                // hides it.
                if (mPagination != null && mPagination.hasMore() && isConnected(true)) {
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendRequestToGetPageList(true);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);

        mRefreshLayout.setOnRefreshListener(refreshListener);

        // The first load is neither a load-more nor a refresh, so it appends to the still-empty
        // mPageList.
        sendRequestToGetPageList(false);
    }

    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mGetPagesListTaskFragment = (GetPagesListTaskFragment) fragmentManager.findFragmentByTag(GET_PAGES_LIST_TASK_FRAGMENT);
        if (mGetPagesListTaskFragment == null) {
            mGetPagesListTaskFragment = new GetPagesListTaskFragment();
            fragmentManager.beginTransaction().add(mGetPagesListTaskFragment, GET_PAGES_LIST_TASK_FRAGMENT).commit();
        }
    }

    private void sendRequestToGetPageList(boolean isLoadMore) {
        if (isConnected(true)) {
            showProgressBar();
            // The refresh flag comes from the spinner's state. It is true when this call comes
            // from a swipe, and false for the first load and for load-more.
            mGetPagesListTaskFragment.start(mPagination, mRefreshLayout.isRefreshing(), isLoadMore);
        }
    }

    @Override
    public void onGetPagesSuccess(ArrayList<Page> pages, boolean isRefresh, boolean isLoadMore) {
        hideProgressBar();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        // Reset on both success and failure, so the scroll listener's state is cleared whichever
        // way the request ends.
        mScrollListener.resetState();

        // For example, holding 10 pages and getting 10 more gives 20 on a load-more, while a
        // refresh gives 10.
        if (isRefresh) {
            mPageList.clear();
        }
        mPageList.addAll(pages);
        // The adapter list is rebuilt from mPageList. When mPageList is empty, the adapter is
        // emptied and the no-results text is shown.
        if (!mPageList.isEmpty()) {
            mNoResultsText.setVisibility(View.GONE);
            mAdapter.getPageList().clear();
            mAdapter.getPageList().addAll(mPageList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.getPageList().clear();
            mAdapter.notifyDataSetChanged();
            mNoResultsText.setText(getResources().getString(R.string.group_no_pages_text));
            mNoResultsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetPagesFailed(WebResponse webResponse, boolean isLoadMore) {
        hideProgressBar();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        mScrollListener.resetState();

        // A failure leaves mPageList and the adapter unchanged, so pages already shown stay on
        // screen.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }
    }

    PagesListAdapter.PageAdapterListener mAdapterListener = page -> {
        // Tapping a page opens the profile screen for that page's timeline ID.
        navigateToProfileScreen(page.getTimeLineID());
    };

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Offline, the spinner is stopped here because no callback will arrive to stop it.
            if (isConnected(true)) {
                sendRequestToGetPageList(false);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Gives every item 8dp on top and bottom, with 16dp on one side and 8dp on the other, picked
     * by the item's adapter position.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int small = (int) AppUtils.dp2px(PagesListActivity.this.getResources(), 8);
            int large = (int) AppUtils.dp2px(PagesListActivity.this.getResources(), 16);

            // A view without a position yields -1. In Java, -1 % 2 is -1, so such a view takes the
            // odd branch.
            int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

            // For example, on a device where 8dp is 21px and 16dp is 42px, position 0 gets left
            // 42, top 21, right 21 and bottom 21. Position 1 gets left 21 and right 42, so two
            // neighbours meet with 21 + 21 px between them.
            if (adapterPosition % 2 == 0) {
                outRect.set(large, small, small, small);
            } else {
                outRect.set(small, small, large, small);
            }

        }
    }
}

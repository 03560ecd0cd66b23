/*
 * Both modes start in onCreate, which takes the user list waiting in AppContext and clears it at
 * once. Viewing only shows that list and fetches nothing. Picking preloads that list as the
 * current selection and finds or adds a GetMyFriendsListTaskFragment by tag. It then asks for the
 * first page, and asks for more pages whenever the endless scroll listener reaches the end. The
 * fragment's callbacks append each page and refresh the rows, and the done button hands the
 * selection back.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.TagUsersAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.GetMyFriendsListTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;

/**
 * Picks the friends tagged in a new post, or with "intent_tagged_users_view" only lists the users
 * tagged in a post. Both ways the users come in through AppContext's friends list; a pick goes
 * back the same way with RESULT_OK.
 */
public class TagUsersActivity extends BaseActivity implements GetMyFriendsListTaskFragment.GetMyFriendsListTaskCallback {

    /**
     * Tag under which the request fragment is added, so a recreated screen finds the existing one
     * instead of adding a second.
     */
    private static final String GET_FRIENDS_FRAGMENT_TAG = "get_friends_fragment_tag";

    private TagUsersAdapter mAdapter;
    private GetMyFriendsListTaskFragment mGetMyFriendsListTaskFragment;
    /**
     * Paging state handed to the task fragment with every request; hasMore gates the scroll loads,
     * and a current page below 1 marks the first load.
     */
    private Pagination mPagination = new Pagination();
    private FrameLayout mLoadMoreLayout;
    private CustomTextView mNoResultsTextView;
    /**
     * Set once from the intent; it decides both the setup in onCreate and what a row tap does.
     */
    private boolean mIsViewOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_users);

        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        mIsViewOnly = getIntent().getBooleanExtra("intent_tagged_users_view", false);
        RecyclerView recyclerView = findViewById(R.id.id_feed_recyclerview);
        CustomTextView doneButton = findViewById(R.id.id_done_btn);
        mLoadMoreLayout = findViewById(R.id.id_load_more_layout);
        mNoResultsTextView = findViewById(R.id.id_no_results_textview);
        mNoResultsTextView.setText(getResources().getString(R.string.no_users_text));

        mAdapter = new TagUsersAdapter();
        mAdapter.setItemListener(this::onTagItemClick);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        // One-shot handoff: the list is cleared right after it is read, so another screen does not
        // read it again.
        ArrayList<User> users = AppContext.get().getFriendsList();
        AppContext.get().setFriendsList(null);

        if (mIsViewOnly) {
            setupToolbar(getResources().getString(R.string.tagged_users_title), false, false);
            doneButton.setVisibility(View.GONE);
            if (users != null) {
                mAdapter.getFriendsList().addAll(users);
            }
            reloadList();
            return;
        }

        setupToolbar(getResources().getString(R.string.tag_users_title), false, false);
        if (users != null) {
            // The caller's tagged users start out selected; rows fetched later are toggled against
            // this list by user id.
            mAdapter.getSelectedList().addAll(users);
        }
        // The adapter's own list goes back, never the caller's, which the caller clears first.
        doneButton.setOnClickListener(v -> {
            AppContext.get().setFriendsList(mAdapter.getSelectedList());
            setResult(RESULT_OK);
            finish();
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // When offline, isConnected shows the network alert and sendFriendsListRequest is
                // not reached, so that alert comes once per load event.
                if (mPagination.hasMore() && isConnected(true)) {
                    // The footer spinner stands in for the progress dialog on later pages.
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendFriendsListRequest();
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already added under the tag is reused rather than adding a second one.
        mGetMyFriendsListTaskFragment = (GetMyFriendsListTaskFragment) fm.findFragmentByTag(GET_FRIENDS_FRAGMENT_TAG);
        if (mGetMyFriendsListTaskFragment == null) {
            mGetMyFriendsListTaskFragment = new GetMyFriendsListTaskFragment();
            fm.beginTransaction().add(mGetMyFriendsListTaskFragment, GET_FRIENDS_FRAGMENT_TAG).commit();
        }
        sendFriendsListRequest();
    }

    private void sendFriendsListRequest() {
        if (!isConnected(true)) {
            return;
        }
        // Only the first page blocks the screen with the progress dialog; e.g. page 0 shows the
        // dialog, page 2 only shows the footer.
        if (mPagination.getCurrentPage() < 1) {
            showProgressDialog();
        }
        mGetMyFriendsListTaskFragment.start(mPagination, null, false);
    }

    /**
     * Viewing opens the user's profile; picking toggles the user in the selected list.
     */
    private void onTagItemClick(int position) {
        // A tap on a row that is being removed or is not yet laid out reports NO_POSITION.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        User user = mAdapter.getFriendsList().get(position);
        if (mIsViewOnly) {
            navigateToProfileScreen(user.getTimeLineID());
            return;
        }
        // The flag is flipped, then every entry with the same user id is dropped from the
        // selection, and the user is added back only if now selected. This keeps at most one entry
        // per id even when the preloaded selection holds a different User object for the same
        // person; e.g. selecting id 7 while a copy of id 7 was preloaded leaves one id 7 entry,
        // the tapped one.
        user.setSelected(!user.isSelected());
        ArrayList<User> selected = mAdapter.getSelectedList();
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.get(i).getUserID() == user.getUserID()) {
                selected.remove(i);
            }
        }
        if (user.isSelected()) {
            selected.add(user);
        }
        // Redraws only this row with its new check state.
        mAdapter.notifyItemChanged(position);
    }

    private void reloadList() {
        mAdapter.notifyDataSetChanged();
        // The empty text follows the adapter's list, so it also shows after a failed first load.
        mNoResultsTextView.setVisibility(mAdapter.getFriendsList().isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onGetMyFriendListSuccess(ArrayList<User> friendsList, String childFragmentTag, boolean isRefresh) {
        // Pages accumulate: each result is appended after the rows loaded before it.
        mAdapter.getFriendsList().addAll(friendsList);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
        reloadList();
    }

    @Override
    public void onGetMyFriendListFailed(WebResponse webResponse, String childFragmentTag) {
        // Only session-out and error codes show a message; for any other code nothing is shown,
        // but the footer and dialog are still cleared.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressDialog();
        reloadList();
    }
}

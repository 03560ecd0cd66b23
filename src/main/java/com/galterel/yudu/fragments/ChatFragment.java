package com.galterel.yudu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.ChatActivity;
import com.galterel.yudu.activities.ChatMessagesActivity;
import com.galterel.yudu.adapters.ChatListAdapter;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.taskfragments.GetChatListTaskFragment;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

/**
 * Chat list over the lists and pagination held by the hosting ChatActivity, which receives the
 * GetChatListTaskFragment results and passes them on to onChatListSuccess/onChatListFailed.
 */
public class ChatFragment extends BaseFragment {

    private static final String CHAT_LIST_FRAGMENT_TAG = "chat_list_fragment_tag";

    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mLoadMoreLayout;
    private CustomTextView mNoResultsTextView;

    private ChatListAdapter mAdapter;
    private EndlessRecyclerViewScrollListener mScrollListener;
    private GetChatListTaskFragment mGetChatListTaskFragment;

    public static ChatFragment newInstance() {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        CustomTextView textTitle = view.findViewById(R.id.id_title_text);
        ImageView backButton = view.findViewById(R.id.id_back_btn);
        RecyclerView recyclerView = view.findViewById(R.id.id_feed_recyclerview);
        mRefreshLayout = view.findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = view.findViewById(R.id.id_load_more_layout);
        mProgressBarContainer = view.findViewById(R.id.id_progressbar_container);
        mNoResultsTextView = view.findViewById(R.id.id_no_results_textview);

        setToolbarheight(view.findViewById(R.id.id_toolbar_container));
        textTitle.setText(getResources().getString(R.string.chat_title));
        backButton.setOnClickListener(v -> mActivity.onBackPressed());
        mNoResultsTextView.setText(getResources().getString(R.string.chat_list_empty));

        ChatActivity activity = (ChatActivity) mActivity;
        mAdapter = new ChatListAdapter(activity.mChatFriendsList, activity.mChatSearchList,
                user -> {
                    Intent intent = new Intent(mActivity, ChatMessagesActivity.class);
                    intent.putExtra("intent_chat_friend_id", user.getUserID());
                    intent.putExtra("intent_chat_friend", user.getName());
                    startActivity(intent);
                }, activity.mChatListPagination);

        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        // The visible load-more row marks a request in flight.
        mScrollListener = new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (mActivity != null && mAdapter.getPagination().hasMore() && isConnected(true)) {
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendChatListRequest();
                }
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(mScrollListener);

        mRefreshLayout.setOnRefreshListener(() -> {
            if (mLoadMoreLayout.getVisibility() == View.VISIBLE || !isConnected(true)) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            sendChatListRequest();
        });

        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mGetChatListTaskFragment = (GetChatListTaskFragment) fragmentManager.findFragmentByTag(CHAT_LIST_FRAGMENT_TAG);
        if (mGetChatListTaskFragment == null) {
            mGetChatListTaskFragment = new GetChatListTaskFragment();
            fragmentManager.beginTransaction().add(mGetChatListTaskFragment, CHAT_LIST_FRAGMENT_TAG).commit();
        }

        if (mAdapter.getFriendsList().isEmpty()) {
            sendChatListRequest();
        } else {
            reloadList();
        }
        return view;
    }

    /**
     * Redraws on return from a conversation, whose unread mark it has cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    private void sendChatListRequest() {
        if (!isConnected(true)) {
            mRefreshLayout.setRefreshing(false);
            return;
        }
        if (!mRefreshLayout.isRefreshing() && mAdapter.getPagination().getCurrentPage() < 1) {
            showProgressBar();
        }
        mGetChatListTaskFragment.start(mAdapter.getPagination(), mRefreshLayout.isRefreshing());
    }

    /**
     * The rows are the search list, filled from the friends list.
     */
    private void reloadList() {
        mAdapter.getSearchList().clear();
        mAdapter.getSearchList().addAll(mAdapter.getFriendsList());
        mAdapter.notifyDataSetChanged();
        mNoResultsTextView.setVisibility(mAdapter.getSearchList().isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideLoaders() {
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    public void onChatListSuccess(boolean clearOldData) {
        if (clearOldData) {
            mScrollListener.resetState();
        }
        reloadList();
        hideLoaders();
    }

    public void onChatListFailed() {
        reloadList();
        mScrollListener.resetState();
        hideLoaders();
    }

    /**
     * Reloads page one, as on a new chat message.
     */
    public void refreshChatList() {
        mRefreshLayout.setRefreshing(true);
        sendChatListRequest();
    }
}

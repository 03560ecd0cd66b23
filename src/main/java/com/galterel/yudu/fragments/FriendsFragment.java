/*
 * Shows one scrollable list of users on a friends or friend-requests screen, choosing the list and
 * the network task from the fragment's tag. onCreateView binds a FriendsListAdapter to a user list
 * and Pagination held by the hosting FriendRequestsActivity or FriendsListActivity, finds or adds
 * the headless task fragments, then either fetches or just redisplays. Pull-to-refresh,
 * end-of-list scrolling and the search box all go through sendRequestForScreens, which dispatches
 * on the same tag to one of the send methods. Task fragments report back through the public
 * on...Success and on...Failed methods, which redraw through reloadFullList and clear the progress
 * bar, refresh spinner and load-more row. The add, confirm and delete buttons change the User
 * before the server answers and roll it back on failure.
 */
package com.galterel.yudu.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.FriendRequestsActivity;
import com.galterel.yudu.activities.FriendsListActivity;
import com.galterel.yudu.adapters.FriendsListAdapter;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.ConfirmFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendRequestsTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendsFriendsListTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendsSuggestionsTaskFragment;
import com.galterel.yudu.taskfragments.GetMyFriendsListTaskFragment;
import com.galterel.yudu.taskfragments.RejectFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.SearchUserTaskFragment;
import com.galterel.yudu.taskfragments.SendFriendRequestTaskFragment;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

/**
 * The hosting activity must match the tag, because onCreateView casts mActivity to
 * FriendRequestsActivity or FriendsListActivity to reach their lists and Pagination objects.
 */
public class FriendsFragment extends BaseFragment {

	private SwipeRefreshLayout mRefreshLayout;
	private FriendsListAdapter mAdapter;
	private CustomTextView mNoResultsTextView;
	private EndlessRecyclerViewScrollListener mScrollListener;
	private CustomEditText mSearchText;
	/**
	 * Holds getTag(), or an empty string when the fragment has no tag. Every switch here keys on
	 * it, and it is passed to each task's start call.
	 */
	private String mFragmentTag;
	/**
	 * Shown by onLoadMore while a further page is fetched. Every list callback hides it again.
	 */
	private FrameLayout mLoadMoreLayout;

	/**
	 * initializeTaskFragments assigns only the list task that matches mFragmentTag, so the others
	 * stay null for this instance. The send, confirm and reject tasks are assigned for every tag.
	 */
	private GetMyFriendsListTaskFragment mGetMyFriendsListTaskFragment;
	private GetFriendsFriendsListTaskFragment mFriendsFriendsListTaskFragment;
	private GetFriendsSuggestionsTaskFragment mSuggestionsTaskFragment;
	private GetFriendRequestsTaskFragment mRequestsTaskFragment;
	private SendFriendRequestTaskFragment mSendRequestTaskFragment;
	private ConfirmFriendRequestTaskFragment mConfirmFriendTaskFragment;
	private RejectFriendRequestTaskFragment mRejectFriendTaskFragment;
	private SearchUserTaskFragment mFriendsSearchTaskFragment;

	/**
	 * These are FragmentManager tags, not screen tags. Every FriendsFragment in the same activity
	 * looks up the same names, so two fragments needing the same task share one instance.
	 */
	private static final String FRIEND_SUGGESTION_FRAGMENT_TAG = "friend_suggestions_fragment_tag";
	private static final String FRIEND_REQUEST_FRAGMENT_TAG = "friend_requests_fragment_tag";
	private static final String SEND_REQUEST_FRAGMENT_TAG = "send_friend_request_fragment_tag";
	private static final String FRIENDS_FRAGMENT_TAG = "friends_fragment_tag";
	private static final String FRIENDS_FRIENDS_FRAGMENT_TAG = "friends_friends_fragment_tag";
	private static final String CONFIRM_FRIEND_FRAGMENT_TAG = "confirm_friend_fragment_tag";
	private static final String REJECT_FRIEND_FRAGMENT_TAG = "reject_friend_fragment_tag";
	private static final String SEARCH_FRAGMENT_TAG = "search_fragment_tag";

	private FriendsListAdapter.ChildItemClickListener mAdapterListener = new FriendsListAdapter.ChildItemClickListener() {

		@Override
		public void onAvatarClick(User user) {

		}

		@Override
		public void onItemClick(User user) {
			if (mActivity != null && user != null) {
				mActivity.navigateToProfileScreen(user.getTimeLineID());
			}
		}

		@Override
		public void onAddButtonClick(User user, int adapterPosition) {
			// The row shows the sent state at once. onSendFriendRequestFailed resets the user to
			// noRequest and noStatus if the device is offline or the request fails.
			user.setFriendshipStatus(User.FriendshipStatus.requestSent);
			mAdapter.notifyItemChanged(adapterPosition);
			sendFriendRequest(user);
		}

		@Override
		public void onConfirmButtonClick(User user, int adapterPosition) {
			// The confirmed state is shown before the server answers. Success later sets friend,
			// and failure restores requestReceived.
			user.setConfirmStatus(User.ConfirmStatus.confirmed);
			mAdapter.notifyItemChanged(adapterPosition);
			sendConfirmRequest(user);
		}

		@Override
		public void onDeleteButtonClick(User user, int adapterPosition) {
			// The rejected state is shown at once. Success sets noRequest, and failure restores
			// requestReceived.
			user.setConfirmStatus(User.ConfirmStatus.rejected);
			mAdapter.notifyItemChanged(adapterPosition);
			sendRejectFriendRequest(user);
		}

		@Override
		public void onHideButtonClick(User user, int adapterPosition) {

		}

		@Override
		public void onFriendsButtonClick(User user) {
			if (user != null && mActivity != null) {
				// Opens another list with the friends-of-friends tag, so the new fragment loads
				// through GetFriendsFriendsListTaskFragment. The title template's "%1$d" text is
				// replaced with the user's composite name.
				mActivity.navigateToFriendsList(user.getUserID(), "fragment_tag_friends_friends", 
						getString(R.string.friends_friend_list_title).replace("%1$d", user.getCompositeName()));
			}
		}

	};

	/**
	 * For a negative friendId no argument is stored. sendFriendsFriendsListAPICall then reads the
	 * default -1 and never starts its request.
	 */
	public static FriendsFragment newInstance(long friendId) {
		FriendsFragment fragment = new FriendsFragment();
		Bundle bundle = new Bundle();
		if (friendId >= 0) {
    		bundle.putLong("intent_friend_id", friendId);
    	}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend_child, container, false);
		mSearchText = (CustomEditText) view.findViewById(R.id.id_search_text);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_refresh_layout);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
		mProgressBarContainer = (LinearLayout) view.findViewById(R.id.id_progressbar_container);
		mNoResultsTextView = (CustomTextView) view.findViewById(R.id.id_no_results_textview);
		mLoadMoreLayout = (FrameLayout) view.findViewById(R.id.id_load_more_layout);
		// The empty-string fallback matters because a switch on a null String throws a
		// NullPointerException.
		mFragmentTag = getTag() != null ? getTag() : "";
		mNoResultsTextView.setText(getResources().getString(R.string.no_users_text));

		// This runs before the fetch at the end of this method, which calls start on the task
		// fields set here.
		initializeTaskFragments();

		// Each tag binds the adapter to a list and Pagination that live on the activity, so loaded
		// users outlive this fragment's view. A tag outside these cases leaves mAdapter unset, and
		// the code after the switch depends on it.
		switch (mFragmentTag) {
		case "fragment_tag_requests_send_request":
			mAdapter = new FriendsListAdapter(((FriendRequestsActivity)mActivity).mSendRequestList, 
					((FriendRequestsActivity)mActivity).mSendRequestListPagination, mAdapterListener);
			break;
		case "fragment_tag_requests_friends":
			mAdapter = new FriendsListAdapter(((FriendRequestsActivity)mActivity).mFriendsList, 
					((FriendRequestsActivity)mActivity).mFriendsListPagination, mAdapterListener);
			break;
		case "fragment_tag_profiles_friends":
		// Both tags share FriendsListActivity's list. The profiles tag loads it through
		// GetMyFriendsListTaskFragment, and the friends-of-friends tag loads it through
		// GetFriendsFriendsListTaskFragment.
		case "fragment_tag_friends_friends":
			mAdapter = new FriendsListAdapter(((FriendsListActivity)mActivity).mFriendsFriendList, 
					((FriendsListActivity)mActivity).mFriendsFriendsListPagination, mAdapterListener);
			break;
		case "fragment_tag_requests_request":
			mAdapter = new FriendsListAdapter(((FriendRequestsActivity)mActivity).mFriendRequestsList, 
					((FriendRequestsActivity)mActivity).mFriendRequestsPagination, mAdapterListener);
			break;
		case "fragment_tag_requests_suggestions":
			mAdapter = new FriendsListAdapter(((FriendRequestsActivity)mActivity).mFriendSuggestionsList, 
					((FriendRequestsActivity)mActivity).mFriendSuggestionsPagination, mAdapterListener);
			break;
		case "fragment_tag_requests_search":
			mNoResultsTextView.setText(getResources().getString(R.string.search_empty_text));
			mSearchText.setVisibility(View.VISIBLE);
			view.findViewById(R.id.id_search_divider).setVisibility(View.VISIBLE);
			// The pagination is null here, so onLoadMore's null check stops search results from
			// ever requesting a further page.
			mAdapter = new FriendsListAdapter(((FriendRequestsActivity)mActivity).mSearchFriendsList, 
					null, mAdapterListener);
			break;
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, 
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(mAdapter);
		mRefreshLayout.setOnRefreshListener(refreshListener);
		mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				Pagination pagination = mAdapter.getPagination();
				// Example: with pagination.hasMore() true and a connection, reaching the list end
				// shows the load-more row and re-sends the tag's request. With hasMore() false,
				// scrolling does nothing.
				if (mActivity != null && pagination != null && pagination.hasMore() && isConnected(true)) {
					mLoadMoreLayout.setVisibility(View.VISIBLE);
					sendRequestForScreens();
				}
			}
		};
		recyclerView.addOnScrollListener(mScrollListener);

		mSearchText.setOnEditorActionListener(actionListener);
		mSearchText.addTextChangedListener(mTextWatcher);

		// An empty list means nothing has been loaded yet, so a fetch starts. Otherwise the
		// activity already holds users and only the views are updated.
		if (mAdapter.getUsersList().size() == 0) {
			sendRequestForScreens();
		} else {
			reloadFullList();
		}

		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The keyboard is hidden whenever the fragment stops, so it does not stay open over the
		// next screen.
		hideKeyboard(mSearchText);
	}

	/**
	 * Each task is looked up by tag before a new one is added, so recreating the view reuses an
	 * existing task instead of adding a duplicate. commit() runs later, so the new instance is
	 * kept in its field directly and can be started before the transaction executes.
	 */
	private void initializeTaskFragments() {
		FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		if (mFragmentTag.equals("fragment_tag_friends_friends")) {
			mFriendsFriendsListTaskFragment = (GetFriendsFriendsListTaskFragment) 
					fragmentManager.findFragmentByTag(FRIENDS_FRIENDS_FRAGMENT_TAG);
			if (mFriendsFriendsListTaskFragment == null) {
				mFriendsFriendsListTaskFragment = new GetFriendsFriendsListTaskFragment();
				fragmentManager.beginTransaction()
				.add(mFriendsFriendsListTaskFragment, FRIENDS_FRIENDS_FRAGMENT_TAG).commit();	
			}
		}
		if (mFragmentTag.equals("fragment_tag_requests_friends") || 
				mFragmentTag.equals("fragment_tag_profiles_friends")) {
			mGetMyFriendsListTaskFragment = (GetMyFriendsListTaskFragment) 
					fragmentManager.findFragmentByTag(FRIENDS_FRAGMENT_TAG);
			if (mGetMyFriendsListTaskFragment == null) {
				mGetMyFriendsListTaskFragment = new GetMyFriendsListTaskFragment();
				fragmentManager.beginTransaction().add(mGetMyFriendsListTaskFragment, FRIENDS_FRAGMENT_TAG).commit();	
			}	
		}
		if (mFragmentTag.equals("fragment_tag_requests_suggestions") || 
				mFragmentTag.equals("fragment_tag_requests_send_request")) {
			mSuggestionsTaskFragment = (GetFriendsSuggestionsTaskFragment) 
					fragmentManager.findFragmentByTag(FRIEND_SUGGESTION_FRAGMENT_TAG);
			if (mSuggestionsTaskFragment == null) {
				mSuggestionsTaskFragment = new GetFriendsSuggestionsTaskFragment();
				fragmentManager.beginTransaction()
				.add(mSuggestionsTaskFragment, FRIEND_SUGGESTION_FRAGMENT_TAG).commit();	
			}
		}
		if (mFragmentTag.equals("fragment_tag_requests_search")) {
			mFriendsSearchTaskFragment = (SearchUserTaskFragment) 
					fragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG);
			if (mFriendsSearchTaskFragment == null) {
				mFriendsSearchTaskFragment = new SearchUserTaskFragment();
				fragmentManager.beginTransaction().add(mFriendsSearchTaskFragment, SEARCH_FRAGMENT_TAG).commit();	
			}	
		}
		if (mFragmentTag.equals("fragment_tag_requests_request")) {
			mRequestsTaskFragment = (GetFriendRequestsTaskFragment) 
					fragmentManager.findFragmentByTag(FRIEND_REQUEST_FRAGMENT_TAG);
			if (mRequestsTaskFragment == null) {
				mRequestsTaskFragment = new GetFriendRequestsTaskFragment();
				fragmentManager.beginTransaction()
				.add(mRequestsTaskFragment, FRIEND_REQUEST_FRAGMENT_TAG).commit();	
			}
		}

		// The send, confirm and reject tasks are set up for every tag, because the click listener
		// can call them from any list.
		mSendRequestTaskFragment = (SendFriendRequestTaskFragment) 
				fragmentManager.findFragmentByTag(SEND_REQUEST_FRAGMENT_TAG);
		if (mSendRequestTaskFragment == null) {
			mSendRequestTaskFragment = new SendFriendRequestTaskFragment();
			fragmentManager.beginTransaction()
			.add(mSendRequestTaskFragment, SEND_REQUEST_FRAGMENT_TAG).commit();	
		}

		mConfirmFriendTaskFragment = (ConfirmFriendRequestTaskFragment) 
				fragmentManager.findFragmentByTag(CONFIRM_FRIEND_FRAGMENT_TAG);
		if (mConfirmFriendTaskFragment == null) {
			mConfirmFriendTaskFragment = new ConfirmFriendRequestTaskFragment();
			fragmentManager.beginTransaction()
			.add(mConfirmFriendTaskFragment, CONFIRM_FRIEND_FRAGMENT_TAG).commit();	
		}

		mRejectFriendTaskFragment = (RejectFriendRequestTaskFragment) 
				fragmentManager.findFragmentByTag(REJECT_FRIEND_FRAGMENT_TAG);
		if (mRejectFriendTaskFragment == null) {
			mRejectFriendTaskFragment = new RejectFriendRequestTaskFragment();
			fragmentManager.beginTransaction()
			.add(mRejectFriendTaskFragment, REJECT_FRIEND_FRAGMENT_TAG).commit();	
		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// When no request can start, the spinner is stopped here, since no success or failure
			// callback would stop it.
			if (mActivity != null && isConnected(true)) {
				sendRequestForScreens();
			} else {
				mRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * The no-results view starts hidden and the list background is applied before redrawing. An
	 * empty list then switches to the no-results view on a white background.
	 */
	private void reloadFullList() {
		mNoResultsTextView.setVisibility(View.INVISIBLE);
		mRefreshLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.newsfeed_bg));
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getUsersList().isEmpty()) {
			mNoResultsTextView.setVisibility(View.VISIBLE);
			mRefreshLayout.setBackgroundColor(Color.WHITE);
		}
	}

	private void sendRequestForScreens() {
		switch(mFragmentTag) {
		case "fragment_tag_friends_friends":
			sendFriendsFriendsListAPICall();
			break;
		case "fragment_tag_requests_friends":
		case "fragment_tag_profiles_friends":
			sendRequestToGetAllFriends();
			break;
		case "fragment_tag_requests_search":
			// Example: "  bob " is searched as "bob". Text of only spaces becomes empty, so no
			// search is sent and the spinner is stopped.
			String searchText = "";
			if (mSearchText.getText() != null) {
				searchText = mSearchText.getText().toString().trim();
			}
			if (!searchText.isEmpty()) {
				hideKeyboard(mSearchText);
				sendSearchRequest(searchText);
			} else {
				mRefreshLayout.setRefreshing(false);
			}
			break;
		case "fragment_tag_requests_request":
			sendToGetAllFriendRequests();
			break;
		case "fragment_tag_requests_suggestions":
		case "fragment_tag_requests_send_request":
			sendSuggestionsRequest();
			break;
		}
	}

	// Search ----
	private void sendSearchRequest(String searchText) {
		if (isConnected(true) && mFriendsSearchTaskFragment != null) {
			// The full progress bar is skipped during pull-to-refresh, since the refresh spinner
			// already shows activity.
			if (!mRefreshLayout.isRefreshing()) {
				showProgressBar();
			}
			// Nothing is sent when there is no connection or the search task is unset. The search
			// task is set only for the search tag.
			mFriendsSearchTaskFragment.start(searchText, mFragmentTag);
		}
	}

	public void onFriendSearchSuccess() {
		reloadFullList();
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
	}

	public void onFriendSearchFailed() {
		reloadFullList();
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
	}

	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false leaves the editor action unconsumed, so the view's default handling
			// still runs after the keyboard is hidden.
			hideKeyboard(mSearchText);
			return false;
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit starts a search with the trimmed text. Empty text clears the results.
			sendSearchRequest(s.toString().trim());
		}
	};

	// Friends Requests --- 
	private void sendToGetAllFriendRequests() {
		if (isConnected(true)) {
			// The full progress bar appears only for a first load. With currentPage 0 it shows;
			// with currentPage 2 the request comes from scrolling, and the load-more row is used
			// instead.
			if (!mRefreshLayout.isRefreshing() && 
					mAdapter.getPagination().getCurrentPage() < 1) {
				showProgressBar();
			}
			// Unlike the other list requests, no Pagination is passed here.
			mRequestsTaskFragment.start(mFragmentTag);
		}
	}

	public void onFriendRequestSuccess() {
		reloadFullList();
		mRefreshLayout.setRefreshing(false);
		mLoadMoreLayout.setVisibility(View.GONE);
		hideProgressBar();
	}

	public void onFriendRequestFailed() {
		reloadFullList();
		mRefreshLayout.setRefreshing(false);
		mLoadMoreLayout.setVisibility(View.GONE);
		hideProgressBar();
	}

	// Suggestions ----
	private void sendSuggestionsRequest() {
		if (isConnected(true)) {
			if (!mRefreshLayout.isRefreshing() && 
					mAdapter.getPagination().getCurrentPage() < 1) {
				showProgressBar();
			}
			Pagination pagination = mAdapter.getPagination();
			// The refresh state is passed to the task, and the task hands a resetPagination flag
			// back to onFriendSuggestionsSuccess.
			mSuggestionsTaskFragment.start(pagination, mFragmentTag, mRefreshLayout.isRefreshing());
		}
	}

	public void onFriendSuggestionsSuccess(boolean resetPagination) {
		reloadFullList();
		mRefreshLayout.setRefreshing(false);
		if (resetPagination) {			
			// The scroll listener's paging state is reset, so end-of-list detection starts over
			// with the reloaded list.
			mScrollListener.resetState();
		}
		mLoadMoreLayout.setVisibility(View.GONE);
		hideProgressBar();
	}

	public void onFriendSuggestionsFailed() {
		reloadFullList();
		mRefreshLayout.setRefreshing(false);
		hideProgressBar();
		mLoadMoreLayout.setVisibility(View.GONE);
	}

	// Send Requests ====
	private void sendFriendRequest(User user) {
		// Nothing is sent while the fragment has no activity.
		if (mActivity == null) {
			return;
		}

		if (isConnected(true)) {
			mSendRequestTaskFragment.start(user, mFragmentTag);
		} else {
			// When offline, the code goes straight to the failure path, so the row reverts right
			// away.
			onSendFriendRequestFailed(user);
		}
	}

	public void onSendFriendRequestSuccess(User user) {
		// On success the requestSent status set on click is left as it is.
		hideProgressBar();
	}

	public void onSendFriendRequestFailed(User user) {
		// The user is restored to the no-request state. reloadFullList redraws every row, not just
		// the one changed.
		user.setFriendshipStatus(User.FriendshipStatus.noRequest);
		user.setConfirmStatus(User.ConfirmStatus.noStatus);
		reloadFullList();
	}

	// Confirm Friend Requests ==== 
	private void sendConfirmRequest(User user) {
		if (mActivity == null) {
			return;
		}

		if (isConnected(true)) {
			mConfirmFriendTaskFragment.start(user, mFragmentTag);
		} else {
			onConfirmFriendFailed(user);
		}
	}

	public void onConfirmFriendSuccess(User user) {
		hideProgressBar();
		// Both the friendship and confirm statuses change here without any notify call, so the row
		// shows them on its next redraw.
		user.setFriendshipStatus(User.FriendshipStatus.friend);
		user.setConfirmStatus(User.ConfirmStatus.noStatus);
	}

	public void onConfirmFriendFailed(User user) {
		user.setFriendshipStatus(User.FriendshipStatus.requestReceived);
		user.setConfirmStatus(User.ConfirmStatus.noStatus);
		reloadFullList();
	}

	// Reject Friend Requests ====
	private void sendRejectFriendRequest(User user) {
		if (mActivity == null) {
			return;
		}

		if (isConnected(true)) {
			mRejectFriendTaskFragment.start(user, mFragmentTag);
		} else {
			onRejectFriendFailed(user);
		}
	}

	public void onRejectFriendSuccess(User user) {
		// As with confirm, the status is updated without a redraw here.
		user.setFriendshipStatus(User.FriendshipStatus.noRequest);
		user.setConfirmStatus(User.ConfirmStatus.noStatus);
	}

	public void onRejectFriendFailed(User user) {
		// The request is put back as received, so the user can confirm or delete it again.
		user.setFriendshipStatus(User.FriendshipStatus.requestReceived);
		user.setConfirmStatus(User.ConfirmStatus.noStatus);
		reloadFullList();
	}

	// Friends List ====
	private void sendRequestToGetAllFriends() {
		if (isConnected(true)) {
			if (!mRefreshLayout.isRefreshing() && 
					mAdapter.getPagination().getCurrentPage() < 1) {
				showProgressBar();
			}
			// The adapter's Pagination is passed to the task together with whether this is a
			// pull-to-refresh.
			mGetMyFriendsListTaskFragment.start(mAdapter.getPagination(), mFragmentTag, 
					mRefreshLayout.isRefreshing());
		}
	}

	public void onGetMyFriendListSuccess(boolean resetPagination) {
		reloadFullList();
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
		if (resetPagination) {			
			mScrollListener.resetState();
		}
		mLoadMoreLayout.setVisibility(View.GONE);
	}

	public void onGetMyFriendListFailed() {
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
		reloadFullList();
		mLoadMoreLayout.setVisibility(View.GONE);
	}

	// Friends of Friends List ====
	private void sendFriendsFriendsListAPICall() {
		// This reads the id stored by newInstance. It is -1 when none was stored, and then no
		// request is made.
		long friendId = getArguments().getLong("intent_friend_id", -1);
		if (isConnected(true) && friendId >= 0) {
			if (!mRefreshLayout.isRefreshing() && 
					mAdapter.getPagination().getCurrentPage() < 1) {
				showProgressBar();
			}
			// The friend id, the current Pagination and the refresh state go to the task. Its
			// callback's resetPagination flag decides whether scroll paging restarts.
			mFriendsFriendsListTaskFragment.start(friendId, mAdapter.getPagination(), 
					mFragmentTag, mRefreshLayout.isRefreshing());
		}
	}

	public void onFriendsFriendsListSuccess(boolean resetPagination) {
		reloadFullList();
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
		if (resetPagination) {			
			mScrollListener.resetState();
		}
		mLoadMoreLayout.setVisibility(View.GONE);
	}

	public void onFriendsFriendsListFailed() {
		// The failure path still redraws, so users already loaded stay visible and the no-results
		// view matches the list.
		hideProgressBar();
		mRefreshLayout.setRefreshing(false);
		reloadFullList();
		mLoadMoreLayout.setVisibility(View.GONE);
	}
}

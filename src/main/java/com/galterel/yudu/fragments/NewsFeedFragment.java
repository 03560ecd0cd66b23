/*
 * Runs one scrolling post feed in three modes, chosen by the tag the fragment was added under: the
 * home feed tab, a profile timeline inside ProfileActivity, and a hashtag feed inside
 * NewsfeedHashtagActivity. onCreateView inflates the layout for that tag and builds a
 * NewsFeedAdapter from the host activity's post list and pagination. initializeTaskFragments finds
 * or adds the headless task fragments that carry network requests, and sendRequestForScreens sends
 * each load to the one that fits the tag. Many actions change the model first, redraw, and then
 * send a request, with a public success and failure method pair per request; the failure method
 * undoes the change. From onAttach to onDetach the fragment is also bound to PostUploadService so
 * it can apply avatar and cover upload results.
 */
package com.galterel.yudu.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.galterel.yudu.R;
import com.galterel.yudu.activities.BusinessAboutActivity;
import com.galterel.yudu.activities.BusinessServicesActivity;
import com.galterel.yudu.activities.BusinessSettingsActivity;
import com.galterel.yudu.activities.GroupPageInviteActivity;
import com.galterel.yudu.activities.HomeActivity;
import com.galterel.yudu.activities.ImageCropActivity;
import com.galterel.yudu.activities.NewPostActivity;
import com.galterel.yudu.activities.NewsfeedHashtagActivity;
import com.galterel.yudu.activities.PostImagesActivity;
import com.galterel.yudu.activities.ProfileActivity;
import com.galterel.yudu.activities.ProfileMoreListActivity;
import com.galterel.yudu.adapters.NewsFeedAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Group.GroupJoinStatus;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Page.BusinessMore;
import com.galterel.yudu.datastructures.Page.BusinessPageMore;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.Profile.ProfileMore;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.taskfragments.BlockUserTaskFragment;
import com.galterel.yudu.taskfragments.ConfirmFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.FollowTaskFragment;
import com.galterel.yudu.taskfragments.GetBusinessServicesTaskFragment;
import com.galterel.yudu.taskfragments.GetHashtagPostsTaskFragment;
import com.galterel.yudu.taskfragments.GetProfileTaskFragment;
import com.galterel.yudu.taskfragments.GroupInviteAcceptTaskFragment;
import com.galterel.yudu.taskfragments.GroupJoinTaskFragment;
import com.galterel.yudu.taskfragments.MyTimelineTaskFragment;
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
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;
import com.galterel.yudu.widgets.ImageSelectPopup;

import java.util.ArrayList;
import java.util.Map;

/**
 * Which fields get set depends on the tag: fields set under one tag stay null under the others.
 * For example, mMyTimelineTaskFragment is created only for the home feed tab, and mChatCountText
 * is found only in that layout.
 */
public class NewsFeedFragment extends BaseFragment{


    /**
     * Created in onCreateView around mManager; populateTimelineList calls resetState on it after a
     * refresh or a failed load so paging restarts from a clean state.
     */
    private EndlessRecyclerViewScrollListener mScrollListener;
    /**
     * Each task fragment is registered under a fixed tag in the activity's fragment manager, so a
     * later instance of this fragment looks it up and reuses it rather than adding a second copy.
     */
    private static final String POST_NOTIFY_FRAGMENT_TAG = "post_notify_fragment_tag" ;
    private static final String POST_LIKE_TASK_FRAGMENT_TAG = "post_like_task_fragment_tag" ;
    private static final String MY_TIMELINE_TASK_FRAGMENT_TAG = "my_timeline_task_fragment_tag" ;
    private static final String DELETE_POST_FRAGENT_TAG = "delete_post_fragment_tag" ;
    private static final String POST_REPORT_TASK_FRAGMENT = "post_report_fragment_tag" ;
    private static final String OTHERS_TIMELINE_FRAGMENT_TAG = "others_timeline_task_fragment" ;
    private static final String BUSINESS_SERVICE_FRAGMENT_TAG = "business_services_fragment_tag";
    private static final String HASHTAG_TIMELINE_FRAGMENT_TAG = "hashtag_timeline_fragment_tag";
    private static final String GET_PROFILE_TASK_FRAGMENT = "get_profile_task_fragment";
    private static final String SEND_REQUEST_FRAGMENT_TAG = "send_friend_request_fragment_tag" ;
    private static final String FOLLOW_FRAGMENT_TAG = "follow_fragment_tag" ;
    private static final String YUDU_LINK_FRAGMENT_TAG = "yudu_link_fragment_tag" ;
    private static final String CONFIRM_FRIEND_FRAGMENT_TAG = "confirm_friend_fragment_tag" ;
    private static final String REJECT_FRIEND_FRAGMENT_TAG = "reject_friend_fragment_tag" ;
    private static final String UNFRIEND_TASK_FRAGMENT_TAG = "unfriend_task_fragment_tag" ;
    private static final String PAGE_LIKE_FRAGMENT_TAG = "page_like_fragment_tag" ;
    private static final String GROUP_JOIN_FRAGMENT_TAG = "group_join_fragment_tag" ;
    private static final String GROUP_ACCEPT_INVITE_FRAGMENT_TAG = "group_accept_invite_fragment_tag" ;

    /**
     * This tag is used for user, page and group reports alike; sendPageReportRequest is the only
     * sender.
     */
    private static final String REPORT_FRAGMENT_TAG = "page_report_fragment_tag" ;
    private static final String BLOCK_USER_FRAGMENT_TAG = "block_user_fragment_tag" ;
    private static final String UNSHARE_POST_FRAGMENT_TAG = "unshare_post_fragment_tag" ;

    /**
     * Set only in the home feed layout, which has three filter tabs.
     */
    private TabLayout mTabLayout;

    /**
     * Headless task fragments that carry the network calls; initializeTaskFragments fills them per
     * mode, and the post-related ones in every mode.
     */
    private OthersTimelineTaskFragment mOthersTimelineTaskFragment;
    private GetBusinessServicesTaskFragment mGetBusinessServicesTaskFragment;
    private GetHashtagPostsTaskFragment mHashtagTimelineTaskFragment;
    private MyTimelineTaskFragment mMyTimelineTaskFragment;
    private PostNotifyTaskFragment mPostNotifyTaskFragment;
    private PostLikeTaskFragment mPostLikeTaskFragment;
    private PostDeleteTaskFragment mPostDeleteTaskFragment;
    private PostReportTaskFragment mPostReportTaskFragment;
    private UnsharePostTaskFragment mUnsharePostTaskFragment;

    private SwipeRefreshLayout mRefreshLayout;
    private NewsFeedAdapter mAdapter;
    /**
     * Snaps its target to the top of the viewport; scrollToTop reuses it.
     */
    private RecyclerView.SmoothScroller mSmoothScroller;
    private LinearLayoutManager mManager;

    private GetProfileTaskFragment mGetProfileTaskFragment;

    /**
     * Kept after showImagePopup so cropImage can ask the same popup for the picked image path.
     */
    private ImageSelectPopup mImagePopup;
    /**
     * Set to 603 by onAvatarEdit or 604 by onCoverPhotoEdit before the popup opens, then passed to
     * the popup and to the crop screen as the image type.
     */
    private int mImagePopupType;

    private SendFriendRequestTaskFragment mSendRequestTaskFragment;

    private FollowTaskFragment mFollowTaskFragment;
    private YuduLinkTaskFragment mYuduLinkTaskFragment;
    private ConfirmFriendRequestTaskFragment mConfirmFriendTaskFragment;
    private RejectFriendRequestTaskFragment mRejectFriendTaskFragment;
    private UnFriendTaskFragment mUnFriendTaskFragment;
    private PageLikeTaskFragment mPageLikeTaskFragment;
    private GroupJoinTaskFragment mGroupJoinTaskFragment;
    private GroupInviteAcceptTaskFragment mGroupInviteAcceptTaskFragment;
    /**
     * The group's join status just before an optimistic join or invite change; the failure
     * handlers restore it for open groups.
     */
    private GroupJoinStatus mGroupStatusBeforeJoin;

    private ReportTaskFragment mReportTaskFragment;
    private BlockUserTaskFragment mBlockUserTaskFragment;

    /**
     * Footer shown while a further page loads; populateTimelineList hides it again.
     */
    private FrameLayout mLoadMoreLayout;

    /**
     * mIsBound turns true only once onServiceConnected has run, while mBindCalled turns true as
     * soon as bindService is asked; unbinding goes by the second, and the upload callbacks check
     * the first.
     */
    private boolean mIsBound;
    private boolean mBindCalled;
    private PostUploadService mUploadService;

    private CustomTextView mChatCountText;
    private CustomTextView mNotificationCountText;
    /**
     * Sent as feed_filter on home feed requests; the tab listener replaces it, and it starts at
     * the first tab's value.
     */
    private String mFilter = "discover";


    /**
     * The arguments bundle stays empty; the mode comes from the tag the caller adds the fragment
     * under, not from arguments.
     */
    public static NewsFeedFragment newInstance() {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If there is no tag or the tag matches none of the three cases, view stays null and the
        // method returns before any adapter or listener is set up.
        View view = null;
        if (getTag() != null) {
            switch (getTag()) {
                case "fragment_tag_newsfeed_tab" :
                    view = inflater.inflate(R.layout.fragment_news_feed, container,
                            false);

                    // Tabs are added in the order Discover, Following, Groups, and onTabSelected
                    // maps positions 0, 1 and 2 to the filter in that same order.
                    mTabLayout = view.findViewById(R.id.id_tab_layout);
                    mTabLayout.addTab(mTabLayout.newTab().setText("Discover"));
                    mTabLayout.addTab(mTabLayout.newTab().setText("Following"));
                    mTabLayout.addTab(mTabLayout.newTab().setText("Groups"));
                    // The listener is attached after the tabs are added, so selecting the first
                    // tab during setup does not start a refresh.
                    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            Log.i("TAG", "onTabSelected: " + tab.getPosition());
                            // For example, tapping the second tab sets mFilter to "following" and
                            // refreshTimeline then reloads page one with "&feed_filter=following".
                            // Any other position falls back to "discover".
                            switch (tab.getPosition()) {
                                case 0:
                                    mFilter = "discover";
                                    break;
                                case 1:
                                    mFilter = "following";
                                    break;
                                case 2:
                                    mFilter = "groups";
                                    break;
                                default:
                                    mFilter = "discover";
                            }
                            refreshTimeline();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        // Tapping the tab that is already selected does nothing here, so it does
                        // not reload the feed.
                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    break;
                case "fragment_tag_profile_newsfeed" :
                    view = inflater.inflate(R.layout.fragment_profile_news_feed, container,
                            false);
                    break;
                case "fragment_tag_feed_hashtag" :
                    view = inflater.inflate(R.layout.fragment_newsfeed_hashtag, container,
                            false);
                    break;
            }
        }
        if (view == null) {
            return null;
        }

        // All three layouts must share these view ids. mProgressBarContainer is not declared in
        // this class, so it comes from BaseFragment and serves the progress-bar helpers.
        FrameLayout toolbarContainer = view.findViewById(R.id.id_toolbar_container);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_feed_recyclerview);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = view.findViewById(R.id.id_load_more_layout);
        mProgressBarContainer = view.findViewById(R.id.id_progressbar_container);
        if (getTag() != null) {
            switch (getTag()) {
                // The adapter is built from ProfileActivity's public fields, so in this mode
                // mActivity must be a ProfileActivity or the cast throws ClassCastException.
                case "fragment_tag_profile_newsfeed" :
                    ImageView backButton = view.findViewById(R.id.id_back_btn);
                    backButton.setOnClickListener(backListener);
                    mAdapter =
                            new NewsFeedAdapter(((ProfileActivity) mActivity).mPostList,
                                    ((ProfileActivity) mActivity).mProfile, adapterListener,
                                    ((ProfileActivity) mActivity).mPostsPagination, getTag());
                    break;

                // The home feed rebuilds its header profile from the current user each time the
                // view is made and stores it on HomeActivity before the adapter reads it.
                case "fragment_tag_newsfeed_tab" :
                    mChatCountText = view.findViewById(R.id.id_chat_count_text);
                    mNotificationCountText = view.findViewById(R.id.id_notifications_count_icon);
                    ImageView groupIcon = view.findViewById(R.id.id_group_icon);
                    ImageView chatIcon = view.findViewById(R.id.id_chat_icon);
                    ImageView notificationsIcon = view.findViewById(R.id.id_notifications_icon);
                    CustomTextView titleText = view.findViewById(R.id.id_title_text);
                    CustomTextView searchText = view.findViewById(R.id.id_search_text);

                    // The toolbar height is set before icons are wired, the same as in the hashtag
                    // mode.
                    setToolbarheight(toolbarContainer);

                    titleText.setVisibility(View.INVISIBLE);
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setHint(getResources().getString(R.string.newsfeed_search));

                    groupIcon.setOnClickListener(groupListener);
                    chatIcon.setOnClickListener(chatListener);
                    notificationsIcon.setOnClickListener(notificationsListener);
                    searchText.setOnClickListener(searchListener);
                    ((HomeActivity) mActivity).mNewsFeedProfile = Profile.fromUser(AppContext.get().getUser_2());
                    mAdapter =
                            new NewsFeedAdapter(((HomeActivity) mActivity).mPostList,
                                    ((HomeActivity) mActivity).mNewsFeedProfile,
                                    adapterListener,
                                    ((HomeActivity) mActivity).mPostsPagination, getTag());

                    // Runs after mChatCountText is found, so the unread badge is correct on first
                    // draw.
                    setChatCount();
                    break;

                // The hashtag mode hides search, chat and group icons, shows the hashtag as the
                // title, and gives the adapter a new empty Profile because the feed belongs to no
                // single timeline.
                case "fragment_tag_feed_hashtag":
                    ImageView feedBackButton = view.findViewById(R.id.id_back_btn);
                    ImageView feedGroupIcon = view.findViewById(R.id.id_group_icon);
                    ImageView feedChatIcon = view.findViewById(R.id.id_chat_icon);
                    CustomTextView feedTitleText = view.findViewById(R.id.id_title_text);
                    CustomEditText feedSearchText = view.findViewById(R.id.id_search_text);
                    setToolbarheight(toolbarContainer);

                    feedSearchText.setVisibility(View.GONE);
                    feedChatIcon.setVisibility(View.GONE);
                    feedGroupIcon.setVisibility(View.GONE);
                    feedBackButton.setOnClickListener(backListener);
                    feedTitleText.setText(((NewsfeedHashtagActivity) mActivity).mHashtag);
                    mAdapter =
                            new NewsFeedAdapter(((NewsfeedHashtagActivity) mActivity).mPostList,
                                    new Profile(),
                                    adapterListener,
                                    ((NewsfeedHashtagActivity) mActivity).mPostsPagination, getTag());
                    break;
                default:
                    break;
            }
        }


        // A vertical, non-reversed list; mManager is also used for bounds checks on item positions
        // and for smooth scrolling.
        mManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        // Task fragments must exist before the first request below, since every send method calls
        // start on one of them.
        initializeTaskFragments();
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(mAdapter);
        // Every row gets a bottom gap from ItemDecorator.
        recyclerView.addItemDecoration(new ItemDecorator());

        mScrollListener = new EndlessRecyclerViewScrollListener(mManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Load-more is skipped when detached, when the pagination has no further page, or
                // when isConnected(true) reports no connection; otherwise the footer shows and the
                // next page is requested with onRefresh false, so ids come from the current list.
                if (mActivity == null) {
                    return;
                }
                if (!mAdapter.getPagination().hasMore()) {
                    return;
                }
                if (!isConnected(true)) {
                    return;
                }
                mLoadMoreLayout.setVisibility(View.VISIBLE);
                sendRequestForScreens(false);
            }
        };
        // SNAP_TO_START lines the target row's top up with the list's top instead of scrolling
        // only far enough to make it visible.
        mSmoothScroller = new LinearSmoothScroller(mActivity) {
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        mSmoothScroller.setTargetPosition(0);
        recyclerView.addOnScrollListener(mScrollListener);

        mRefreshLayout.setOnRefreshListener(refreshListener);
        // The first request goes out only when the shared list is empty; if the host already holds
        // posts, for example when the view is made again, they are shown without a reload.
        if (mAdapter.getPostList().size() <= 0) {
            sendRequestForScreens(true);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 701 with RESULT_OK, the "intent_post_position" extra picks one row to
        // redraw. It defaults to -1 and must be below the item count, so position 5 in a list of 3
        // items is ignored.
        if (requestCode == 701) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    int position =
                            data.getExtras().getInt("intent_post_position", -1);
                    if (position >= 0 && position < mManager.getItemCount()) {
                        mAdapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All rows are bound again whenever there is data, so changes made to the post objects
        // while the fragment was paused show up.
        if (mAdapter.getPostList().size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binding starts at attach so upload results can reach this fragment. BIND_AUTO_CREATE starts
     * the service if needed, and mBindCalled is set right away even though the connection arrives
     * later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PostUploadService.class);
        getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mBindCalled = true;
    }

    /**
     * Unbinding is attempted whenever bindService was called. The listener is cleared so
     * the service keeps no reference to this fragment after detach.
     */
    private void unbindUploadService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // runs only after a bind and clears the flag so a second call is a no-op.
        if (mBindCalled && getActivity() != null) {
            getActivity().unbindService(mServiceConnection);
            mBindCalled = false;
        }
        // Android does not call onServiceDisconnected when a client unbinds itself, so the
        // listener and the service reference are cleared here by hand.
        if (mIsBound) {
            if (mUploadService != null) {
                mUploadService.setServiceListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindUploadService();
    }

    /**
     * Uses a find-or-add pattern per tag. commit() runs later, so the field keeps the new instance
     * directly instead of looking it up again. Profile mode gets the friend, follow, page, group,
     * report, block and business-service tasks; the home feed gets only its timeline task; the
     * hashtag feed gets only its hashtag task.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        if (getTag() != null) {
            switch (getTag()) {
                case "fragment_tag_profile_newsfeed" :
                    mOthersTimelineTaskFragment =
                            (OthersTimelineTaskFragment) fragmentManager.findFragmentByTag(
                                    OTHERS_TIMELINE_FRAGMENT_TAG);
                    if (mOthersTimelineTaskFragment == null) {
                        mOthersTimelineTaskFragment = new OthersTimelineTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mOthersTimelineTaskFragment, OTHERS_TIMELINE_FRAGMENT_TAG)
                                .commit();
                    }
                    mGetProfileTaskFragment =
                            (GetProfileTaskFragment) fragmentManager.findFragmentByTag(
                                    GET_PROFILE_TASK_FRAGMENT);
                    if (mGetProfileTaskFragment == null) {
                        mGetProfileTaskFragment = new GetProfileTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mGetProfileTaskFragment, GET_PROFILE_TASK_FRAGMENT)
                                .commit();
                    }

                    mSendRequestTaskFragment =
                            (SendFriendRequestTaskFragment) fragmentManager.findFragmentByTag(
                                    SEND_REQUEST_FRAGMENT_TAG);
                    if (mSendRequestTaskFragment == null) {
                        mSendRequestTaskFragment = new SendFriendRequestTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mSendRequestTaskFragment, SEND_REQUEST_FRAGMENT_TAG)
                                .commit();
                    }

                    mFollowTaskFragment  = (FollowTaskFragment) fragmentManager.findFragmentByTag(FOLLOW_FRAGMENT_TAG);
                    if (mFollowTaskFragment == null) {
                        mFollowTaskFragment = new FollowTaskFragment();
                        fragmentManager.beginTransaction().add(mFollowTaskFragment, FOLLOW_FRAGMENT_TAG).commit();
                    }

                    mConfirmFriendTaskFragment =
                            (ConfirmFriendRequestTaskFragment) fragmentManager.findFragmentByTag(
                                    CONFIRM_FRIEND_FRAGMENT_TAG);
                    if (mConfirmFriendTaskFragment == null) {
                        mConfirmFriendTaskFragment = new ConfirmFriendRequestTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mConfirmFriendTaskFragment, CONFIRM_FRIEND_FRAGMENT_TAG)
                                .commit();
                    }

                    mRejectFriendTaskFragment =
                            (RejectFriendRequestTaskFragment) fragmentManager.findFragmentByTag(REJECT_FRIEND_FRAGMENT_TAG);
                    if (mRejectFriendTaskFragment == null) {
                        mRejectFriendTaskFragment = new RejectFriendRequestTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mRejectFriendTaskFragment, REJECT_FRIEND_FRAGMENT_TAG)
                                .commit();
                    }

                    mConfirmFriendTaskFragment =
                            (ConfirmFriendRequestTaskFragment) fragmentManager.findFragmentByTag(
                                    CONFIRM_FRIEND_FRAGMENT_TAG);
                    if (mConfirmFriendTaskFragment == null) {
                        mConfirmFriendTaskFragment = new ConfirmFriendRequestTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mConfirmFriendTaskFragment, CONFIRM_FRIEND_FRAGMENT_TAG)
                                .commit();
                    }

                    mUnFriendTaskFragment =
                            (UnFriendTaskFragment) fragmentManager.findFragmentByTag(
                                    UNFRIEND_TASK_FRAGMENT_TAG);
                    if (mUnFriendTaskFragment == null) {
                        mUnFriendTaskFragment = new UnFriendTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mUnFriendTaskFragment, UNFRIEND_TASK_FRAGMENT_TAG)
                                .commit();
                    }

                    mPageLikeTaskFragment =
                            (PageLikeTaskFragment) fragmentManager.findFragmentByTag(
                                    PAGE_LIKE_FRAGMENT_TAG);
                    if (mPageLikeTaskFragment == null) {
                        mPageLikeTaskFragment = new PageLikeTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mPageLikeTaskFragment, PAGE_LIKE_FRAGMENT_TAG)
                                .commit();
                    }

                    mGroupJoinTaskFragment =
                            (GroupJoinTaskFragment) fragmentManager.findFragmentByTag(
                                    GROUP_JOIN_FRAGMENT_TAG);
                    if (mGroupJoinTaskFragment == null) {
                        mGroupJoinTaskFragment = new GroupJoinTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mGroupJoinTaskFragment, GROUP_JOIN_FRAGMENT_TAG)
                                .commit();
                    }

                    mGroupInviteAcceptTaskFragment =
                            (GroupInviteAcceptTaskFragment) fragmentManager.findFragmentByTag(
                                    GROUP_ACCEPT_INVITE_FRAGMENT_TAG);
                    if (mGroupInviteAcceptTaskFragment == null) {
                        mGroupInviteAcceptTaskFragment = new GroupInviteAcceptTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mGroupInviteAcceptTaskFragment, GROUP_ACCEPT_INVITE_FRAGMENT_TAG)
                                .commit();
                    }

                    mReportTaskFragment =
                            (ReportTaskFragment) fragmentManager.findFragmentByTag(
                                    REPORT_FRAGMENT_TAG);
                    if (mReportTaskFragment == null) {
                        mReportTaskFragment = new ReportTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mReportTaskFragment, REPORT_FRAGMENT_TAG)
                                .commit();
                    }

                    // The business services task is used only after a business page's timeline
                    // loads.
                    mGetBusinessServicesTaskFragment =
                            (GetBusinessServicesTaskFragment) fragmentManager.findFragmentByTag(
                                    BUSINESS_SERVICE_FRAGMENT_TAG);
                    if (mGetBusinessServicesTaskFragment == null) {
                        mGetBusinessServicesTaskFragment = new GetBusinessServicesTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mGetBusinessServicesTaskFragment, BUSINESS_SERVICE_FRAGMENT_TAG)
                                .commit();
                    }

                    mBlockUserTaskFragment =
                            (BlockUserTaskFragment) fragmentManager.findFragmentByTag(BLOCK_USER_FRAGMENT_TAG);
                    if (mBlockUserTaskFragment == null) {
                        mBlockUserTaskFragment = new BlockUserTaskFragment();
                        fragmentManager.beginTransaction().add(mBlockUserTaskFragment, BLOCK_USER_FRAGMENT_TAG).commit();
                    }
                    break;

                case "fragment_tag_newsfeed_tab" :
                    mMyTimelineTaskFragment =
                            (MyTimelineTaskFragment) fragmentManager.findFragmentByTag(
                                    MY_TIMELINE_TASK_FRAGMENT_TAG);
                    if (mMyTimelineTaskFragment == null) {
                        mMyTimelineTaskFragment = new MyTimelineTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mMyTimelineTaskFragment, MY_TIMELINE_TASK_FRAGMENT_TAG)
                                .commit();
                    }
                    break;

                case "fragment_tag_feed_hashtag":
                    mHashtagTimelineTaskFragment =
                            (GetHashtagPostsTaskFragment) fragmentManager.findFragmentByTag(
                                    HASHTAG_TIMELINE_FRAGMENT_TAG);
                    if (mHashtagTimelineTaskFragment == null) {
                        mHashtagTimelineTaskFragment = new GetHashtagPostsTaskFragment();
                        fragmentManager.beginTransaction()
                                .add(mHashtagTimelineTaskFragment, HASHTAG_TIMELINE_FRAGMENT_TAG)
                                .commit();
                    }
                    break;

                default:
                    break;
            }
        }

        // Post actions such as notify, like, report, delete and unshare, plus link resolving, can
        // happen in every mode, so these are set up whatever the tag.
        mPostNotifyTaskFragment =
                (PostNotifyTaskFragment) fragmentManager.findFragmentByTag(POST_NOTIFY_FRAGMENT_TAG);
        if (mPostNotifyTaskFragment == null) {
            mPostNotifyTaskFragment = new PostNotifyTaskFragment();
            fragmentManager.beginTransaction().add(mPostNotifyTaskFragment, POST_NOTIFY_FRAGMENT_TAG).commit();
        }

        mPostLikeTaskFragment =
                (PostLikeTaskFragment) fragmentManager.findFragmentByTag(POST_LIKE_TASK_FRAGMENT_TAG);
        if (mPostLikeTaskFragment == null) {
            mPostLikeTaskFragment = new PostLikeTaskFragment();
            fragmentManager.beginTransaction().add(mPostLikeTaskFragment, POST_LIKE_TASK_FRAGMENT_TAG).commit();
        }

        mPostReportTaskFragment =
                (PostReportTaskFragment) fragmentManager.findFragmentByTag(POST_REPORT_TASK_FRAGMENT);
        if (mPostReportTaskFragment == null) {
            mPostReportTaskFragment = new PostReportTaskFragment();
            fragmentManager.beginTransaction().add(mPostReportTaskFragment, POST_REPORT_TASK_FRAGMENT).commit();
        }

        mPostDeleteTaskFragment =
                (PostDeleteTaskFragment) fragmentManager.findFragmentByTag(DELETE_POST_FRAGENT_TAG);
        if (mPostDeleteTaskFragment == null) {
            mPostDeleteTaskFragment = new PostDeleteTaskFragment();
            fragmentManager.beginTransaction().add(mPostDeleteTaskFragment, DELETE_POST_FRAGENT_TAG).commit();
        }

        mUnsharePostTaskFragment =
                (UnsharePostTaskFragment) fragmentManager.findFragmentByTag(UNSHARE_POST_FRAGMENT_TAG);

        if (mUnsharePostTaskFragment == null) {
            mUnsharePostTaskFragment = new UnsharePostTaskFragment();
            fragmentManager.beginTransaction().add(mUnsharePostTaskFragment, UNSHARE_POST_FRAGMENT_TAG).commit();
        }

        mYuduLinkTaskFragment  = (YuduLinkTaskFragment) fragmentManager.findFragmentByTag(YUDU_LINK_FRAGMENT_TAG);
        if (mYuduLinkTaskFragment == null) {
            mYuduLinkTaskFragment = new YuduLinkTaskFragment();
            fragmentManager.beginTransaction().add(mYuduLinkTaskFragment, YUDU_LINK_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Asks for camera and both storage permissions with request code 501. The popup opens here
     * only when checkForPermissions returns true.
     */
    private void checkForImagePermissions() {
        if (mActivity == null) {
            return;
        }
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (mActivity.checkForPermissions(permissions, 501)) {
            showImagePopup();
        }
    }

    /**
     * Adds up every per-key count in the unread chat map; a map of {1: 2, 7: 3} shows "5". A null
     * map or a total of 0 hides the badge, and modes without the badge return at once.
     */
    public void setChatCount() {
        if (mChatCountText == null) {
            return;
        }
        if (AppContext.get().getUnreadChatCount() == null) {
            mChatCountText.setVisibility(View.GONE);
            return;
        }
        int count = 0;
        for (Map.Entry<Long, Integer> unreadCounts : AppContext.get().getUnreadChatCount().entrySet()) {
            count += unreadCounts.getValue();
        }
        if (count > 0) {
            mChatCountText.setVisibility(View.VISIBLE);
            mChatCountText.setText(String.valueOf(count));
        } else {
            mChatCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Public so the host can push a count in; 0 or less hides the badge, and the text is left as
     * it was.
     */
    public void setNotificationCount(int notificationCount) {
        if (mNotificationCountText == null) {
            return;
        }
        if (notificationCount > 0) {
            mNotificationCountText.setVisibility(View.VISIBLE);
            mNotificationCountText.setText(String.valueOf(notificationCount));
        } else {
            mNotificationCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the count back from the badge's text, giving 0 when there is no badge or the text is
     * empty. With resetCount true the badge is hidden first, but setNotificationCount(0) does not
     * clear the text, so a badge showing "4" still returns 4.
     */
    private int getNotificationCount(boolean resetCount) {
        if (mNotificationCountText == null) {
            return 0;
        } else {
            if (mNotificationCountText.getText().toString().isEmpty()) {
                return 0;
            } else {
                if (resetCount) {
                    setNotificationCount(0);
                }
                // The text is only written by setNotificationCount with String.valueOf of an int,
                // so it parses as a number.
                return Integer.valueOf(mNotificationCountText.getText().toString());
            }
        }
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity != null) {
                mActivity.onBackPressed();
            }
        }
    };

    private View.OnClickListener groupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToGroup();
        }
    };

    private View.OnClickListener chatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            navigateToChat();
        }
    };

    private View.OnClickListener notificationsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the count and hides the badge in one step before opening notifications with
            // that count.
            navigateToNotifications(getNotificationCount(true));
        }
    };

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity == null) {
                return;
            }
            mActivity.navigateToGlobalSearch();
        }
    };

    /**
     * Clearing hasDetails makes profile mode fetch the profile again before its timeline; the
     * other modes do not read the flag.
     */
    public void refreshProfile() {
        if (mAdapter.getProfile() != null) {
            mAdapter.getProfile().setHasDetails(false);
        }
        refreshTimeline();
    }

    /**
     * Turns the swipe spinner on before sending, because each send method reads isRefreshing to
     * choose between the spinner and the centre progress bar and passes that value to the task.
     */
    public void refreshTimeline() {
        if (!isConnected(true)) {
            return;
        }
        mRefreshLayout.setRefreshing(true);
        sendRequestForScreens(true);
    }

    /**
     * Profile mode works in two stages: until the profile has details, any load (even load-more)
     * fetches the profile, and onGetProfileSuccess then asks for the timeline.
     */
    private void sendRequestForScreens(boolean onRefresh) {
        if (getTag() != null) {
            switch (getTag()) {
                case "fragment_tag_profile_newsfeed":
                    if (!mAdapter.getProfile().hasDetails()) {
                        sendProfileAPIRequest();
                    } else {
                        sendOthersTimelineRequest(onRefresh);
                    }
                    break;
                case "fragment_tag_feed_hashtag":
                    sendHashtagTimelineRequest(onRefresh);
                    break;
                case "fragment_tag_newsfeed_tab":
                    sendMyTimelineRequest(onRefresh);
                    break;
                default:
            }
        }
    }

    // Time Line Section
    private void sendMyTimelineRequest(boolean onRefresh) {
        // The centre progress bar shows only when not pull-refreshing and no page has loaded yet
        // (current page below 1); later pages rely on the footer instead.
        if (!isConnected(true)) {
            return;
        }
        if (!mRefreshLayout.isRefreshing()) {
            if (mAdapter.getPagination().getCurrentPage() < 1) {
                showProgressBar();
            }
        }
        String idString;
        // A refresh sends empty first and last ids so the server starts from the newest posts; a
        // load-more builds the ids from the posts already in the list through
        // Post.getPostIdUrlEnd.
        if (onRefresh) {
            idString = "&first_post_id=&last_post_id=";
        } else {
            idString = Post.getPostIdUrlEnd(mAdapter.getPostList());
        }
        String feedFilter;
        // For example, the Groups tab gives "&feed_filter=groups"; a null filter sends the key
        // with an empty value.
        if (mFilter != null) {
            feedFilter = "&feed_filter=" + mFilter;
        } else {
            feedFilter = "&feed_filter=";
        }
        mMyTimelineTaskFragment.start(mRefreshLayout.isRefreshing(), mAdapter.getPagination(),
                idString, feedFilter);
    }

    public void onTimelineSuccess(boolean refreshed) {
        populateTimelineList(refreshed);
    }

    /**
     * A failed load is handled like a refresh, so the scroll listener resets and scrolling can try
     * again.
     */
    public void onTimelineFailed() {
        populateTimelineList(true);
    }
    // End Time Line Section

    // Others Timeline Section
    private void sendOthersTimelineRequest(boolean onRefresh) {
        if (!isConnected(true)) {
            return;
        }
        if (!mRefreshLayout.isRefreshing()) {
            if (mAdapter.getPagination().getCurrentPage() < 1) {
                showProgressBar();
            }
        }
        String idString;
        if (onRefresh) {
            idString = "&first_post_id=&last_post_id=";
        } else {
            idString = Post.getPostIdUrlEnd(mAdapter.getPostList());
        }
        mOthersTimelineTaskFragment.start(mRefreshLayout.isRefreshing(), mAdapter.getPagination(),
                mAdapter.getProfile().getTimeLineID(), idString);
    }

    /**
     * After a business page's timeline arrives, its services list is fetched as well.
     */
    public void onOthersTimeLineGetSuccess(boolean refreshed) {
        populateTimelineList(refreshed);
        if (mAdapter.getProfile() != null && mAdapter.getProfile().getPage() != null) {
            if (mAdapter.getProfile().getPage().getPageType().equals(Page.PageType.business)) {
                getBusinessServicesListRequest();
            }
        }
    }

    public void onOthersTimeLineGetFailure() {
        populateTimelineList(true);
    }

    // Hashtag Timeline Section
    private void sendHashtagTimelineRequest(boolean onRefresh) {
        if (!isConnected(true)) {
            return;
        }

        if (!mRefreshLayout.isRefreshing()) {
            if (mAdapter.getPagination().getCurrentPage() < 1) {
                showProgressBar();
            }
        }
        String hashTag = "";
        if (mActivity != null) {
            hashTag = ((NewsfeedHashtagActivity) mActivity).mHashtag;
        }

        String idString;
        if (onRefresh) {
            idString = "&first_post_id=&last_post_id=";
        } else {
            idString = Post.getPostIdUrlEnd(mAdapter.getPostList());
        }
        mHashtagTimelineTaskFragment.start(mRefreshLayout.isRefreshing(), mAdapter.getPagination(),
                hashTag, idString);
    }

    public void onHashtagTimeLineSuccess(boolean refreshed) {
        populateTimelineList(refreshed);
    }

    public void onHashtagTimeLineFailure() {
        populateTimelineList(true);
    }

    /**
     * The profile's timeline id picks which business's services are fetched; the centre progress
     * bar shows while it runs.
     */
    public void getBusinessServicesListRequest() {
        if (!isConnected(true)) {
            return;
        }
        showProgressBar();
        mGetBusinessServicesTaskFragment.start(mAdapter.getProfile().getTimeLineID());
    }

    public void onGetServicesSuccess() {
        // Success redraws without resetting paging, while failure resets it like a timeline
        // failure.
        populateTimelineList(false);
        hideProgressBar();
    }

    public void onGetServicesFailed() {
        populateTimelineList(true);
        hideProgressBar();
    }

    /**
     * Called after each timeline, services and profile result. When refresh is true the scroll
     * listener resets so the next load-more starts fresh. Both loading indicators stop, and the
     * background turns white for an empty list so the feed colour is not shown behind nothing.
     */
    private void populateTimelineList(boolean refresh) {
        if (refresh) {
            mScrollListener.resetState();
        }
        mAdapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        if (mAdapter.getPostList().isEmpty()) {
            mRefreshLayout.setBackgroundColor(Color.WHITE);
        } else {
            mRefreshLayout.setBackgroundColor(ContextCompat.getColor(mActivity,
                    R.color.newsfeed_bg));
        }
        hideProgressBar();
    }

    /**
     * Public hook to redraw one row by adapter position.
     */
    public void refreshItem(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * The profile object itself is passed to the task; the centre bar shows unless a pull-refresh
     * spinner is already on.
     */
    private void sendProfileAPIRequest() {
        if (!isConnected(true)) {
            return;
        }
        if (!mRefreshLayout.isRefreshing()) {
            showProgressBar();
        }
        mGetProfileTaskFragment.start(mAdapter.getProfile());
    }

    /**
     * Redraws the header with the new details first, then asks for the first timeline page with
     * onRefresh true.
     */
    public void onGetProfileSuccess() {
        hideProgressBar();
        populateTimelineList(false);
        sendOthersTimelineRequest(true);
    }

    /**
     * Only the indicators stop; the list keeps whatever it showed before.
     */
    public void onGetProfileFailure() {
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    public void scrollToTop() {
        if (mSmoothScroller != null) {
            // A smooth scroller drops its target when it stops, so the target is set again before
            // each run.
            mSmoothScroller.setTargetPosition(0);
            mManager.startSmoothScroll(mSmoothScroller);
        }
    }

    /**
     * Items are added by title only, with no ids, so the click handler finds the action by
     * comparing the clicked title with each string resource. Exactly one of the two notify items
     * appears, edit, report and delete depend on the post's flags, and share is always present.
     */
    private void showMoreOptions(View anchorView, Post post) {

        if (mActivity == null) {
            return;
        }
        final Resources resources = getResources();

        ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, anchorView);

        if (post.isNotifSubsciptionStatus()) {
            popup.getMenu().add(resources.getString(R.string.newsfeed_more_stop_notif));
        } else {
            popup.getMenu().add(resources.getString(R.string.newsfeed_more_get_notif));
        }
        if (post.isEditable()) {
            popup.getMenu().add(resources.getString(R.string.newsfeed_more_edit));
        }

        if (post.canReport()) {
            popup.getMenu().add(resources.getString(R.string.newsfeed_more_report));
        }
        if (post.canDelete()) {
            popup.getMenu().add(resources.getString(R.string.newsfeed_more_delete));
        }
        popup.getMenu().add(resources.getString(R.string.newsfeed_more_share));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String optionTitle = item.getTitle().toString();
                if (optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_stop_notif)) || optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_get_notif))) {
                    sendNotifyRequest(post);
                } else if(optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_edit))){
                    // Edit opens the new-post screen with type 0 (no preset type), edit mode on,
                    // and the post's stored adapter position.
                    navigateToNewPostScreen(0, true, post.getAdapterPosition(),
                            post);
                } else if (optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_report))) {
                    reportPost(post);
                } else if (optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_delete))) {
                    deletePostRequest(post);
                } else if (optionTitle.
                        equals(resources.getString(R.string.newsfeed_more_share))) {
                    socialSharePost(post.getShareUrl());
                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Only page profiles with a non-empty business "more" list get this menu. Each item's id is
     * its index in that list, so a click on the third entry (id 2) reads moreLists.get(2) to
     * choose the about, services or settings screen.
     */
    private void showMoreList(View view) {
        if (mActivity == null || mAdapter.getProfile() == null) {
            return;
        }
        final Profile profile = mAdapter.getProfile();
        final Resources resources = getResources();
        if (!profile.getProfileType().equals(Profile.ProfileType.page) ||
                profile.getPage() == null ||
                profile.getPage().getBusinessPageMoreList() == null ||
                profile.getPage().getBusinessPageMoreList().isEmpty()) {
            return;
        }

        final ArrayList<BusinessPageMore> moreLists =
                profile.getPage().getBusinessPageMoreList();

        ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, view);

        for (int i = 0; i < moreLists.size(); i++) {
            BusinessPageMore businessPageMore = moreLists.get(i);
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, businessPageMore.getMoreName());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                BusinessPageMore businessPageMore = moreLists.get(item.getItemId());
                if (businessPageMore.getBusinessMore().equals(BusinessMore.about)) {
                    navigateToBusinessPageAbout(profile.getTimeLineID());
                } else if(businessPageMore.getBusinessMore().equals(BusinessMore.services)) {
                    navigateToBusinessPageServices(profile.getTimeLineID());
                } else if(businessPageMore.getBusinessMore().equals(BusinessMore.settings)) {
                    navigateToBusinessPageSettings(profile.getTimeLineID());
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * A new popup is made on every call, holding the current mImagePopupType; cropImage reads its
     * path from this instance.
     */
    public void showImagePopup() {
        if (mActivity == null) {
            return;
        }
        mImagePopup = new ImageSelectPopup(mActivity, mImagePopupType);
        mImagePopup.show();
    }

    /**
     * Public entry for a returned image pick. It does nothing if no popup exists. Code 705 asks
     * the popup for a path with no URI, and code 704 asks with the returned data's URI; any other
     * code leaves the path null, so nothing opens.
     */
    public void cropImage(int requestCode, Intent data) {
        String imagePath = null;
        if (mImagePopup == null) {
            return;
        }

        if (requestCode == 705) {
            imagePath = mImagePopup.getImagePath(requestCode, null);
        } else if (requestCode == 704) {
            imagePath = mImagePopup.getImagePath(requestCode, data.getData());
            if (imagePath == null && data.getData() != null) {
                // No local path (e.g. a cloud photo): load the bitmap and save a local copy to crop
                Glide.with(this)
                        .asBitmap()
                        .load(data.getData())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide go on with its normal failure
                                // handling; no crop screen opens.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {
                                    String imagePath = mImagePopup.getImagePathForGooglePhotos(resource);
                                    if (imagePath != null) {
                                        navigateToImageCrop(mImagePopupType, imagePath);
                                    }
                                }
                                // Returning true tells Glide the result was handled, so nothing
                                // else is notified of the bitmap.
                                return true;
                            }
                        })
                        .preload();
            }
        }

        if (imagePath != null) {
            navigateToImageCrop(mImagePopupType, imagePath);
        }
    }

    /**
     * The swipe layout turns its own spinner on, so without a connection it must be turned off
     * here. Clearing hasDetails makes profile mode fetch the profile again on pull-to-refresh.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (isConnected(true)) {
                if (mAdapter.getProfile() != null) {
                    mAdapter.getProfile().setHasDetails(false);
                }
                sendRequestForScreens(true);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    private NewsFeedAdapter.NewsFeedListener adapterListener = new NewsFeedAdapter.NewsFeedListener() {
        @Override
        public void onWhatsOnMindClicked() {
            // The four composer entries pass post types 0, 801, 802 and 803; 0 sends no type
            // extra.
            navigateToNewPostScreen(0, false, 0, null);
        }

        @Override
        public void onPhotoClick() {
            navigateToNewPostScreen(801, false, 0, null);
        }

        @Override
        public void onVideoClick() {
            navigateToNewPostScreen(802, false, 0, null);
        }

        @Override
        public void onTagClick() {
            navigateToNewPostScreen(803, false, 0, null);
        }

        @Override
        public void onAvatarImageClick(long timelineId, int adapterPosition) {
            if (mActivity != null) {
                mActivity.navigateToProfileScreen(timelineId);
            }
        }

        @Override
        public void onTaggedUsersClick(Post post) {
            if (mActivity != null) {
                mActivity.navigateToTaggedUsersScreen(post.getTaggedUsers());
            }
        }

        @Override
        public void onMoreOptionsClick(Post post, View anchorView, int adapterPosition) {
            showMoreOptions(anchorView, post);
        }

        @Override
        public void onNewsfeedItemClick(Post post, int adapterPosition) {
            // Opening a post passes request code 1001 and false, while the comment count and
            // comment button pass 1002, with true for the comment button.
            if (mActivity != null && post != null) {
                mActivity.navigateToPostDetailsScreen(post, post.getPostId(), false,
                        adapterPosition, 1001);
            }
        }

        @Override
        public void onNewsFeedItemLinkClick(String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            if (mActivity == null) {
                return;
            }
            // Links containing that host string go to the link task, whose success opens a profile
            // by id; every other URL opens in the in-app web view.
            if (url.contains("linkhost.example/")) {
                sendYuduLinkRequest(url);
            } else {
                mActivity.navigateToWebView(url);
            }
        }

        @Override
        public void onNewsFeedHashtagClick(String hashtag) {
            if (hashtag == null || hashtag.isEmpty()) {
                return;
            }
            if (mActivity == null) {
                return;
            }
            mActivity.navigateToHashtagTimeline(hashtag);
        }


        @Override
        public void onNewsFeedMentionClick(long userId) {
            if (mActivity != null) {
                mActivity.navigateToProfileScreen(userId);
            }
        }

        @Override
        public void onPostImageItemClick(Post post, int adapterPosition) {
            if (mActivity != null && post != null) {
                mActivity.navigateToPostImagesScreen(post);
            }
        }

        @Override
        public void onPostVideoIconClick(Post post, int adapterPosition) {
            // An external video URL wins, then uploaded videos, and a post with neither opens its
            // images.
            if (post.getExtVideo() != null && post.getExtVideo().getVideoUrl() != null &&
                    !post.getExtVideo().getVideoUrl().isEmpty()) {
                mActivity.navigateToWebView(post.getExtVideo().getVideoUrl());
            } else if (post.getPostVideos() != null && !post.getPostVideos().isEmpty()) {
                mActivity.navigateToPostVideosScreen(post);
            } else {
                mActivity.navigateToPostImagesScreen(post);
            }
        }

        @Override
        public void onLikesCountClick(Post post) {
            if (mActivity != null && post != null) {
                // Type 1 opens the users who liked a post, and onShareCountClick uses type 2 for
                // those who shared it.
                mActivity.navigateToLikeShareUsersActivity(1, post.getLikesCount(),
                        post.getPostId());
            }
        }

        @Override
        public void onCommentCountClick(Post post, int adapterPosition) {
            if (mActivity != null && post != null) {
                mActivity.navigateToPostDetailsScreen(post, post.getPostId(), false,
                        adapterPosition, 1002);
            }
        }

        @Override
        public void onShareCountClick(Post post) {
            if (mActivity != null && post != null) {
                mActivity.navigateToLikeShareUsersActivity(2, post.getSharesCount(),
                        post.getPostId());
            }
        }

        @Override
        public void onLikeClick(Post post) {
            sendRequestToLikePost(post);
        }

        @Override
        public void onCommentClick(Post post, int adapterPosition) {
            if (mActivity != null && post != null) {
                mActivity.navigateToPostDetailsScreen(post, post.getPostId(), true,
                        adapterPosition, 1002);
            }
        }

        @Override
        public void onServiceSeeAllClicked() {
            navigateToBusinessPageServices(mAdapter.getProfile().getTimeLineID());
        }

        @Override
        public void onShareClick(Post post) {
            if (mActivity == null || post == null) {
                return;
            }
            // When the current user is the one who shared this post (same timeline id), the share
            // button removes that share instead of opening the share screen.
            if (post.isSharedPost() && post.getSharedUser() != null) {
                if (AppContext.get().getUser_2() != null &&
                        post.getSharedUser().getTimeLineID() == AppContext.get().getUser_2().getTimeLineID()) {
                    unSharePost(post);
                    return;
                }
            }
            mActivity.navigateToSharePostScreen(post);
        }

        @Override
        public void onAdClick(Post post) {
            if (post.getAdUrl() != null && !post.getAdUrl().isEmpty()) {
                navigateToExternalBrowser(post.getAdUrl());
            }
        }

        // Page And Group Callbacks
        @Override
        public void onViewFriendsClicked(View view) {
            // On the user's own profile the friends list opens straight away; on someone else's, a
            // menu offers unfriend or view friends.
            if (mAdapter.getProfile().getUser().getUserID() == AppContext.get().getUser_2().getUserID()) {
                if(mActivity != null) {
                    mActivity.navigateToFriendsList(mAdapter.getProfile().getUser().getUserID(),
                            "fragment_tag_profiles_friends",
                            getString(R.string.friends_list_title));
                }
            } else {
                showViewFriendPopup(view);
            }
        }

        @Override
        public void onAddFriendsClicked() {
            if (!isConnected(true)) {
                return;
            }

            // Sets requestSent and redraws row 0 (the header) before sending;
            // onFriendRequestFailed puts noRequest back. The connection check here also covers
            // sendFriendRequestAPI, which has none of its own.
            mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.requestSent);
            mAdapter.notifyItemChanged(0);
            sendFriendRequestAPI();
        }

        @Override
        public void onRespondFriendClicked(View view) {
            showRespondFriendPopup(view);
        }

        @Override
        public void onFollowClicked() {
            if (!isConnected(true)) {
                return;
            }
            // Flips follow status before the request; onFollowFailed flips it again to undo it.
            mAdapter.getProfile().getUser().setFollowStatus(!mAdapter.getProfile().getUser().getFollowStatus());
            mAdapter.notifyItemChanged(0);
            sendRequestToFollow();
        }

        @Override
        public void onAccountInfoClicked() {
            if (mActivity != null) {
                mActivity.navigateToAccountSetting();
            }
        }

        @Override
        public void onMoreClicked(View view) {
            showMoreDetails(view);
        }

        @Override
        public void onAvatarClicked() {
            if (mAdapter.getProfile() == null) {
                return;
            }
            // Picks the avatar of the user, page or group by profile type; a missing or empty URL
            // opens nothing.
            if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                    mAdapter.getProfile().getUser() != null &&
                    mAdapter.getProfile().getUser().getAvatarURL() != null &&
                    !mAdapter.getProfile().getUser().getAvatarURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getUser().getAvatarURL());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                    mAdapter.getProfile().getPage() != null &&
                    mAdapter.getProfile().getPage().getAvatarURL() != null &&
                    !mAdapter.getProfile().getPage().getAvatarURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getPage().getAvatarURL());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                    mAdapter.getProfile().getGroup() != null &&
                    mAdapter.getProfile().getGroup().getAvatarURL() != null &&
                    !mAdapter.getProfile().getGroup().getAvatarURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getGroup().getAvatarURL());
            }
        }

        @Override
        public void onCoverPhotoClick() {
            if (mAdapter.getProfile() == null) {
                return;
            }
            // Same choice as the avatar click, for cover photos.
            if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                    mAdapter.getProfile().getUser() != null &&
                    mAdapter.getProfile().getUser().getCoverURL() != null &&
                    !mAdapter.getProfile().getUser().getCoverURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getUser().getCoverURL());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                    mAdapter.getProfile().getPage() != null &&
                    mAdapter.getProfile().getPage().getCoverURL() != null &&
                    !mAdapter.getProfile().getPage().getCoverURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getPage().getCoverURL());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                    mAdapter.getProfile().getGroup() != null &&
                    mAdapter.getProfile().getGroup().getCoverURL() != null &&
                    !mAdapter.getProfile().getGroup().getCoverURL().isEmpty()) {
                navigateToImagesScreen(mAdapter.getProfile().getGroup().getCoverURL());
            }
        }

        @Override
        public void onAvatarEdit() {
            // The type is set before the permission check because showImagePopup, which may run
            // straight from that check, reads it.
            mImagePopupType = 603;
            checkForImagePermissions();
        }

        @Override
        public void onCoverPhotoEdit() {
            mImagePopupType = 604;
            checkForImagePermissions();
        }

        @Override
        public void onGroupInviteClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mActivity == null || mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getGroup() == null) {
                return;
            }
            Group group = mAdapter.getProfile().getGroup();
            // Screen type 1003 with the group id; the page id is -1.
            navigateToInviteFriends(1003, group.getGroupID(),
                    -1);
        }

        @Override
        public void onGroupAcceptInviteClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mActivity == null || mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getGroup() == null) {
                return;
            }
            Group group = mAdapter.getProfile().getGroup();
            // Records the old status, then moves it: member to nonmember, invited to member,
            // nonmember to requested for closed or secret groups and to member for open ones.
            // requested returns with no change and no request. For example, a nonmember of a
            // closed group becomes requested.
            mGroupStatusBeforeJoin = group.getGroupJoinStatus();
            if (group.getGroupJoinStatus().equals(GroupJoinStatus.member)) {
                group.setGroupJoinStatus(GroupJoinStatus.nonmember);
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.invited)) {
                group.setGroupJoinStatus(GroupJoinStatus.member);
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.requested)) {
                return;
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.nonmember)) {
                if (group.getGroupType().equals(Group.GroupType.closed) ||
                        group.getGroupType().equals(Group.GroupType.secret)) {
                    group.setGroupJoinStatus(GroupJoinStatus.requested);
                } else {
                    group.setGroupJoinStatus(GroupJoinStatus.member);
                }
            }
            mAdapter.notifyDataSetChanged();
            // Sends by group id, while the join path sends by timeline id.
            sendGroupInviteAcceptRequest();
        }

        @Override
        public void onPageLikeClicked() {
            if (!isConnected(true)) {
                return;
            }
            if(mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getPage() == null) {
                return;
            }
            // Flips the like before sending; onPageLikeFailed flips it again.
            mAdapter.getProfile().getPage().setLikeStatus(!mAdapter.getProfile().getPage().isLikeStatus());
            mAdapter.notifyItemChanged(0);
            sendPageLikeRequest();
        }

        @Override
        public void onGroupJoinClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mActivity == null || mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getGroup() == null) {
                return;
            }
            Group group = mAdapter.getProfile().getGroup();
            // Same state changes as the invite-accept path above, followed by a join request by
            // timeline id.
            mGroupStatusBeforeJoin = group.getGroupJoinStatus();
            if (group.getGroupJoinStatus().equals(GroupJoinStatus.member)) {
                group.setGroupJoinStatus(GroupJoinStatus.nonmember);
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.invited)) {
                group.setGroupJoinStatus(GroupJoinStatus.member);
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.requested)) {
                return;
            } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.nonmember)) {
                if (group.getGroupType().equals(Group.GroupType.closed) ||
                        group.getGroupType().equals(Group.GroupType.secret)) {
                    group.setGroupJoinStatus(GroupJoinStatus.requested);
                } else {
                    group.setGroupJoinStatus(GroupJoinStatus.member);
                }
            }
            mAdapter.notifyDataSetChanged();
            sendGroupJoinRequest();
        }

        @Override
        public void onPageAddClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getPage() == null) {
                return;
            }
            Page page = mAdapter.getProfile().getPage();
            // Screen type 1004 with the page id; the group id is -1.
            navigateToInviteFriends(1004, -1,
                    page.getPageID());
        }

        @Override
        public void onPageReportClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getPage() == null) {
                return;
            }
            // A profile can be reported once: the flag is set and the header redrawn before the
            // request, and onReportFailed clears it again.
            if (mAdapter.getProfile().isReported()) {
                return;
            }
            mAdapter.getProfile().setReported(true);
            mAdapter.notifyItemChanged(0);
            sendPageReportRequest(mAdapter.getProfile().getPage().getTimeLineID(),
                    Profile.ProfileType.page);

        }

        @Override
        public void onGroupReportClicked() {
            if (!isConnected(true)) {
                return;
            }
            if (mAdapter.getProfile() == null ||
                    mAdapter.getProfile().getGroup() == null) {
                return;
            }
            if (mAdapter.getProfile().isReported()) {
                return;
            }
            mAdapter.getProfile().setReported(true);
            mAdapter.notifyItemChanged(0);
            sendPageReportRequest(mAdapter.getProfile().getGroup().getTimeLineID(),
                    Profile.ProfileType.group);

        }

        @Override
        public void onPageMoreListClick(View view) {
            showMoreList(view);
        }
    };

    // Notify Section
    private void sendNotifyRequest(Post post) {
        if (!isConnected(true)) {
            return;
        }
        // Flips the subscription before sending; onNotifyPostFailed flips it back.
        post.setNotifSubsciptionStatus(!post.isNotifSubsciptionStatus());
        mAdapter.notifyItemChanged(post.getAdapterPosition());
        mPostNotifyTaskFragment.start(post);
    }

    public void onNotifyPostFailed(Post post) {
        post.setNotifSubsciptionStatus(!post.isNotifSubsciptionStatus());
        // The stored position is checked against the item count before redrawing, since the list
        // may have shrunk while the request ran.
        if (post.getAdapterPosition() < mManager.getItemCount()) {
            mAdapter.notifyItemChanged(post.getAdapterPosition());
        }
    }

    public void onNotifyPostSuccess(Post post) {

    }
    // End Notify Section

    // Post Like Section start
    private void sendRequestToLikePost(Post post) {
        if (!isConnected(true)) {
            return;
        }
        // The count moves according to the status before the toggle. A liked post with 10 likes
        // becomes 9 and unliked; if the request fails, the same rule on the now-unliked post gives
        // back 10 and liked.
        if (post.getUserLikeStatus()) {
            post.setLikesCount(post.getLikesCount() - 1);
        } else {
            post.setLikesCount(post.getLikesCount() + 1);
        }
        post.setUserLikeStatus(!post.getUserLikeStatus());
        mAdapter.notifyItemChanged(post.getAdapterPosition());
        mPostLikeTaskFragment.start(post);
    }

    public void onPostLikeSuccess(Post post) {

    }

    public void onPostLikeFailed(Post post) {
        if (post.getUserLikeStatus()) {
            post.setLikesCount(post.getLikesCount() - 1);
        } else {
            post.setLikesCount(post.getLikesCount() + 1);
        }
        post.setUserLikeStatus(!post.getUserLikeStatus());
        if (post.getAdapterPosition() < mManager.getItemCount()) {
            mAdapter.notifyItemChanged(post.getAdapterPosition());
        }
    }
    // Post Like Section End

    //Delete Post Section Start
    private void deletePostRequest(Post post) {
        if (mActivity == null) {
            return;
        }
        if (!isConnected(true)) {
            return;
        }
        // The activity's progress dialog shows while the delete runs; success also removes the
        // post from the list.
        mActivity.showProgressDialog();
        mPostDeleteTaskFragment.start(post);
    }

    public void onDeletePostSuccess(Post post) {
        deletePost(post);
        hideProgressBar();
    }

    public void onDeletePostFailed(Post post) {
        hideProgressBar();
    }

    public void deletePost(Post post) {
        // Matches by post id. The loop stops after the first removal, which also keeps the
        // for-each from reading a list changed under it. The row removed from the view is the
        // position stored on the Post.
        for (Post mPost : mAdapter.getPostList()) {
            if (mPost.getPostId() == post.getPostId()) {
                mAdapter.getPostList().remove(mPost);
                break;
            }
        }
        mAdapter.notifyItemRemoved(post.getAdapterPosition());
    }
    // Delete Post Section End


    // Report Post Section Start
    private void reportPost(Post post) {
        if (mActivity == null) {
            return;
        }
        if (!isConnected(true)) {
            return;
        }
        mActivity.showProgressDialog();
        mPostReportTaskFragment.start(post);
    }

    /**
     * A reported post is removed from the feed on success, the same as a deleted one.
     */
    public void onReportPostSuccess(Post post) {
        deletePost(post);
        hideProgressBar();
    }

    public void onReportPostFailed(Post post) {
        hideProgressBar();
    }
    // Report Post Section End

    private void unSharePost(Post post) {
        if (mActivity == null) {
            return;
        }
        if (!isConnected(true)) {
            return;
        }
        mActivity.showProgressDialog();
        mUnsharePostTaskFragment.start(post);
    }

    /**
     * After an unshare, the shared copy is removed from the feed.
     */
    public void onUnShareSuccess(Post post) {
        deletePost(post);
        hideProgressBar();
    }

    public void onUnShareFailed(Post post) {
        hideProgressBar();
    }


    /**
     * Shares only the post's URL as plain text through the system chooser.
     */
    private void socialSharePost(String shareUrl) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(share,
                getResources().getString(R.string.share_option_title)));
    }

    private void sendRequestToFollow() {
        if (!isConnected(true)) {
            return;
        }
        // The second argument is passed as 0, the same as for the page-like and group-join tasks.
        mFollowTaskFragment.start(mAdapter.getProfile().getUser().getTimeLineID(), 0);
    }

    public void onFollowSuccess() {

    }

    public void onFollowFailed() {
        mAdapter.getProfile().getUser().setFollowStatus(!mAdapter.getProfile().getUser().getFollowStatus());
        mAdapter.notifyItemChanged(0);
    }


    private void showRespondFriendPopup(View anchorView) {
        if (mActivity == null) {
            return;
        }
        final Resources resources = getResources();

        ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, anchorView);

        // Local ids for the two items, compared in the click handler.
        final int CONFIRM_REQUEST = 0;
        final int DELETE_REQUEST = 1;

        popup.getMenu().add(Menu.NONE, CONFIRM_REQUEST, Menu.NONE,
                resources.getString(R.string.requests_item_confirm));

        popup.getMenu().add(Menu.NONE, DELETE_REQUEST, Menu.NONE,
                resources.getString(R.string.requests_item_reject));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == CONFIRM_REQUEST) {
                    sendRequestToConfirmFriendRequest();
                } else if (item.getItemId() == DELETE_REQUEST) {
                    sendRequestToDeleteFriendRequest();
                }
                return true;
            }
        });

        popup.show();
    }


    private void showViewFriendPopup(View anchorView) {
        if (mActivity == null) {
            return;
        }
        final Resources resources = getResources();

        ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, anchorView);

        // Local ids for the unfriend and view-friends items.
        final int UNFRIEND = 0;
        final int FRIENDS = 1;

        popup.getMenu().add(Menu.NONE, UNFRIEND, Menu.NONE,
                resources.getString(R.string.requests_item_unfriend));

        popup.getMenu().add(Menu.NONE, FRIENDS, Menu.NONE,
                resources.getString(R.string.requests_item_friends));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == UNFRIEND) {
                    sendRequestToUnFriend();
                } else if (item.getItemId() == FRIENDS) {
                    viewFriendClicked();
                }
                return true;
            }
        });

        popup.show();
    }

    private void viewFriendClicked() {
        if(mActivity != null) {
            String tabTitle = getString(R.string.friends_list_title);
            // For another user's profile, the literal text "%1$d" in the title resource is
            // replaced by their composite name with String.replace, not with formatting; on the
            // user's own profile the plain title is used.
            if (mAdapter.getProfile().getUser().getUserID() != AppContext.get().getUser_2().getUserID()) {
                tabTitle = getString(R.string.friends_friend_list_title).replace("%1$d",
                        mAdapter.getProfile().getUser().getCompositeName());
            }
            mActivity.navigateToFriendsList(mAdapter.getProfile().getUser().getUserID(),
                    "fragment_tag_friends_friends",
                    tabTitle);
        }
    }

    // Confirm Request Section
    private void sendRequestToConfirmFriendRequest() {
        if (!isConnected(true)) {
            return;
        }
        // Sets friend and redraws everything before sending; onConfirmFriendFailed sets
        // requestReceived again.
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.friend);
        mAdapter.notifyDataSetChanged();
        mConfirmFriendTaskFragment.start(mAdapter.getProfile().getUser(), getTag());
    }

    public void onConfirmFriendSuccess() {

    }

    public void onConfirmFriendFailed() {
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.requestReceived);
        mAdapter.notifyDataSetChanged();
    }
    // End Confirm Request Section

    private void sendRequestToDeleteFriendRequest() {
        if (!isConnected(true)) {
            return;
        }
        // Sets noRequest and redraws only the header; onRejectFriendFailed sets requestReceived
        // again.
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.noRequest);
        mAdapter.notifyItemChanged(0);
        mRejectFriendTaskFragment.start(mAdapter.getProfile().getUser(), getTag());
    }

    public void onRejectFriendSuccess() {

    }

    public void onRejectFriendFailed() {
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.requestReceived);
        mAdapter.notifyItemChanged(0);
    }


    private void sendRequestToUnFriend() {
        if (!isConnected(true)) {
            return;
        }
        // Sets noRequest before sending; onUnFriendFailure sets friend again.
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.noRequest);
        mAdapter.notifyDataSetChanged();
        mUnFriendTaskFragment.start(mAdapter.getProfile().getUser(), getTag());
    }

    public void onUnFriendSuccess() {

    }

    public void onUnFriendFailure() {
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.friend);
        mAdapter.notifyDataSetChanged();
    }

    public void onFriendRequestSuccess() {

    }

    public void onFriendRequestFailed() {
        mAdapter.getProfile().getUser().setFriendshipStatus(User.FriendshipStatus.noRequest);
        mAdapter.notifyItemChanged(0);
    }

    /**
     * No connection check here; onAddFriendsClicked has already made it.
     */
    private void sendFriendRequestAPI() {
        mSendRequestTaskFragment.start(mAdapter.getProfile().getUser(), getTag());
    }

    private void sendPageLikeRequest() {
        mPageLikeTaskFragment.start(mAdapter.getProfile().getPage().getTimeLineID(), 0);
    }

    public void onPageLikeSuccess() {

    }

    public void onPageLikeFailed() {
        mAdapter.getProfile().getPage().setLikeStatus(!mAdapter.getProfile().getPage().isLikeStatus());
        mAdapter.notifyItemChanged(0);
    }

    private void sendGroupJoinRequest() {
        // Shows the activity's progress dialog; a success reloads the profile and timeline through
        // refreshProfile.
        mActivity.showProgressDialog();
        mGroupJoinTaskFragment.start(mAdapter.getProfile().getGroup().getTimeLineID(), 0);
    }

    public void onGroupJoinSuccess() {
        refreshProfile();
    }

    public void onGroupJoinFailed() {
        Group group = mAdapter.getProfile().getGroup();
        // Open groups return to their earlier status and closed or secret groups to invited. requested
        // returns to nonmember and nonmember to member. An invited status is left unchanged and
        // nothing is redrawn.
        if (group.getGroupJoinStatus().equals(GroupJoinStatus.member)) {
            if (group.getGroupType().equals(Group.GroupType.closed) ||
                    group.getGroupType().equals(Group.GroupType.secret)) {
                group.setGroupJoinStatus(GroupJoinStatus.invited);
            } else {
                // No recorded earlier status falls back to nonmember. For example, an open group
                // that was nonmember and became member on the click goes back to nonmember.
                group.setGroupJoinStatus(mGroupStatusBeforeJoin != null ?
                        mGroupStatusBeforeJoin : GroupJoinStatus.nonmember);
            }
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.invited)) {
            return;
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.requested)) {
            group.setGroupJoinStatus(GroupJoinStatus.nonmember);
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.nonmember)) {
            group.setGroupJoinStatus(GroupJoinStatus.member);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void sendGroupInviteAcceptRequest() {
        mActivity.showProgressDialog();
        mGroupInviteAcceptTaskFragment.start(mAdapter.getProfile().getGroup().getGroupID());
    }

    /**
     * Success reloads profile and timeline so the header shows the server's view of membership.
     */
    public void onAcceptGroupInviteSuccess() {
        refreshProfile();
    }

    public void onAcceptGroupInviteFailed() {
        // Same undo rules as onGroupJoinFailed: a closed group moved from invited to member goes
        // back to invited, and an open one goes back to its recorded status.
        Group group = mAdapter.getProfile().getGroup();
        if (group.getGroupJoinStatus().equals(GroupJoinStatus.member)) {
            if (group.getGroupType().equals(Group.GroupType.closed) ||
                    group.getGroupType().equals(Group.GroupType.secret)) {
                group.setGroupJoinStatus(GroupJoinStatus.invited);
            } else {
                group.setGroupJoinStatus(mGroupStatusBeforeJoin != null ?
                        mGroupStatusBeforeJoin : GroupJoinStatus.nonmember);
            }
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.invited)) {
            return;
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.requested)) {
            group.setGroupJoinStatus(GroupJoinStatus.nonmember);
        } else if (group.getGroupJoinStatus().equals(GroupJoinStatus.nonmember)) {
            group.setGroupJoinStatus(GroupJoinStatus.member);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The list comes from the user, page or group by profile type, and no menu shows when it is
     * null or empty. Each item id is its index in that list.
     */
    private void showMoreDetails(View view) {
        if (mActivity == null  || mAdapter.getProfile() == null) {
            return;
        }
        final Resources resources = getResources();
        ArrayList<ProfileMore> moreDetails = null;

        if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                mAdapter.getProfile().getUser() != null) {
            moreDetails = mAdapter.getProfile().getUser().getMoreDetails();
        } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                mAdapter.getProfile().getPage() != null) {
            moreDetails = mAdapter.getProfile().getPage().getMoreDetails();
        } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                mAdapter.getProfile().getGroup() != null) {
            moreDetails = mAdapter.getProfile().getGroup().getMoreDetails();
        }
        if (moreDetails == null || moreDetails.isEmpty()) {
            return;
        }
        ContextThemeWrapper context = new ContextThemeWrapper(mActivity, R.style.popupMenuStyle);
        final PopupMenu popup = new PopupMenu(context, view);

        for (int i = 0; i < moreDetails.size(); i++) {
            ProfileMore more = moreDetails.get(i);
            // The block item shows its display name, the report item shows "reported" or "report"
            // by the profile flag, and every other item shows its count and name, such as "12"
            // followed by the display name.
            if (more.getMoreName().equals(Profile.MoreName.block_status)) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, more.getDisplayName());
            } else if (more.getMoreName().equals(Profile.MoreName.report_status)) {
                String reportText;
                if (mAdapter.getProfile() != null) {
                    if (mAdapter.getProfile().isReported()) {
                        reportText = resources.getString(R.string.profile_reported);
                    } else {
                        reportText = resources.getString(R.string.profile_report);
                    }
                } else {
                    reportText = resources.getString(R.string.profile_report);
                }
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, reportText);
            } else {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, more.getCount() + " " +  more.getDisplayName());
            }
        }

        final ArrayList<ProfileMore> finalMoreDetails = moreDetails;
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                ProfileMore more = finalMoreDetails.get(item.getItemId());
                // Followers, following, admins and members open the more-list screen, friends
                // opens the friends list, and block asks for confirmation first.
                if (more.getMoreName().equals(Profile.MoreName.followers_count)
                        || more.getMoreName().equals(Profile.MoreName.following_count)
                        || more.getMoreName().equals(Profile.MoreName.admins_count)
                        || more.getMoreName().equals(Profile.MoreName.members_count)) {
                    navigateToMoreList(more.getMoreName());
                } else if (more.getMoreName().equals(Profile.MoreName.friends_count)) {
                    viewFriendClicked();
                } else if (more.getMoreName().equals(Profile.MoreName.block_status)) {
                    blockUser();
                } else if (more.getMoreName().equals(Profile.MoreName.report_status)) {
                    // Report runs only when online, on a profile with a user, and not already
                    // reported; the flag is set after the request is sent and nothing is redrawn.
                    if (!isConnected(true)) {
                        return true;
                    }
                    if (mAdapter.getProfile() == null || mAdapter.getProfile().getUser() == null) {
                        return true;
                    }
                    if (mAdapter.getProfile().isReported()) {
                        return true;
                    }
                    sendPageReportRequest(mAdapter.getProfile().getTimeLineID(),
                            Profile.ProfileType.user);
                    mAdapter.getProfile().setReported(true);
                }
                return true;
            }
        });
        popup.show();
    }


    // Report Section
    private void sendPageReportRequest(long timelineId, Profile.ProfileType profileType) {
        // One sender for user, page and group reports; the type says which kind the timeline id
        // belongs to.
        mReportTaskFragment.start(timelineId, 0, profileType);
    }

    public void onReportSuccess(Profile.ProfileType profileType) {

    }

    /**
     * Clears the reported flag set before the request and redraws the header.
     */
    public void onReportFailed(Profile.ProfileType profileType) {
        mAdapter.getProfile().setReported(false);
        mAdapter.notifyItemChanged(0);
    }
    // End Report Section

    private void blockUser() {
        if (mActivity == null) {
            return;
        }
        if(mAdapter.getProfile() == null) {
            return;
        }
        if(!isConnected(true)) {
            return;
        }
        // The profile's current blocked flag chooses unblock wording in the alert.
        showBlockAlert(mAdapter.getProfile().isBlocked());
    }

    /**
     * unBlock only picks the message; the positive button sends the same block request either way.
     * The negative button does nothing beyond the dialog closing itself.
     */
    private void showBlockAlert(final boolean unBlock) {
        final Resources resources = getResources();
        String message;
        if (!unBlock) {
            message = resources.getString(R.string.profile_block_user_alert);
        } else {
            message = resources.getString(R.string.profile_unblock_user_alert);
        }
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                resources.getString(R.string.settings_signout_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendBlockUserRequest();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                resources.getString(R.string.settings_signout_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }

    public void onBlockUserFailed() {
    }

    private void sendBlockUserRequest() {
        mActivity.showProgressDialog();
        mBlockUserTaskFragment.start(mAdapter.getProfile().getTimeLineID());
    }

    /**
     * An unblock result reloads the whole profile; otherwise only the local blocked flag is set to
     * false and nothing is redrawn.
     */
    public void onBlockUserSuccess(boolean unBlock) {
        if (unBlock) {
            refreshProfile();
        } else {
            mAdapter.getProfile().setBlocked(false);
        }
    }

    private void sendYuduLinkRequest(String url) {
        if (!isConnected(true)) {
            return;
        }
        // Shows the activity's progress dialog while the link is resolved.
        mActivity.showProgressDialog();
        mYuduLinkTaskFragment.start(url);
    }

    public void onYuduLinkFailed(String url) {
    }

    public void onYuduLinkSuccess(String timeLineID, Profile.ProfileType profileType, long id) {
        // Only the numeric id is used to open the profile; the other two values are not read.
        mActivity.navigateToProfileScreen(id);
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's LocalBinder, which works only when the service
            // runs in this app's process.
            PostUploadService.LocalBinder binder = (PostUploadService.LocalBinder) service;
            mUploadService = binder.getService();
            mUploadService.setServiceListener(serviceListener);
            AppUtils.longInfo("Service Connected");
            // Set only once the listener is registered; the upload callbacks return early when it
            // is false.
            mIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppUtils.longInfo("Service Disconnected");
            // Runs when the service connection is lost; the listener and reference are dropped so
            // no further callbacks are expected.
            if (mUploadService != null) {
                mUploadService.setServiceListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    };

    private void navigateToNewPostScreen(int postTypeToOpen,
                                        boolean isEdit,
                                        int position,
                                        Post post) {
        // The post being edited goes through AppContext rather than the intent.
        if (post != null) {
            AppContext.get().setPost(post);
        }
        Intent intent = new Intent(mActivity, NewPostActivity.class);
        intent.putExtra("intent_edit_post", isEdit);
        // The position is only sent for edits, and the type only when it is not 0. The current
        // profile's timeline id and type are always added when there is a profile, plus the
        // username for user profiles.
        if(isEdit) {
            intent.putExtra("intent_post_position", position);
        }
        if (postTypeToOpen != 0) {
            intent.putExtra("intent_new_post_type", postTypeToOpen);
        }
        if (mAdapter.getProfile() != null) {
            intent.putExtra("intent_timeline_id",
                    mAdapter.getProfile().getTimeLineID());
            intent.putExtra("intent_profile_type",
                    mAdapter.getProfile().getProfileType().toString());
            if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user)) {
                intent.putExtra("intent_username",
                        mAdapter.getProfile().getUser().getUsername());
            }
        }
        // Started from the activity, so the result with code 703 goes to the host activity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, 703);
    }

    /**
     * New-post results are not acted on here; avatar and cover results update the profile on
     * screen.
     */
    private PostUploadService.ServiceListener serviceListener =
            new PostUploadService.ServiceListener() {
                @Override
                public void onNewPostSuccess() {

                }

                @Override
                public void onNewPostFailed(WebResponse response) {
                }

                @Override
                public void onAvatarImageSuccess(String message) {
                    // The dialog is hidden first, then the new URL (the message) is applied only
                    // while bound and only to an editable profile. On the user's own profile the
                    // shared current user in AppContext gets the URL too, and the whole list is
                    // redrawn.
                    if (mActivity != null) {
                        mActivity.hideProgressDialog();
                    }
                    if (!mIsBound) {
                        return;
                    }
                    if (mAdapter.getProfile() == null || !mAdapter.getProfile().isEditable()) {
                        return;
                    }
                    if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                            mAdapter.getProfile().getUser() != null &&
                            mAdapter.getProfile().getUser().isMyProfile()) {
                        if (AppContext.get().getUser_2() != null) {
                            AppContext.get().getUser_2().setAvatarURL(message);
                        }
                        mAdapter.getProfile().getUser().setAvatarURL(message);
                        mAdapter.notifyDataSetChanged();
                    } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                            mAdapter.getProfile().getPage() != null) {
                        mAdapter.getProfile().getPage().setAvatarURL(message);
                        mAdapter.notifyDataSetChanged();
                    } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                            mAdapter.getProfile().getGroup() != null) {
                        mAdapter.getProfile().getGroup().setAvatarURL(message);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAvatarImageFailed(WebResponse response) {
                    hideProgressBar();
                    if (mActivity == null) {
                        return;
                    }
                    mActivity.hideProgressDialog();
                    // Session-out and error codes each show their own alert; any other response
                    // code only hides the progress UI.
                    if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                        mActivity.showSessionOutError(response.getMessage());
                    } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                        mActivity.showDismissiveAlerts(response.getMessage());
                    }
                }

                @Override
                public void onCoverImageSuccess(String message) {
                    // Same flow as the avatar result, writing the cover URL instead.
                    if (mActivity != null) {
                        mActivity.hideProgressDialog();
                    }
                    if (!mIsBound) {
                        return;
                    }
                    if (mAdapter.getProfile() == null || !mAdapter.getProfile().isEditable()) {
                        return;
                    }
                    if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                            mAdapter.getProfile().getUser() != null &&
                            mAdapter.getProfile().getUser().isMyProfile()) {
                        if (AppContext.get().getUser_2() != null) {
                            AppContext.get().getUser_2().setCoverURL(message);
                        }
                        mAdapter.getProfile().getUser().setCoverURL(message);
                        mAdapter.notifyDataSetChanged();
                    } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                            mAdapter.getProfile().getPage() != null) {
                        mAdapter.getProfile().getPage().setCoverURL(message);
                        mAdapter.notifyDataSetChanged();
                    } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                            mAdapter.getProfile().getGroup() != null) {
                        mAdapter.getProfile().getGroup().setCoverURL(message);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCoverImageFailed(WebResponse response) {
                    // Same handling as an avatar failure.
                    hideProgressBar();
                    if (mActivity == null) {
                        return;
                    }
                    mActivity.hideProgressDialog();
                    if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
                        mActivity.showSessionOutError(response.getMessage());
                    } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
                        mActivity.showDismissiveAlerts(response.getMessage());
                    }
                }
            };

    private void navigateToImageCrop(int requestType, String imagePath) {
        Intent intent = new Intent(mActivity, ImageCropActivity.class);
        // The timeline id and type come from the user, page or group by profile type; if none
        // matches, only the image type and path are sent. The crop screen starts from the activity
        // with code 706.
        if (mAdapter.getProfile() != null) {
            if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user) &&
                    mAdapter.getProfile().getUser() != null) {
                intent.putExtra("intent_timeline_id",
                        mAdapter.getProfile().getUser().getTimeLineID());
                intent.putExtra("intent_profile_type",
                        Profile.ProfileType.user.toString());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page) &&
                    mAdapter.getProfile().getPage() != null) {
                intent.putExtra("intent_timeline_id",
                        mAdapter.getProfile().getPage().getTimeLineID());
                intent.putExtra("intent_profile_type",
                        Profile.ProfileType.page.toString());
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group) &&
                    mAdapter.getProfile().getGroup() != null) {
                intent.putExtra("intent_timeline_id",
                        mAdapter.getProfile().getGroup().getTimeLineID());
                intent.putExtra("intent_profile_type",
                        Profile.ProfileType.group.toString());
            }
        }
        intent.putExtra("intent_profile_image_type", requestType);
        intent.putExtra("intent_profile_image_path", imagePath);
        mActivity.startActivityForResult(intent, 706);
    }

    /**
     * Adds a 16dp bottom gap under every row, the last one included, converted to pixels with
     * AppUtils.dp2px on each call.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int bottomMargin = (int) AppUtils.dp2px(getResources(), 16);
            outRect.set(0, 0, 0, bottomMargin);
        }
    }

    /**
     * Opens the image viewer with a list holding just this one URL.
     */
    private void navigateToImagesScreen(String imageUrl) {
        if (mActivity == null) {
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(imageUrl);
        Intent intent = new Intent(mActivity, PostImagesActivity.class);
        intent.putExtra("intent_images_url", images);
        startActivity(intent);
    }

    /**
     * Exactly one of the group or page id carries a real value, and the caller sets the other to
     * -1.
     */
    private void navigateToInviteFriends(int requestCode, long groupId, long pageId) {
        Intent intent = new Intent(mActivity, GroupPageInviteActivity.class);
        intent.putExtra("intent_screen_type", requestCode);
        intent.putExtra("intent_group_id", groupId);
        intent.putExtra("intent_page_id", pageId);
        startActivity(intent);
    }

    /**
     * User profiles send only the timeline id, while page and group profiles also send their type;
     * the more-data type says which list to show.
     */
    private void navigateToMoreList(Profile.MoreName moreName) {
        Intent intent = new Intent(mActivity, ProfileMoreListActivity.class);
        if (mAdapter.getProfile() != null) {
            if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.user)) {
                if (mAdapter.getProfile().getUser() != null) {
                    intent.putExtra("intent_timeline_id",
                            mAdapter.getProfile().getUser().getTimeLineID());
                }
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.page)) {
                intent.putExtra("intent_profile_type",
                        Profile.ProfileType.page.toString());
                if (mAdapter.getProfile().getPage() != null) {
                    intent.putExtra("intent_timeline_id",
                            mAdapter.getProfile().getPage().getTimeLineID());
                }
            } else if (mAdapter.getProfile().getProfileType().equals(Profile.ProfileType.group)) {
                intent.putExtra("intent_profile_type",
                        Profile.ProfileType.group.toString());
                if (mAdapter.getProfile().getGroup() != null) {
                    intent.putExtra("intent_timeline_id",
                            mAdapter.getProfile().getGroup().getTimeLineID());
                }
            }
        }
        intent.putExtra("intent_more_data_type", moreName.toString());
        startActivity(intent);
    }

    /**
     * Hands the URL to any app that can view it, outside the in-app web view.
     */
    private void navigateToExternalBrowser(String url) {
        Intent intentMessage = new Intent(Intent.ACTION_VIEW);
        intentMessage.setData(Uri.parse(url));
        startActivity(intentMessage);
    }

    private void navigateToBusinessPageAbout(long timelineId) {
        Intent intent = new Intent(mActivity, BusinessAboutActivity.class);
        intent.putExtra("intent_timeline_id", timelineId);
        mActivity.startActivity(intent);
    }

    /**
     * Services open for a result with code 716, while the about and settings screens are started
     * without one.
     */
    private void navigateToBusinessPageServices(long timelineId) {
        Intent intent = new Intent(mActivity, BusinessServicesActivity.class);
        intent.putExtra("intent_timeline_id", timelineId);
        mActivity.startActivityForResult(intent, 716);
    }

    private void navigateToBusinessPageSettings(long timelineId) {
        Intent intent = new Intent(mActivity, BusinessSettingsActivity.class);
        intent.putExtra("intent_timeline_id", timelineId);
        mActivity.startActivity(intent);
    }
}

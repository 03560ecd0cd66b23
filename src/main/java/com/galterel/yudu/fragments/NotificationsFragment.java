/*
 * Shows a paged list of notifications inside NotificationsActivity, and the adapter is given that
 * activity's mNotificationsList and mNotificationPagination fields. Loading, mark-as-read and
 * delete each run through a headless task fragment that is found or added by tag. The public
 * onNotifications... and onNotificationDelete... methods then update the list and clear the
 * loading indicators. A fresh load or a refresh clears the new-notifications flag and sends a
 * mark-as-read request, but a load-more does not. Swiping a row left marks it pending in the
 * adapter, and the adapter's onItemRemoved callback sends the delete request. A row is removed by
 * ID once the delete succeeds, and an item decoration paints the gap while the other rows animate
 * into place.
 */
package com.galterel.yudu.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.NotificationsActivity;
import com.galterel.yudu.adapters.NotificationListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Notification;
import com.galterel.yudu.taskfragments.NotificationDeleteTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsGetTaskFragment;
import com.galterel.yudu.taskfragments.NotificationsMarkReadTaskFragment;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.EndlessRecyclerViewScrollListener;

public class NotificationsFragment extends BaseFragment {

    /**
     * These tags let a recreated view find the task fragments already attached to the activity's
     * FragmentManager, so it does not add a second copy of each.
     */
    private static final String NOTIFICATIONS_GET_FRAGMENT_TAG = "notifications_get_fragment_tag";
    private static final String NOTIFICATIONS_MARK_FRAGMENT_TAG = "notifications_mark_fragment_tag";
    private static final String NOTIFICATION_DELETE_FRAGMENT_TAG = "notification_delete_fragment_tag";

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Its visibility also serves as a flag: while it is VISIBLE a load-more is in progress, so
     * onRefresh refuses to start and onNotificationsGetSuccess skips mark-as-read.
     */
    private FrameLayout mLoadMoreLayout;
    private CustomTextView mNoResultsTextView;

    private NotificationListAdapter mAdapter;
    private EndlessRecyclerViewScrollListener mScrollListener;

    private NotificationsGetTaskFragment mNotificationsGetTaskFragment;
    private NotificationsMarkReadTaskFragment mNotificationsMarkFragment;
    private NotificationDeleteTaskFragment mNotificationDeleteTaskFragment;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_notifications, container, false);

        FrameLayout toolbarContainer = view.findViewById(R.id.id_toolbar_container);

        CustomTextView textTitle = view.findViewById(R.id.id_title_text);
        ImageView backButton = view.findViewById(R.id.id_back_btn);
        ImageView groupIcon  = view.findViewById(R.id.id_group_icon);
        ImageView chatIcon  = view.findViewById(R.id.id_chat_icon);

        mRecyclerView = view.findViewById(R.id.id_feed_recyclerview);
        mRefreshLayout = view.findViewById(R.id.id_refresh_layout);
        mLoadMoreLayout = view.findViewById(R.id.id_load_more_layout);
        mProgressBarContainer = view.findViewById(R.id.id_progressbar_container);
        mNoResultsTextView = view.findViewById(R.id.id_no_results_textview);

        // The adapter starts from whatever list and pagination the activity already holds; the
        // empty check at the end of this method relies on that.
        mAdapter = new NotificationListAdapter(((NotificationsActivity)mActivity).mNotificationsList,
                mAdapterListener, ((NotificationsActivity)mActivity).mNotificationPagination);

        LinearLayoutManager manager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        mScrollListener = new EndlessRecyclerViewScrollListener(manager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                // Making mLoadMoreLayout visible before the request marks this load as a load-more
                // for onRefresh and onNotificationsGetSuccess.
                if(mActivity != null
                        && mAdapter.getPagination().hasMore()
                        && isConnected(true)) {
                    mLoadMoreLayout.setVisibility(View.VISIBLE);
                    sendNotificationsRequest();
                }
            }
        };
        mRecyclerView.addOnScrollListener(mScrollListener);

        backButton.setOnClickListener(backListener);

        // This must run before any call to sendNotificationsRequest, which uses
        // mNotificationsGetTaskFragment; the first request is made at the end of this method.
        initializeTaskFragments();

        setToolbarheight(toolbarContainer);

        groupIcon.setVisibility(View.GONE);
        chatIcon.setVisibility(View.GONE);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(getResources().getString(R.string.notif_list_title));
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);

        mNoResultsTextView.setText(getResources().getString(R.string.no_notifications_text));

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        setUpNotificationListItemTouchHelper();
        setUpAnimationDecoratorHelper();

        mRefreshLayout.setOnRefreshListener(refreshListener);

        // A fetch happens only when the adapter has no notifications; a list the activity already
        // holds is just redrawn.
        if(mAdapter.getNotificationList() == null
                || mAdapter.getNotificationList().isEmpty()) {
            sendNotificationsRequest();
        } else {
            mAdapter.notifyDataSetChanged();
        }

        return view;
    }

    View.OnClickListener backListener = v -> mActivity.onBackPressed();

    /**
     * Each task fragment is looked up by its tag first, so one that is already attached keeps
     * being used; only a missing one is created. The field holds the new instance directly, so it
     * can be used even though commit() applies the transaction later.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        mNotificationsGetTaskFragment =
                (NotificationsGetTaskFragment) fragmentManager.findFragmentByTag(NOTIFICATIONS_GET_FRAGMENT_TAG);

        if (mNotificationsGetTaskFragment == null) {
            mNotificationsGetTaskFragment = new NotificationsGetTaskFragment();
            fragmentManager.beginTransaction().
                    add(mNotificationsGetTaskFragment, NOTIFICATIONS_GET_FRAGMENT_TAG).commit();
        }

        mNotificationsMarkFragment = (NotificationsMarkReadTaskFragment) fragmentManager
                .findFragmentByTag(NOTIFICATIONS_MARK_FRAGMENT_TAG);

        if (mNotificationsMarkFragment == null) {
            mNotificationsMarkFragment = new NotificationsMarkReadTaskFragment();
            fragmentManager.beginTransaction().
                    add(mNotificationsMarkFragment, NOTIFICATIONS_MARK_FRAGMENT_TAG).commit();
        }

        mNotificationDeleteTaskFragment = (NotificationDeleteTaskFragment) fragmentManager
                .findFragmentByTag(NOTIFICATION_DELETE_FRAGMENT_TAG);

        if (mNotificationDeleteTaskFragment == null) {
            mNotificationDeleteTaskFragment = new NotificationDeleteTaskFragment();
            fragmentManager.beginTransaction().
                    add(mNotificationDeleteTaskFragment, NOTIFICATION_DELETE_FRAGMENT_TAG).commit();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // return if another request is already running
            if(mLoadMoreLayout.getVisibility() == View.VISIBLE) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            // Every early return must stop the refresh spinner itself, or the spinner keeps
            // turning with no request behind it.
            if(mActivity == null
                    || !isConnected(true)) {
                mRefreshLayout.setRefreshing(false);
                return;
            }

            // No progress bar is shown here: sendNotificationsRequest sees isRefreshing() as true
            // and passes true to the task as the refresh flag.
            sendNotificationsRequest();
        }
    };

    /**
     * Hides the empty-state text, redraws the list, and shows the text again only if the list
     * ended up empty. The adapter's list must not be null here.
     */
    private void reloadFullList() {

        mNoResultsTextView.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();

        if(mAdapter.getNotificationList().isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void sendNotificationsRequest() {
        if(isConnected(true)) {
            // The full-screen progress bar appears only for a first-page load that is not a
            // pull-to-refresh. For example, current page 0 and not refreshing shows it, while a
            // load-more from page 2 or any refresh does not.
            if(!mRefreshLayout.isRefreshing() && mAdapter.getPagination().getCurrentPage() < 1) {
                showProgressBar();
            }
            mNotificationsGetTaskFragment.start(mAdapter.getPagination(), mRefreshLayout.isRefreshing());
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * isRefreshed tells this method whether the finished load was a refresh.
     */
    public void onNotificationsGetSuccess(boolean isRefreshed) {
        // if loading more do not set the notifications read timestamp.
        // only set the read timestamp only when it fresh load, newer or refreshed
        if(mLoadMoreLayout.getVisibility() != View.VISIBLE) {
            mAdapter.setHasNewNotifications(false);
            sendMarkAsReadRequest();
        }
        // A refresh restarts the list from the top, so the endless-scroll listener's page and item
        // counts are reset. After a load-more they must be kept.
        if(isRefreshed) {
            mScrollListener.resetState();
        }
        // All three indicators are cleared because any of them (the refresh spinner, the load-more
        // row or the progress bar) may have been the one shown.
        reloadFullList();
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    /**
     * The list is redrawn with whatever it already holds.
     */
    public void onNotificationsGetFailed() {
        reloadFullList();
        mScrollListener.resetState(); // to allow load more again
        mRefreshLayout.setRefreshing(false);
        mLoadMoreLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

    /**
     * This only flags the adapter and redraws. Nothing is fetched until onNewNotificationClick
     * runs.
     */
    public void onNewNotificationReceived() {
        mAdapter.setHasNewNotifications(true);
        mAdapter.notifyDataSetChanged();
    }

    private void sendMarkAsReadRequest() {
        // Mark-as-read is skipped when isConnected(false) reports no connection; nothing retries
        // it.
        if(isConnected(false)) {
            mNotificationsMarkFragment.start();
        }
    }

    /**
     * The range check drops a position that no longer fits the list. Only a notification with a
     * non-negative ID is passed to the delete task, and the row stays in the list until
     * onNotificationDeleteSuccess.
     */
    private void deleteNotification(int position) {
        if(mActivity == null
                || !isConnected(true)) {
            return;
        }
        if(position < 0 || position >= mAdapter.getNotificationList().size()) {
            return;
        }

        Notification notification = mAdapter.getNotificationList().get(position);
        if(notification.getID() >= 0) {
            mNotificationDeleteTaskFragment.start(notification.getID());
        }
    }

    public void onNotificationDeleteSuccess(long notificationId) {
        // Removes by notification ID, since other removals or a reload may have moved the row
        // since the swipe.
        for (int i = 0; i < mAdapter.getNotificationList().size(); i++) {
            if (mAdapter.getNotificationList().get(i).getID() == notificationId) {
                // Only the first row with a matching ID is removed. If no row matches, the list is
                // left unchanged.
                mAdapter.removeNotification(i);
                return;
            }
        }
    }

    /**
     * On failure the list is left exactly as it was.
     */
    public void onNotificationDeleteFailed() {
    }

    private NotificationListAdapter.NotificationAdapterListener mAdapterListener =
            new NotificationListAdapter.NotificationAdapterListener() {

                @Override
                public void onNewNotificationClick() {

                    // Setting the refresh state before the request makes sendNotificationsRequest
                    // skip the progress bar and run the task as a refresh, the same as a
                    // pull-to-refresh.
                    mRefreshLayout.setRefreshing(true);
                    sendNotificationsRequest();
                }

                @Override
                public void onItemClick(Notification notification) {
                    if(mActivity == null) {
                        return;
                    }

                    // A user, page or group notification opens a profile screen, and a post
                    // notification opens the post details screen. Other types do nothing, and a
                    // profile ID of -1 is ignored in both branches.
                    if (notification.getNotifProfileType().equals(Notification.NotifProfileType.user)
                            || notification.getNotifProfileType().equals(Notification.NotifProfileType.page)
                            || notification.getNotifProfileType().equals(Notification.NotifProfileType.group)) {
                        if (notification.getNotifProfileID() != -1) {
                            mActivity.navigateToProfileScreen(notification.getNotifProfileID());
                        }
                    } else if (notification.getNotifProfileType().equals(Notification.NotifProfileType.post)) {
                        if (notification.getNotifProfileID() != -1) {
                            mActivity.navigateToPostDetailsScreen(null, notification.getNotifProfileID(), false, -1,
                                    1001);
                        }
                    }
                }

                @Override
                public void onItemRemoved(int position) {
                    deleteNotification(position);
                }
            };


    private void setUpNotificationListItemTouchHelper() {

        // Passing 0 as the drag directions means rows cannot be dragged; only left swipes are
        // handled.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            private Drawable background;
            private Drawable trashIcon;
            private int undoMarkMargin;
            private boolean isInitiated;

            // The drawables and the margin are built on the first draw and then reused, so
            // onChildDraw allocates nothing per frame. The trash icon is tinted white.
            private void init() {
                background = new ColorDrawable(ContextCompat.getColor(AppContext.get(), R.color.notif_list_undo_layout));
                trashIcon = ContextCompat.getDrawable(AppContext.get(), R.drawable.notification_trash_icon);
                trashIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                undoMarkMargin = (int) getResources().getDimension(R.dimen.notif_delete_margin);
                isInitiated = true;
            }

            // not going to move the items up or down( Y-axis ) - hence return false
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A row already pending removal returns 0 swipe directions, so it cannot be swiped
                // a second time.
                int position = viewHolder.getAdapterPosition();
                // if marked for removal cannot be swipeable or clickable.
                NotificationListAdapter adapter = (NotificationListAdapter)recyclerView.getAdapter();
                if (adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                // A swipe only marks the row as pending in the adapter; the delete request itself
                // is sent from the listener's onItemRemoved.
                int position = viewHolder.getAdapterPosition();
                NotificationListAdapter adapter = (NotificationListAdapter)mRecyclerView.getAdapter();
                adapter.pendingRemoval(position);
            }

            // The background and the icon are drawn before super.onChildDraw, which draws the row
            // at its swiped offset, so the red strip shows where the row has moved away.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                int position = viewHolder.getAdapterPosition();
                // NO_POSITION means the row has already left the adapter, so nothing is drawn for
                // it.
                if(position == RecyclerView.NO_POSITION) { // avoiding an exception as the VH at this position no longer exists in the recycler view
                    return;
                }

                if(!isInitiated) {
                    init();
                }

                // draw background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // dX is negative for a left swipe, so the background runs from right + dX to the
                // right edge. For example, with right at 1080 and dX at -300 the strip covers 780
                // to 1080 and grows as the row slides.
                background.draw(c);

                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = trashIcon.getIntrinsicWidth();
                int intrinsicHeight = trashIcon.getIntrinsicHeight();

                // The icon sits undoMarkMargin in from the row's right edge, whatever dX is, so
                // the swipe uncovers it rather than moving it.
                int xMarkLeft = itemView.getRight() - undoMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - undoMarkMargin;

                // This centres the icon vertically. For example, a row 200 tall and an icon 48
                // tall put the icon's top 76 below the row's top.
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                trashIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                trashIcon.draw(c);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * While other rows animate to close a removed row's place, this decoration paints the gap they
     * uncover in the same colour as the swipe background.
     */
    private void setUpAnimationDecoratorHelper() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(ContextCompat.getColor(AppContext.get(), R.color.notif_list_undo_layout));
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                if (!initiated) {
                    init();
                }
                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time
                    // to reproduce this leave just enough items so the first one and the last one would be just a little off screen
                    // then remove one from the middle

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    // Children are scanned in layout order, so lastViewComingDown ends as the last
                    // child with negative translation and firstViewComingUp as the first with
                    // positive translation.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // For example, a row moving down with bottom 500 and translationY -100 gives
                    // top 400, and a row moving up with top 700 and translationY 150 gives bottom
                    // 850, so 400 to 850 is filled.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // When no child is translating, top and bottom both stay 0 and the bounds have
                    // no height.
                    background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

}

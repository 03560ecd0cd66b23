/*
 * Lists notifications, optionally preceded by a header row at adapter position 0 while
 * hasNewNotifications is set, which shifts every notification row down by one. Swipe removal has
 * two steps: pendingRemoval marks an item, redraws its row as an undo view and posts a runnable
 * that, after PENDING_REMOVAL_TIMEOUT ms, reports the item's current list index through
 * onItemRemoved; removeNotification then takes a list index, drops the item and notifies the
 * shifted adapter position. Tapping undo cancels that runnable and redraws the row. The pending
 * list, the runnable map and the handler are shared by these steps and the holders.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Notification;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class NotificationListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface NotificationAdapterListener {
        void onItemClick(Notification notification);
        void onNewNotificationClick();
        void onItemRemoved(int position);
    }

    private static final int TYPE_NEW = 0;
    private static final int TYPE_NOTIF = 1;

    private NotificationAdapterListener mAdapterListener;
    private ArrayList<Notification> mNotificationList;
    private ArrayList<Notification> mPendingRemovalNotificationsList;
    private Pagination mPagination;
    private boolean hasNewNotifications;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * adapter; removal runnables run there.
     */
    private Handler mDelayedHandler = new Handler();
    private WeakReference<Context> mContextRef;
    /**
     * Keyed by notification ID so the undo button can find and cancel the runnable scheduled for
     * that item.
     */
    private HashMap<Long, Runnable> pendingRunnables = new HashMap<>();
    /**
     * Milliseconds the undo view stays before the removal callback fires.
     */
    private static final int PENDING_REMOVAL_TIMEOUT = 5000;

    public NotificationListAdapter(ArrayList<Notification> notifArrayList, NotificationAdapterListener listener, Pagination pagination){
        mNotificationList = notifArrayList;
        mAdapterListener = listener;
        mPagination = pagination;

        mPendingRemovalNotificationsList = new ArrayList<>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Refreshed on each holder creation; populateForNotification reads it for the elapsed-time
        // text, and a holder is always created before it is bound.
        mContextRef = new WeakReference<>(parent.getContext());
        BaseViewHolder viewHolder;

        if (viewType == TYPE_NEW){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_new_message_layout, parent, false);
            viewHolder = new NewItemHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notif_list_item_layout, parent, false);
            viewHolder = new NotifHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Guards against a position beyond the current count, which includes the header while it
        // is shown.
        if (position >= getItemCount()) {
            return;
        }
        if (hasNewNotifications){
            // Position 0 is the "new notifications" header
            if (position != 0){
                NotifHolder notifHolder = (NotifHolder) holder;
                // The list index is one less than the adapter position, so adapter position 3
                // binds list item 2.
                Notification notification = mNotificationList.get(position - 1);
                notifHolder.populateForNotification(notification);
            }
        } else {
            NotifHolder notifHolder = (NotifHolder) holder;
            Notification notification = mNotificationList.get(position);
            notifHolder.populateForNotification(notification);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 becomes the header, and only while the flag is set; every other position
        // uses the notification layout.
        if (hasNewNotifications){
            if (position == 0){
                return TYPE_NEW;
            }
        }
        return TYPE_NOTIF;
    }

    @Override
    public int getItemCount() {
        if (hasNewNotifications){
            // One extra row for the header, so 10 notifications give 11 rows.
            return mNotificationList.size() + 1;
        }
        return mNotificationList.size();
    }

    /**
     * Does not notify; since the header changes the count and every row's position, the caller has
     * to refresh the adapter after changing it.
     */
    public void setHasNewNotifications(boolean hasNewNotifications) {
        this.hasNewNotifications = hasNewNotifications;
    }

    public ArrayList<Notification> getNotificationList() {
        return mNotificationList;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    /*
    -------------------------- Swipe Removal ----------------------------
     */
    public void pendingRemoval(int position) {
        AppUtils.longInfo("Pending Removal " + position);
        // position is the adapter position, one past the list index while the header shows.
        int index = hasNewNotifications ? position - 1 : position;
        if(index < 0 || index >= mNotificationList.size()){
            return;
        }
        final Notification item = mNotificationList.get(index);

        // A second swipe on an item already pending does nothing and leaves its existing runnable
        // in place.
        if (!mPendingRemovalNotificationsList.contains(item)) {
            mPendingRemovalNotificationsList.add(item);
            // Rebinding the row makes populateForNotification show the undo view.
            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // The index is looked up when the timer fires rather than captured now,
                    // because other rows may have been removed during the wait; it is a list
                    // index, not an adapter position.
                    sendRemoveAPIRequest(mNotificationList.indexOf(item));
                }
            };
            mDelayedHandler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
            pendingRunnables.put(item.getID(), pendingRemovalRunnable);
        }
    }

    private void sendRemoveAPIRequest(int position){
        AppUtils.longInfo("Removal API " + position);
        if (mAdapterListener != null){
            // Only reports the index; the list itself is changed in removeNotification.
            mAdapterListener.onItemRemoved(position);
        }
    }

    /**
     * Takes a list index, not an adapter position, unlike pendingRemoval and isPendingRemoval.
     */
    public void removeNotification(int position){
        AppUtils.longInfo("Removed " + position);
        if (mNotificationList == null || mNotificationList.size() < 1
                || position >=mNotificationList.size()){
            return;
        }

        final Notification item = mNotificationList.get(position);

        // Clearing the pending mark keeps the pending list from holding items that are no longer
        // shown.
        if (mPendingRemovalNotificationsList.contains(item)) {
            mPendingRemovalNotificationsList.remove(item);
        }
        if (mNotificationList.contains(item)) {
            mNotificationList.remove(position);
            // Converts the list index back to an adapter position, so index 2 is row 3 while the
            // header shows.
            notifyItemRemoved(hasNewNotifications ? position + 1 : position);
        }
    }

    /**
     * Takes an adapter position. Returns false for any position outside the list.
     */
    public boolean isPendingRemoval(int position) {
        int index = hasNewNotifications ? position - 1 : position;
        if (index >= mNotificationList.size() || index < 0) {
            return false;
        }
        final Notification item = mNotificationList.get(index);
        return mPendingRemovalNotificationsList.contains(item);
    }

    private class NewItemHolder extends BaseViewHolder{

        private CustomTextView mTextView;

        NewItemHolder(View itemView) {
            super(itemView);

            mTextView = (CustomTextView) itemView.findViewById(R.id.id_new_notif_text);
            // The header's tap listener is fixed at creation and reads mAdapterListener only when
            // tapped.
            mTextView.setOnClickListener(newItemListener);
        }

        View.OnClickListener newItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapterListener != null){
                    mAdapterListener.onNewNotificationClick();
                }
            }
        };
    }

    private class NotifHolder extends BaseViewHolder{

        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText;
        private CustomTextView mDescText;
        private CustomTextView mTimeText;

        private LinearLayout mNotifView;
        private RelativeLayout mUndoView;
        private CustomTextView mUndoTextView;

        NotifHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mAvatarImage = (QImageView) itemView.findViewById(R.id.id_avatar_image);
            mNameText = (CustomTextView) itemView.findViewById(R.id.id_item_title_text);
            mDescText = (CustomTextView) itemView.findViewById(R.id.id_item_desc_text);
            mTimeText = (CustomTextView) itemView.findViewById(R.id.id_item_time_text);

            mNotifView = (LinearLayout) itemView.findViewById(R.id.id_notification_item_view);
            mUndoView = (RelativeLayout) itemView.findViewById(R.id.id_notif_list_undo_view);
            mUndoTextView = (CustomTextView) itemView.findViewById(R.id.id_item_undo_text);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set only when a row is bound as a normal notification. A view
                    // not currently bound that way ignores clicks.
                    if(view.getTag() == null){
                        return;
                    }
                    Notification notification = (Notification) view.getTag();
                    if (mAdapterListener != null){
                        mAdapterListener.onItemClick(notification);
                    }
                }
            });
        }

        private void populateForNotification(final Notification notification){
            // Pending rows hide the notification content behind the undo view; INVISIBLE rather
            // than GONE keeps the content's space in the layout.
            if (mPendingRemovalNotificationsList.contains(notification)) {
                mUndoView.setVisibility(View.VISIBLE);
                mNotifView.setVisibility(View.INVISIBLE);
                mView.setTag(null);

                mUndoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Undo removes the scheduled runnable from both the map and the handler
                        // before unmarking, so the item is not reported for removal after the user
                        // kept it.
                        Runnable pendingRemovalRunnable = pendingRunnables.get(notification.getID());
                        pendingRunnables.remove(notification.getID());
                        if (pendingRemovalRunnable != null) mDelayedHandler.removeCallbacks(pendingRemovalRunnable);
                        mPendingRemovalNotificationsList.remove(notification);
                        int index = mNotificationList.indexOf(notification);
                        // The index is looked up now because rows may have shifted since the
                        // swipe.
                        notifyItemChanged(hasNewNotifications ? index + 1 : index);
                   }
                });

            } else {
                mUndoView.setVisibility(View.INVISIBLE);
                mNotifView.setVisibility(View.VISIBLE);

                // The tag is what the row click listener hands to onItemClick.
                mView.setTag(notification);

                // Avatar and name are set only when a sender is present.
                if (notification.getFromUser() != null){
                    User fromUser = notification.getFromUser();
                    mAvatarImage.showImage(fromUser.getAvatarURL());
                    mNameText.setText(fromUser.getCompositeName());
                }

                mDescText.setText(notification.getDescription());

                // The creation date and its timezone are first turned into a date by
                // DateTimeUtils.getDate, then passed to getElapsedTime with the adapter's context.
                mTimeText.setText(DateTimeUtils.getElapsedTime(mContextRef.get(),
                        DateTimeUtils.getDate(notification.getCreatedDate(), notification.getCreatedTimezone())));
            }
        }
    }

}

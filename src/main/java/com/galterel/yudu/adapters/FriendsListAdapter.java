/*
 * Shows a list of users in a RecyclerView, one row per user, with each row's layout chosen from
 * that user's friendship status. getItemViewType maps the status through FriendItemType to a
 * number. onCreateViewHolder builds the request, friend, divider or header layout for that number
 * and passes its button clicks on to a ChildItemClickListener. onBindViewHolder then fills the row
 * from the user at the same index. The user list and pagination object are kept as passed in and
 * exposed through getters, so callers change the list in place.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.customlayouts.EmptyDividerLayout;
import com.galterel.yudu.customlayouts.HeaderLayout;
import com.galterel.yudu.customlayouts.RequestFriendsLayout;
import com.galterel.yudu.customlayouts.RequestsItemLayout;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendsListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private ArrayList<User> mUsersList;
    private Pagination mPagination;
    /**
     * Weak reference to the first parent's context. It is taken on the first onCreateViewHolder
     * call and used only to read header strings in onBindViewHolder.
     */
    private WeakReference<Context> mContextRef;
    private ChildItemClickListener mItemListener;

    /**
     * Row kinds with fixed numeric codes. getValue and toInt return the same number for each
     * constant, so the view types made by getItemViewType (via getValue) match the checks in
     * onCreateViewHolder (via toInt).
     */
    private enum FriendItemType {
        suggestions(0),
        requestSent(1),
        requestReceived(2),
        friends(3),
        header(4),
        empty(5);
        private final int value;

        FriendItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int toInt() {
            switch (this) {
                case suggestions:
                    return 0;
                case requestSent:
                    return 1;
                case requestReceived:
                    return 2;
                case friends:
                    return 3;
                case header:
                    return 4;
                case empty:
                    return 5;
                default:
                    return -1;
            }
        }

        /**
         * noRequest users show as suggestions, and any status not listed falls to empty, which
         * becomes a divider row. For example, friend maps to friends, which is view type 3.
         */
        public static FriendItemType requestTypeForFriendshipStatus(User.FriendshipStatus status) {
            switch (status) {
                case noRequest:
                    return suggestions;
                case requestSent:
                    return requestSent;
                case requestReceived:
                    return requestReceived;
                case friend:
                    return friends;
                default:
                    return empty;
            }
        }

    }

    /**
     * Abstract, so every callback must be implemented. Add, hide, confirm and delete also receive
     * the row's adapter position, read at click time.
     */
    public abstract static class ChildItemClickListener {
        public abstract void onAvatarClick(User user);
        public abstract void onItemClick(User user);
        public abstract void onAddButtonClick(User user, int position);
        public abstract void onHideButtonClick(User user, int position);
        public abstract void onConfirmButtonClick(User user, int position);
        public abstract void onDeleteButtonClick(User user, int position);
        public abstract void onFriendsButtonClick(User user);
    }

    public FriendsListAdapter(ArrayList<User> usersList, Pagination pagination, ChildItemClickListener listener) {
        mUsersList = usersList;
        mItemListener = listener;
        mPagination = pagination;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Only the first context is kept; later calls reuse it even if a different parent is
        // passed.
        if (mContextRef == null) {
            mContextRef = new WeakReference<Context>(parent.getContext());
        }

        // Suggestions, sent requests and received requests all use the same layout class.
        if (viewType == FriendItemType.suggestions.toInt() || viewType == FriendItemType.requestSent.toInt() || viewType == FriendItemType.requestReceived.toInt()) {
            //Suggestions and Requests cell
            RequestsItemLayout requestItemLayout = new RequestsItemLayout(parent.getContext());
            holder = requestItemLayout.initViews();
        } else if (viewType == FriendItemType.friends.toInt()) {
            //Friends List cell
            RequestFriendsLayout friendItemLayout = new RequestFriendsLayout(parent.getContext());
            holder = friendItemLayout.initViews();
        } else if (viewType == FriendItemType.empty.toInt()) {
            EmptyDividerLayout emptyDividerLayout = new EmptyDividerLayout(parent.getContext());
            holder = emptyDividerLayout.initViews();
        } else if (viewType == FriendItemType.header.toInt()) {
            HeaderLayout headerLayout = new HeaderLayout(parent.getContext());
            holder = headerLayout.initViews();
        }

        if (holder != null) {
            final BaseViewHolder finalHolder = holder;
            holder.setRequestsItemListener(new BaseViewHolder.RequestsItemListener() {
                @Override
                public void onAvatarClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onAvatarClick(user);
                    }
                }

                @Override
                public void onItemClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onItemClick(user);
                    }
                }

                @Override
                public void onAddButtonClick(User user) {
                    if (mItemListener != null) {
                        // getAdapterPosition gives the row's position when the button is pressed,
                        // so it stays right after other rows move. It can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        mItemListener.onAddButtonClick(user, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onHideButtonClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onHideButtonClick(user, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onConfirmButtonClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onConfirmButtonClick(user, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onDeleteButtonClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onDeleteButtonClick(user, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onFriendsButtonClick(User user) {
                    if (mItemListener != null) {
                        mItemListener.onFriendsButtonClick(user);
                    }
                }

            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Without a live context the row is left as it was, since header titles need resources.
        if (mContextRef == null || mContextRef.get() == null) {
            return;
        }

        // Header titles depend only on position: index 0 with a non-empty list gets the
        // friend-requests title, and any other index gets the suggested title.
        if (getItemViewType(position) == FriendItemType.header.getValue()) {
            if (position == 0 && mUsersList.size() > 0) {
                String title = mContextRef.get().getResources().getString(R.string.request_header_friend_requests);
                holder.populateHeaderLayout(Constants.HeaderType.request.toInt(), title);
            } else {
                String title = mContextRef.get().getResources().getString(R.string.request_header_suggested);
                holder.populateHeaderLayout(Constants.HeaderType.request.toInt(), title);
            }
        } else {
            // Every other row, including empty dividers, is bound with the user at this index.
            User user = mUsersList.get(position);
            holder.populateRequestsItem(user);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out on each call from the user's current status, so a status change
        // shows a new layout once the row is notified.
        User user = mUsersList.get(position);
        return FriendItemType.requestTypeForFriendshipStatus(user.getFriendshipStatus()).getValue();
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor directly, so that list must be non-null.
        return mUsersList.size();
    }

    /**
     * Returns the same list the adapter reads, not a copy.
     */
    public ArrayList<User> getUsersList() {
        return mUsersList;
    }

    /**
     * Only stored and returned; the adapter itself never reads it.
     */
    public Pagination getPagination() {
        return mPagination;
    }
}

/*
 * Shows users with invite and uninvite controls, with rows built by InviteLayout. Each holder gets
 * an inner listener that passes invite and uninvite clicks, with the user and position, to the
 * adapter's InviteItemClickListener. That listener is looked up when the click happens, so
 * setItemListener also affects holders that already exist. mIsGroup is fixed at construction and
 * decides whether every row is bound in its group form or its page form.
 */
package com.galterel.yudu.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.customlayouts.InviteLayout;
import com.galterel.yudu.datastructures.User;

import java.util.ArrayList;

public class InviteListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface InviteItemClickListener {
        void onInviteButtonClick(User user, int position);
        void onUnInviteButtonClick(User user, int position);
        void onItemClick(User user);
        void onAvatarClick(User user);
    }

    private InviteItemClickListener mItemListener;
    /**
     * The adapter owns this list; callers fill it through getUserList() and then notify the
     * adapter.
     */
    private ArrayList<User> mUserList = new ArrayList<>();
    private boolean mIsGroup;

    public InviteListAdapter(boolean isGroup) {
        mIsGroup = isGroup;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = new InviteLayout(parent.getContext()).initViews();
        holder.setInviteItemListener(new BaseViewHolder.InviteItemListener() {
            @Override
            public void onInviteClick(User user, int position) {
                // Checked when the click happens, so clicks before setItemListener is called are
                // silently dropped.
                if (mItemListener != null) {
                    mItemListener.onInviteButtonClick(user, position);
                }
            }

            @Override
            public void onUninviteClick(User user, int position) {
                if (mItemListener != null) {
                    mItemListener.onUnInviteButtonClick(user, position);
                }
            }

            @Override
            public void onItemClick(User user) {

            }

            @Override
            public void onAvatarClick(User user) {

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        // Binding is skipped for a null or empty list, and an empty list also makes getItemCount
        // return zero.
        if (mUserList != null && !mUserList.isEmpty()) {
            if (mIsGroup) {
                viewHolder.populateGroupInviteItem(mUserList.get(position));
            } else {
                viewHolder.populatePageInviteItem(mUserList.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    public ArrayList<User> getUserList() {
        return mUserList;
    }

    public void setItemListener(InviteItemClickListener listener) {
        mItemListener = listener;
    }
}

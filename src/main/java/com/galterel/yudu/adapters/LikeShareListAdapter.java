/*
 * Renders a list of users as rows with avatar, composite name, an optional follow button and an
 * optional mutual-friend count, and passes taps on a row or on its follow button to an
 * AdapterListener. The adapter keeps the caller's list by reference, and getUserArrayList returns
 * that same object, so a caller that changes it must then notify the adapter. The Pagination is
 * created empty here and only handed out through getUserPagination; the adapter never reads it.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class LikeShareListAdapter extends RecyclerView.Adapter<LikeShareListAdapter.LikesShareHolder> {

    /**
     * Both callbacks get the holder's adapter position read at tap time, so they match the current
     * list after inserts or removals; it is RecyclerView.NO_POSITION (-1) while the row is being
     * removed.
     */
    public interface AdapterListener{
        void onItemClick(int position);
        void onFollowClick(int position);
    }

    private AdapterListener mAdapterListener;
    private ArrayList<User> mUserArrayList;
    private Pagination mUserPagination;

    public LikeShareListAdapter(ArrayList<User> userList, AdapterListener listener){
        mAdapterListener = listener;
        mUserArrayList = userList;
        mUserPagination = new Pagination();
    }

    @Override
    public LikesShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.likes_item_layout, parent, false);
        LikesShareHolder vh = new LikesShareHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final LikesShareHolder holder, final int position) {
        User user = mUserArrayList.get(position);
        holder.mAvatarImage.showImage(user.getAvatarURL());
        holder.mNameText.setText(user.getCompositeName());
        // Hide and clear the optional views first because holders are recycled; otherwise a row
        // could keep the button or count shown for the user bound before.
        holder.mFollowButton.setVisibility(View.GONE);
        holder.mFriendsCountText.setVisibility(View.GONE);
        holder.mFriendsCountText.setText("");

        // The button appears only for a followable user who is not the current profile; its label
        // starts as the follow text and changes to the following text when getFollowStatus is
        // true.
        if (user.canFollowUser() && !user.isMyProfile()){
            holder.mFollowButton.setVisibility(View.VISIBLE);
            holder.mFollowButton.setText(holder.mView.getContext().getResources()
                                                        .getText(R.string.profile_follow));
            if(user.getFollowStatus()){
                holder.mFollowButton.setText(holder.mView.getContext().getResources()
                                                            .getText(R.string.profile_following));
            }
        }
        if (user.getMutualFriends() > 0){
            holder.mFriendsCountText.setVisibility(View.VISIBLE);
            // The number comes straight before the resource text, so a count of 3 gives "3"
            // followed by that text; a count of zero or less leaves the view hidden.
            holder.mFriendsCountText.setText(user.getMutualFriends()
                    + holder.mView.getContext().getString(R.string.mutual_friends_text));
        }
        holder.mView.setOnClickListener(view -> {
            if (mAdapterListener != null){
                mAdapterListener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.mFollowButton.setOnClickListener(view -> {
            if (mAdapterListener != null){
                mAdapterListener.onFollowClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserArrayList.size();
    }

    public ArrayList<User> getUserArrayList() {
        return mUserArrayList;
    }

    public Pagination getUserPagination() {
        return mUserPagination;
    }

    class LikesShareHolder extends RecyclerView.ViewHolder {

        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText;
        private CustomTextView mFriendsCountText;
        private CustomTextView mFollowButton;

        LikesShareHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mAvatarImage = (QImageView)itemView.findViewById(R.id.id_avatar_image);
            mNameText = (CustomTextView)itemView.findViewById(R.id.id_item_name_text);
            mFriendsCountText = (CustomTextView)itemView.findViewById(R.id.id_mutual_friends_text);
            mFollowButton = (CustomTextView)itemView.findViewById(R.id.id_follow_btn);
        }
    }
}

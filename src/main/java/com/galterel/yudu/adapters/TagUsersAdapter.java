/*
 * Lists friends that can be tagged, each row showing an avatar, a name and a tick icon for users
 * already chosen. Both the friend list and the selected list start empty and are handed out by
 * reference through getters, so callers fill them and notify the adapter themselves. Binding
 * compares each friend with the selected list by user ID and marks matches as selected before
 * deciding whether the tick is visible. A row tap reports only the adapter position, leaving the
 * listener to find the user.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class TagUsersAdapter extends RecyclerView.Adapter<TagUsersAdapter.TagHolder>{

    private TagItemListener mItemListener;
    /**
     * No constructor sets these; the same instances returned by getFriendsList and getSelectedList
     * are the ones the adapter reads.
     */
    private ArrayList<User> mFriendsList = new ArrayList<>();
    private ArrayList<User> mSelectedList = new ArrayList<>();

    public interface TagItemListener{
        void onTagItemClick(int position);
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_users_item_layout, parent, false);
        TagHolder holder = new TagHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {

        // With an empty list getItemCount is zero, so this only guards a bind that races with the
        // list being cleared.
        if(mFriendsList == null || mFriendsList.isEmpty()){
            return;
        }

        // Reads by the holder's current adapter position rather than the position argument.
        User user = mFriendsList.get(holder.getAdapterPosition());

        //Bind the data to the views in the list item
        holder.mAvatarImage.showImage(user.getAvatarURL());
        holder.mNameText.setText(user.getCompositeName());

        //Check if the user is already tagged and set them as 'selected'
        for(User mUser : mSelectedList){
            if(user.getUserID() == mUser.getUserID()){
                user.setSelected(true);
                break;
            }
        }

        // Visibility is set in both branches because a recycled row may still show the previous
        // user's state.
        if(user.isSelected()){
            holder.mSelectIcon.setVisibility(View.VISIBLE);
        }else{
            holder.mSelectIcon.setVisibility(View.GONE);
        }

        // Replaced on every bind; it reads the adapter position at click time, so it reports where
        // the row is now rather than where it was when bound.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemListener != null){
                    mItemListener.onTagItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return (mFriendsList != null) ? mFriendsList.size() : 0;
    }

    public ArrayList<User> getFriendsList(){
        return mFriendsList;
    }

    public ArrayList<User> getSelectedList(){
        return mSelectedList;
    }

    public void setItemListener(TagItemListener listener){
        this.mItemListener = listener;
    }

    /************************************** INNER CLASSES **************************************/

    class TagHolder extends RecyclerView.ViewHolder {

        private View mView;

        private QImageView mAvatarImage;
        private CustomTextView mNameText;
        private ImageView mSelectIcon;

        TagHolder(View view) {
            super(view);

            this.mView = view;

            mAvatarImage = view.findViewById(R.id.id_avatar_image);
            mNameText = view.findViewById(R.id.id_item_title_text);
            mSelectIcon = view.findViewById(R.id.id_select_icon);

        }
    }
}

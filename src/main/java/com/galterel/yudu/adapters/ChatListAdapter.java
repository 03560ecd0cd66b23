/*
 * Lists chat contacts from the search list as clickable rows showing avatar and name. Each row
 * tags its view with its User; the click handler reads that tag and hands the user to the
 * AdapterListener. A name is drawn in medium weight and the primary color when the app-wide unread
 * chat collection contains the user's ID, otherwise in regular weight and the title color. The
 * friends list and pagination passed in are only stored and returned through getters.
 */
package com.galterel.yudu.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.FontUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatHolder> {
    private ArrayList<User> mFriendsList;
    private ArrayList<User> mSearchList;
    private AdapterListener mAdapterListener;
    private Pagination mPagination;

    public ChatListAdapter(ArrayList<User> friendsList, ArrayList<User> searchList, AdapterListener adapterListener, Pagination pagination) {
        mFriendsList = friendsList;
        mSearchList = searchList;
        mAdapterListener = adapterListener;
        mPagination = pagination;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View savedSearchView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_item_layout, parent, false);
        return new ChatHolder(savedSearchView);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        // Rows come only from mSearchList, matching getItemCount; the friends list is not read
        // here.
        holder.populateFriendsList(mSearchList.get(position));
    }

    @Override
    public int getItemCount() {
        return mSearchList.size();
    }

    public ArrayList<User> getFriendsList() {
        return mFriendsList;
    }

    public ArrayList<User> getSearchList() {
        return mSearchList;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        mAdapterListener = adapterListener;
    }

    class ChatHolder extends RecyclerView.ViewHolder {
        private View mView;
        private QImageView mAvatarImage;
        private ImageView mStatusImage;
        private CustomTextView mNameText;

        ChatHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mAvatarImage = (QImageView) itemView.findViewById(R.id.id_avatar_image);
            mStatusImage = (ImageView) itemView.findViewById(R.id.id_status_icon);
            mNameText = (CustomTextView) itemView.findViewById(R.id.id_item_title_text);
            // Registered once per holder. The user is taken from the tag at click time, so a
            // recycled row reports whichever user it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that has not been bound yet carries no tag, so clicking it does
                    // nothing.
                    if (v.getTag() == null) {
                        return;
                    }
                    User destUser = (User) v.getTag();
                    // The field is read at click time, so setAdapterListener also affects rows
                    // that already exist.
                    if (mAdapterListener != null) {
                        mAdapterListener.onItemClick(destUser);
                    }
                }
            });
        }

        private void populateFriendsList (User user) {
            mView.setTag(user);
            mAvatarImage.showImage(user.getAvatarURL());
            mNameText.setText(user.getName());
            Resources resources = mView.getContext().getResources();

            // A missing unread collection, an empty one, or one without this user's ID all mean
            // nothing unread; only a present key switches to the emphasized style. Both branches
            // set both font and color, so a recycled row never keeps the previous user's style.
            if (AppContext.get().getUnreadChatCount() == null || AppContext.get().getUnreadChatCount().isEmpty() ||
                    !AppContext.get().getUnreadChatCount().containsKey(user.getUserID())) {
                mNameText.setTypeface(FontUtils.getInstance().returnTypefaceForName(resources.getString(R.string.font_roboto_regular)));
                mNameText.setTextColor(ContextCompat.getColor(mView.getContext(), R.color.newsfeed_item_title));
            }
            else {
                mNameText.setTypeface(FontUtils.getInstance().returnTypefaceForName(resources.getString(R.string.font_roboto_medium)));
                mNameText.setTextColor(ContextCompat.getColor(mView.getContext(), R.color.colorPrimary));
            }
        }
    }

    public interface AdapterListener {
        void onItemClick(User user);
    }
}

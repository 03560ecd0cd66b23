/*
 * Shows search results as one flat list that mixes section headers with user, page, group and
 * hashtag rows. getItemViewType returns the int value of each entry's item type.
 * onCreateViewHolder uses that value to build a header holder from HeaderLayout for the four
 * header values, and an inflated GlobalSearchHolder for anything else. onBindViewHolder checks the
 * same type again, then either sets the header title or fills a row and attaches a click handler
 * that passes the row's object to the listener. The constructor stores the caller's list reference
 * rather than a copy, so changes the caller makes to that list appear here once the adapter is
 * notified.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.customlayouts.HeaderLayout;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Hashtag;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.SearchObject;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GlobalSearchAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface GlobalSearchAdapterListener {
        void onUserClicked(User user);
        void onPageClicked(Page page);
        void onGroupClicked(Group group);
        void onHashtagClicked(Hashtag hashtag);
    }
    private WeakReference<Context> mContextRef;
    private ArrayList<SearchObject> mSearchList;
    private GlobalSearchAdapterListener mAdapterListener;

    public GlobalSearchAdapter(
            ArrayList<SearchObject> requestTypeList, GlobalSearchAdapterListener listener) {
        mSearchList = requestTypeList;
        mAdapterListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContextRef == null) {
            mContextRef = new WeakReference<>(parent.getContext());
        }
        BaseViewHolder holder;
        // Only the four header values get a header cell. Every other value, including any item
        // type with no matching branch in onBindViewHolder, gets the avatar-and-title row layout.
        if (viewType == SearchObject.SearchItemType.userHeader.getValue() ||
                viewType == SearchObject.SearchItemType.pagesHeader.getValue()||
                viewType == SearchObject.SearchItemType.groupHeader.getValue() ||
                viewType == SearchObject.SearchItemType.hashtagHeader.getValue()) { // Header cell
            // The header row's view is built in code by HeaderLayout, and initViews() hands back
            // the holder that wraps it.
            holder = new HeaderLayout(parent.getContext()).initViews();
        } else {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.global_search_item_layout,
                            parent, false);
            holder = new GlobalSearchHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        SearchObject searchObject = mSearchList.get(position);
        // This header test must match the one in onCreateViewHolder. The cast to
        // GlobalSearchHolder in the else branch is valid only because getItemViewType gave this
        // position the same type when its holder was created.
        if (searchObject.getItemType().getValue() == SearchObject.SearchItemType.userHeader.getValue() ||
                searchObject.getItemType().getValue() == SearchObject.SearchItemType.pagesHeader.getValue()  ||
                searchObject.getItemType().getValue() == SearchObject.SearchItemType.groupHeader.getValue() ||
                searchObject.getItemType().getValue() == SearchObject.SearchItemType.hashtagHeader.getValue()) {
            // Every section header uses the request header style; only the title text differs
            // between user, page, group and hashtag sections.
            viewHolder.populateHeaderLayout(Constants.HeaderType.request.toInt(), searchObject.getTitleText());
        } else {
            GlobalSearchHolder holder = (GlobalSearchHolder) viewHolder;
            if (searchObject.getItemType().getValue() == SearchObject.SearchItemType.userItem.getValue()) {
                final User user = searchObject.getUser();
                if (user != null) {
                    holder.populateForUser(user);
                    // A new lambda is set on each bind, so a recycled holder reports the user it
                    // currently shows. The listener is checked when the click happens, so a null
                    // listener turns clicks into no-ops instead of failing.
                    holder.mView.setOnClickListener(view -> {
                        if (mAdapterListener != null) {
                            mAdapterListener.onUserClicked(user);
                        }
                    });
                }
            } else if (searchObject.getItemType().getValue() == SearchObject.SearchItemType.pageItem.getValue()) {
                final Page page = searchObject.getPage();
                if (page != null) {
                    holder.populateForPage(page);
                    holder.mView.setOnClickListener(view -> {
                        if (mAdapterListener != null) {
                            mAdapterListener.onPageClicked(page);
                        }
                    });
                }
            } else if (searchObject.getItemType().getValue() == SearchObject.SearchItemType.groupItem.getValue()) {
                final Group group = searchObject.getGroup();
                if (group != null) {
                    holder.populateForGroup(group);
                    holder.mView.setOnClickListener(view -> {
                        if (mAdapterListener != null) {
                            mAdapterListener.onGroupClicked(group);
                        }
                    });
                }
            } else if (searchObject.getItemType().getValue() == SearchObject.SearchItemType.hashtagItem.getValue()) {
                final Hashtag hashtag = searchObject.getHashtag();
                if (hashtag != null) {
                    holder.populateForHashTag(hashtag);
                    holder.mView.setOnClickListener(view -> {
                        if (mAdapterListener != null) {
                            mAdapterListener.onHashtagClicked(hashtag);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the user header type when the list is empty. Otherwise the type is read
        // from the entry at this position.
        int type = SearchObject.SearchItemType.userHeader.getValue();
        if (!getSearchList().isEmpty()) {
            type = getSearchList().get(position).getItemType().getValue();
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks for positions in it.
        int nSize = 0;
        if (getSearchList() != null)
            nSize = getSearchList().size();

        return nSize;
    }

    public ArrayList<SearchObject> getSearchList() {
        return mSearchList;
    }

    /**
     * Holder for the four result row kinds: one avatar image and one line of text, filled by the
     * populate method that matches the row's type.
     */
    class GlobalSearchHolder extends BaseViewHolder {
        public View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText;

        GlobalSearchHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mAvatarImage = mView.findViewById(R.id.id_avatar_image);
            mNameText = mView.findViewById(R.id.id_item_title_text);
        }

        @Override
        public void populateForUser(User user) {
            mAvatarImage.showImage(user.getAvatarURL());
            // Users show their composite name, while pages and groups show their plain name.
            mNameText.setText(user.getCompositeName());
        }

        @Override
        public void populateForPage(Page page) {
            mAvatarImage.showImage(page.getAvatarURL());
            mNameText.setText(page.getName());
        }

        @Override
        public void populateForGroup(Group group) {
            mAvatarImage.showImage(group.getAvatarURL());
            mNameText.setText(group.getName());
        }

        @Override
        public void populateForHashTag(Hashtag hashtag) {
            // INVISIBLE rather than GONE keeps the avatar's space, so hashtag text stays aligned
            // with the text of the other result rows.
            mAvatarImage.setVisibility(View.INVISIBLE);
            mNameText.setText(hashtag.getHashTag());
        }
    }
}

/*
 * Shows friends, groups or pages to choose a share target from, depending on the ShareOption given
 * to the constructor. Callers fill the three lists through the getters, and only the list matching
 * that option is counted and bound. mSelectedPos starts at -1 for nothing chosen. A tap records
 * the row's adapter position there and reports it to the ItemListener, and binding shows the
 * select icon only on the row whose position matches.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class ShareIdSelectAdapter extends RecyclerView.Adapter<ShareIdSelectAdapter.ShareHolder> {
	private ArrayList<User>        mFriendsList = new ArrayList<>();
	private ArrayList<Group>       mGroupsList = new ArrayList<>();
	private ArrayList<Page>        mPagesList = new ArrayList<>();
	private ItemListener           mItemListener;
	private Constants.ShareOption  mShareOption;
	/**
	 * Index into the list for mShareOption, or -1 when nothing is selected.
	 */
	private int                    mSelectedPos;

	public interface ItemListener{
		void onItemClick(int aPos);
	}

	class ShareHolder extends RecyclerView.ViewHolder {
		private View           mView;
		private QImageView     mAvatarImage;
		private CustomTextView mNameText;
		private ImageView      mSelectIcon;

		ShareHolder(View v) {
			super(v);

			mView = v;

			mAvatarImage = v.findViewById(R.id.id_avatar_image);

			mNameText = v.findViewById(R.id.id_item_title_text);

			mSelectIcon = v.findViewById(R.id.id_select_icon);
		}
	}

	public ShareIdSelectAdapter(Constants.ShareOption shareOption) {
		mShareOption = shareOption;
		mSelectedPos = -1;
	}

	@Override
	public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_users_item_layout,parent,false);

		ShareHolder holder = new ShareHolder(v);

		return holder;
	}

	@Override
	public void onBindViewHolder(ShareHolder holder, int position) {
		// If mShareOption matches none of the three values, nothing is bound here and getItemCount
		// reports 0.
		if (mShareOption.equals(Constants.ShareOption.friend)){
			// An empty list returns before the select icon and click handler are set.
			if (mFriendsList == null || mFriendsList.isEmpty()){
				return;
			}

			User u = mFriendsList.get(position);

			holder.mAvatarImage.showImage(u.getAvatarURL());
			holder.mNameText.setText(u.getCompositeName());
		}else if (mShareOption.equals(Constants.ShareOption.group)){
			if (mGroupsList == null || mGroupsList.isEmpty()){
				return;
			}

			Group g = mGroupsList.get(position);

			holder.mAvatarImage.showImage(g.getAvatarURL());
			holder.mNameText.setText(g.getName());
		}else if (mShareOption.equals(Constants.ShareOption.page)){
			if (mPagesList == null || mPagesList.isEmpty()){
				return;
			}

			Page p = mPagesList.get(position);

			holder.mAvatarImage.showImage(p.getAvatarURL());
			holder.mNameText.setText(p.getName());
		}

		// Visibility is set on every bind because holders are recycled, so after a tap the icons
		// reflect the new selection once the rows are bound again.
		if (position == mSelectedPos){
			holder.mSelectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.mSelectIcon.setVisibility(View.GONE);
		}

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses getAdapterPosition at click time instead of the bound position, which goes
				// stale when items move. It can be RecyclerView.NO_POSITION (-1) while the row is
				// being removed.
				mSelectedPos = holder.getAdapterPosition();

				if (mItemListener != null){
					mItemListener.onItemClick(mSelectedPos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		if (mShareOption.equals(Constants.ShareOption.friend)){
			return (mFriendsList != null) ? mFriendsList.size() : 0;
		}else if (mShareOption.equals(Constants.ShareOption.group)){
			return (mGroupsList != null) ? mGroupsList.size() : 0;
		}else if (mShareOption.equals(Constants.ShareOption.page)){
			return (mPagesList != null) ? mPagesList.size() : 0;
		}

		return 0;
	}

	public ArrayList<User> getFriendsList() {
		return mFriendsList;
	}

	public ArrayList<Group> getGroupsList() {
		return mGroupsList;
	}

	public ArrayList<Page> getPagesList() {
		return mPagesList;
	}

	public int getSelectedPos() {
		return mSelectedPos;
	}

	/**
	 * May be set after construction. With a null listener, taps still update mSelectedPos.
	 */
	public void setItemListener(ItemListener itemListener) {
		mItemListener = itemListener;
	}
}

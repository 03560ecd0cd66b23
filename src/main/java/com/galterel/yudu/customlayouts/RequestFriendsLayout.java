/*
 * Builds a friend-suggestion row card showing avatar, name, optional mutual friend count and a
 * friends button, and the holder that binds it. initViews() wraps the inflated card in a
 * FriendsHolder. populateRequestsItem fills the views from a User and routes button and row clicks
 * to the requests item listener inherited from BaseViewHolder.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class RequestFriendsLayout extends CardView {
	
	public RequestFriendsLayout(Context context) {
		super(context);
	    setupLayout(context);
	}
	
	private void setupLayout(Context context) {
		
	    inflate(context, R.layout.request_friends_item_layout, this);
		
		ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	
	public FriendsHolder initViews() {
		return new FriendsHolder(this);
	}
	
	public static class FriendsHolder extends BaseViewHolder {
		private QImageView mAvatarImage;
		private CustomTextView mNameText;
		private CustomTextView mFriendsCountText;
		private FrameLayout mFriendsButton;
		private View mView;
		
		FriendsHolder(View itemView) {
			super(itemView);
			
			mAvatarImage = itemView.findViewById(R.id.id_avatar_image);
			mNameText = itemView.findViewById(R.id.id_item_name_text);
			mFriendsCountText = itemView.findViewById(R.id.id_mutual_friends_text);
			mFriendsButton = itemView.findViewById(R.id.id_friends_btn);
			mView = itemView;
		}
		
		@Override
		public void populateRequestsItem(User user) {
			
			super.populateRequestsItem(user);
			
			Context context = mAvatarImage.getContext();
			// Only the context is checked here, so user must be non-null or showImage's argument
			// lookup throws.
			if (context == null)
				return;
			
			Resources res = context.getResources();
			
			mAvatarImage.showImage(user.getAvatarURL());
			mNameText.setText(user.getCompositeName());
			// The count is hidden and emptied first so a recycled row never shows a previous
			// user's count.
			mFriendsCountText.setVisibility(View.GONE);
			mFriendsCountText.setText("");
			
			// The line appears only for a positive count. For 3 it reads "3 " followed by the
			// plural string chosen for quantity 3.
			if (user.getMutualFriends() > 0) {
				mFriendsCountText.setVisibility(View.VISIBLE);
				mFriendsCountText.setText(user.getMutualFriends() + " "
				+ res.getQuantityString(R.plurals.requests_item_mutual_friends, user.getMutualFriends()));
			}
			
			// Both listeners capture this bind's user, and do nothing while no listener is set.
			mFriendsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getRequestsItemListener() != null) 
						getRequestsItemListener().onFriendsButtonClick(user);
				}
			});
			
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getRequestsItemListener() != null) 
						getRequestsItemListener().onItemClick(user);
				}
			});
			
		}
		
	}
	
}

/*
 * Builds a friend-request row card and the holder that binds it to a User. The holder hides every
 * optional control first. It then shows only the ones that fit the user's friendship and confirm
 * status: an add button, confirm/reject buttons with icons, or a status text. Add and hide clicks
 * go to the requests item listener inherited from BaseViewHolder according to the friendship
 * status read at bind time, and row clicks go to onItemClick.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class RequestsItemLayout extends CardView {
	
	public RequestsItemLayout(Context context) {
		super(context);
	    setupLayout(context);
	}
	
	private void setupLayout(Context context) {
		
	    inflate(context, R.layout.requests_item_layout, this);
		
		ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	
	public RequestHolder initViews() {
		return new RequestHolder(this);
	}
	
	public static class RequestHolder extends BaseViewHolder {
		private QImageView mAvatarImage;
		private CustomTextView mNameText;
		private CustomTextView mFriendsCountText;
		private CustomTextView mAddButton;
		private CustomTextView mHideButton;
		private ImageView mConfirmIcon;
		private ImageView mRejectIcon;
		private LinearLayout mAddBtnLayout;
		private LinearLayout mHideBtnLayout;
		private CustomTextView mConfirmStatusText;
		private View mView;
		
		RequestHolder(View itemView) {
			super(itemView);
			mView = itemView;

			mAvatarImage = itemView.findViewById(R.id.id_avatar_image);
			mNameText = itemView.findViewById(R.id.id_item_name_text);
			mFriendsCountText = itemView.findViewById(R.id.id_mutual_friends_text);
			mAddBtnLayout = itemView.findViewById(R.id.id_add_btn_layout);
			mConfirmIcon = itemView.findViewById(R.id.id_confirm_btn_icon);
			mAddButton = itemView.findViewById(R.id.id_add_btn);
			mHideBtnLayout = itemView.findViewById(R.id.id_hide_btn_layout);
			mRejectIcon = itemView.findViewById(R.id.id_hide_btn_icon);
			mHideButton = itemView.findViewById(R.id.id_hide_btn);
			mConfirmStatusText = itemView.findViewById(R.id.id_confirm_status_text);
		}
		
		@Override
		public void populateRequestsItem(User user) {
			
			super.populateRequestsItem(user);
			
			Context context = mAvatarImage.getContext();
			if (context == null || user == null)
				return;
			
			Resources res = context.getResources();

			// get friendship status
			final User.FriendshipStatus friendshipStatus = user.getFriendshipStatus();
			
			// Avatar image
			mAvatarImage.showImage(user.getAvatarURL());
			
			// Name 
			mNameText.setText(user.getCompositeName());
			
			// Mutual Friends
			mFriendsCountText.setVisibility(View.GONE);
			// The count is reset before the check so a recycled row never keeps an old count. For
			// example, 2 mutual friends gives "2 " plus the plural string for 2.
			mFriendsCountText.setText("");
			if (user.getMutualFriends() > 0) {
				mFriendsCountText.setVisibility(View.VISIBLE);
				mFriendsCountText.setText(user.getMutualFriends() + " "
						+ res.getQuantityString(R.plurals.requests_item_mutual_friends, user.getMutualFriends()));
			}
			
			// Elements
			mConfirmStatusText.setVisibility(View.GONE);
			// Every optional element starts hidden, and the branches below turn on only what
			// applies, so recycled rows start clean.
			mAddBtnLayout.setVisibility(View.GONE);
			mHideBtnLayout.setVisibility(View.GONE);
			mConfirmIcon.setVisibility(View.GONE);
			mRejectIcon.setVisibility(View.GONE);
			
			// On the user's own profile no action buttons or status text are shown.
			if (user.isMyProfile()) {
				mAddBtnLayout.setVisibility(View.GONE);
				mHideBtnLayout.setVisibility(View.GONE);
			} else {
				// friendshipStatus must be non-null. A status other than the three checked leaves
				// everything hidden.
				if (friendshipStatus.equals(User.FriendshipStatus.noRequest)) {
					mAddBtnLayout.setVisibility(View.VISIBLE);
					mHideBtnLayout.setVisibility(View.GONE);
					
					mAddButton.setText(res.getString(R.string.requests_item_add));
				} else if (friendshipStatus.equals(User.FriendshipStatus.requestSent)) {
					mConfirmStatusText.setVisibility(View.VISIBLE);
					mConfirmStatusText.setText(res.getString(R.string.requests_item_requested));
					mConfirmStatusText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
				} else if (friendshipStatus.equals(User.FriendshipStatus.requestReceived)) {
					// An answered request shows only text, with the rejected state in its own
					// colour. An unanswered one shows both buttons with icons, and the add button
					// is relabelled as confirm.
					if (user.getConfirmStatus().equals(User.ConfirmStatus.confirmed)) {
						mConfirmStatusText.setVisibility(View.VISIBLE);
						mConfirmStatusText.setText(res.getString(R.string.requests_item_confirmed));
						mConfirmStatusText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
					} else if (user.getConfirmStatus().equals(User.ConfirmStatus.rejected)) {
						mConfirmStatusText.setVisibility(View.VISIBLE);
						mConfirmStatusText.setText(res.getString(R.string.requests_item_rejected));
						mConfirmStatusText.setTextColor(ContextCompat.getColor(context, R.color.requests_item_confirm_status));
					} else {
						mAddBtnLayout.setVisibility(View.VISIBLE);
						mHideBtnLayout.setVisibility(View.VISIBLE);
						
						mAddButton.setText(res.getString(R.string.requests_item_confirm));
						mAddButton.setEnabled(true);
						mHideButton.setText(res.getString(R.string.requests_item_reject));
						mConfirmIcon.setVisibility(View.VISIBLE);
						mRejectIcon.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// Listeners
			mAddBtnLayout.setOnClickListener(view -> {
				// requestSent maps to no action. The confirmed and rejected rows hide this layout,
				// so those clicks cannot happen.
				if (getRequestsItemListener() != null) {
					if (friendshipStatus.equals(User.FriendshipStatus.noRequest)) 
						getRequestsItemListener().onAddButtonClick(user);
					else if (friendshipStatus.equals(User.FriendshipStatus.requestReceived)) 
						getRequestsItemListener().onConfirmButtonClick(user);
				}
			});

			mHideBtnLayout.setOnClickListener(view -> {
				if (getRequestsItemListener() != null) {
					// Only a received request maps the hide click to onDeleteButtonClick.
					if (friendshipStatus.equals(User.FriendshipStatus.requestReceived)) 
						getRequestsItemListener().onDeleteButtonClick(user);
				}
			});

			mView.setOnClickListener(view -> {
				if (getRequestsItemListener() != null) 
					getRequestsItemListener().onItemClick(user);
			});
			
		}
		
	}
	
}

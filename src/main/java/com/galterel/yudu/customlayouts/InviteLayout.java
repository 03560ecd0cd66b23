/*
 * Builds an invite row card showing a user's avatar, name and an invite button, and the holder
 * that binds it for either a group or a page. Both populate methods share the same views. Each
 * sets the button's label and colours from the user's invite status for that kind of target. It
 * then routes button, avatar and row clicks to the invite item listener inherited from
 * BaseViewHolder, passing the adapter position for invite actions.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.AppButton;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class InviteLayout extends CardView {
	
	public InviteLayout(Context context) {
		super(context);
	    setupLayout(context);
	}
	
	private void setupLayout(Context context) {
		
	    inflate(context, R.layout.invite_item_layout, this);
		
		ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	
	public InviteHolder initViews() {
		return new InviteHolder(this);
	}
	
	public static class InviteHolder extends BaseViewHolder {
		/**
		 * The root item view supplies the context and takes whole-row clicks.
		 */
		private View mView;
		private QImageView mAvatarImage;
		private CustomTextView mNameText;
		private AppButton mInviteBtn;
		
		InviteHolder(View itemView) {
			super(itemView);
			mView = itemView;
			
			mAvatarImage = itemView.findViewById(R.id.id_avatar_image);
			mNameText = itemView.findViewById(R.id.id_item_name_text);
			mInviteBtn = itemView.findViewById(R.id.id_invite_member_btn);
		}
		
		@Override
		public void populateGroupInviteItem(User user) {

			super.populateGroupInviteItem(user);
			
			Context context = mView.getContext();
			// A missing context or user leaves the row unbound.
			if (context == null || user == null)
				return;

			Resources res = context.getResources();

			mAvatarImage.showImage(user.getAvatarURL());
			mNameText.setText(user.getCompositeName());
			
			// The member state swaps these colours, with white text and the accent passed first to
			// update. The other states use accent text with white passed first.
			int whiteColor = ContextCompat.getColor(context, R.color.white);
			int accentColor = ContextCompat.getColor(context, R.color.colorPrimary);
			
			// getInviteGroupStatus() must be non-null, since equals is called on it.
			if (user.getInviteGroupStatus().equals(Group.InviteGroupStatus.nonmember)) {
				mInviteBtn.setText(res.getString(R.string.invite));
				mInviteBtn.setTextColor(accentColor);
				mInviteBtn.update(whiteColor, accentColor);
			} else if (user.getInviteGroupStatus().equals(Group.InviteGroupStatus.member)) {
				mInviteBtn.setText(res.getString(R.string.member));
				mInviteBtn.setTextColor(whiteColor);
				mInviteBtn.update(accentColor, accentColor);
			} else if (user.getInviteGroupStatus().equals(Group.InviteGroupStatus.invited)) {
				mInviteBtn.setText(res.getString(R.string.invited));
				mInviteBtn.setTextColor(accentColor);
				mInviteBtn.update(whiteColor, accentColor);
			}

			// The status is re-read when the button is clicked, not captured at bind time. A
			// member click does nothing. getAdapterPosition() also gives the row's position at
			// click time.
			mInviteBtn.setOnClickListener(view -> {
				if (getInviteItemListener() != null) {
					if (user.getInviteGroupStatus().equals(Group.InviteGroupStatus.nonmember)) {
						getInviteItemListener().onInviteClick(user, getAdapterPosition());
					} else if (user.getInviteGroupStatus().equals(Group.InviteGroupStatus.invited)) {
						getInviteItemListener().onUninviteClick(user, getAdapterPosition());
					}
				}
			});

			mAvatarImage.setOnClickListener(view -> {
				if (getInviteItemListener() != null) 
					getInviteItemListener().onAvatarClick(user);
			});

			mView.setOnClickListener(view -> {
				if (getInviteItemListener() != null) 
					getInviteItemListener().onItemClick(user);
			});
		}

		@Override
		public void populatePageInviteItem(User user) {
			super.populatePageInviteItem(user);

			Context context = mView.getContext();
			if (context == null || user == null)
				return;

			Resources res = context.getResources();

			mAvatarImage.showImage(user.getAvatarURL());
			mNameText.setText(user.getCompositeName());

			int whiteColor = ContextCompat.getColor(context, R.color.white);
			int accentColor = ContextCompat.getColor(context, R.color.colorPrimary);

			// Pages have only the nonmember and member states. Any other status leaves the
			// button's text and colours as they were.
			if (user.getInvitePageStatus().equals(Page.InvitePageStatus.nonmember)) {
				mInviteBtn.setText(res.getString(R.string.invite));
				mInviteBtn.setTextColor(accentColor);
				mInviteBtn.update(whiteColor, accentColor);
			} else if (user.getInvitePageStatus().equals(Page.InvitePageStatus.member)) {
				mInviteBtn.setText(res.getString(R.string.member));
				mInviteBtn.setTextColor(whiteColor);
				mInviteBtn.update(accentColor, accentColor);
			}

			// Unlike the group row, clicking a page member calls onUninviteClick, and there is no
			// invited state.
			mInviteBtn.setOnClickListener(view -> {
				if (getInviteItemListener() != null) {
					if (user.getInvitePageStatus().equals(Page.InvitePageStatus.nonmember)) {
						getInviteItemListener().onInviteClick(user, getAdapterPosition());
					} else if (user.getInvitePageStatus().equals(Page.InvitePageStatus.member)) {
						getInviteItemListener().onUninviteClick(user, getAdapterPosition());
					}
				}
			});

			mAvatarImage.setOnClickListener(view -> {
				if (getInviteItemListener() != null)
					getInviteItemListener().onAvatarClick(user);
			});

			mView.setOnClickListener(view -> {
				if (getInviteItemListener() != null)
					getInviteItemListener().onItemClick(user);
			});
		}
	}
	
}

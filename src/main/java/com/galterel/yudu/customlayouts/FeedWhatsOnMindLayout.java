/*
 * Builds the "what's on your mind" composer card that opens a RecyclerView feed, and the view
 * holder that binds it. The constructor inflates the layout into the card, and the caller then
 * gets a MindHolder from initViews(). MindHolder looks up its child views once, in its
 * constructor. populateWhatsOnMind then sets the avatar and the prompt text for the profile type
 * and wires the text and the photo, video and tag icons to the news feed listener inherited from
 * BaseViewHolder.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class FeedWhatsOnMindLayout extends CardView {
	
	public FeedWhatsOnMindLayout(Context context) {
		super(context);
	    setupLayout(context);
	}
	
	private void setupLayout(Context context) {
		
	    inflate(context, R.layout.newsfeed_whats_on_mind_layout, this);
		
		// RecyclerView.LayoutParams let the card be added directly as a RecyclerView item, filling
		// the width and wrapping its content in height.
		ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	
	/**
	 * Each call builds a new holder and repeats the view lookups, so call it once per card and
	 * keep the result.
	 */
	public MindHolder initViews() {
		return new MindHolder(this);
	}
	
	public static class MindHolder extends BaseViewHolder {
		private QImageView mAvatarImage;
		private CustomTextView mEntryText;
		private ImageView mPhotoIcon;
		private ImageView mVideoIcon;
		private ImageView mTagIcon;
		private LinearLayout mContainerView;
		
		MindHolder(View itemView) {
			super(itemView);

			mAvatarImage = itemView.findViewById(R.id.id_avatar_image);
			mEntryText = itemView.findViewById(R.id.id_whats_on_mind_text);
			mPhotoIcon = itemView.findViewById(R.id.id_new_photo_icon);
			mVideoIcon = itemView.findViewById(R.id.id_new_video_icon);
			mTagIcon = itemView.findViewById(R.id.id_new_tag_icon);
			mContainerView = itemView.findViewById(R.id.id_whats_on_mind_container);
		}
		
		@Override
		public void populateWhatsOnMind(User user, Profile.ProfileType type, String dockName, boolean isMyProfile) {
			
			// The base implementation runs before the null check, so it is reached even when user
			// is null.
			super.populateWhatsOnMind(user, type, dockName, isMyProfile);

			// With a null user nothing is rebound, so a recycled row keeps its previous avatar,
			// text and listeners.
			if (user == null)
				return;

			Resources resources = mAvatarImage.getContext().getResources();
			
			// Avatar image
			mAvatarImage.showImage(user.getAvatarURL());
			
			// Entry text
			if (type.equals(Profile.ProfileType.user)) {
				// The cast needs the container's parent to be a FrameLayout, or it throws
				// ClassCastException. Height 0 collapses the container on the user's own profile.
				if (isMyProfile) {
					mEntryText.setText(resources.getString(R.string.newsfeed_new_post_self));
					((FrameLayout.LayoutParams)mContainerView.getLayoutParams()).height = 0;
				} else {
					// The possessive is built by appending "'s" to dockName, so "Ana" becomes
					// "Ana's" in the string's format placeholder.
					mEntryText.setText(String.format(resources.getString(R.string.newsfeed_new_post_user), dockName + "'s"));
				}
			} else if (type.equals(Profile.ProfileType.page)) {
				mEntryText.setText(resources.getString(R.string.newsfeed_new_post_page));
			} else if (type.equals(Profile.ProfileType.group)) {
				mEntryText.setText(resources.getString(R.string.newsfeed_new_post_group));
			}
			
			// The listener is fetched at click time, so one set after binding is still used.
			// Clicks do nothing while none is set. Each bind replaces the previous click
			// listeners.
			mEntryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getNewsFeedListener() != null) 
						getNewsFeedListener().onWhatsOnMindClicked();
				}
			});
			
			mPhotoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getNewsFeedListener() != null) 
						getNewsFeedListener().onPhotoClick();
				}
			});
			
			mVideoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getNewsFeedListener() != null) 
						getNewsFeedListener().onVideoClick();
				}
			});

			mTagIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getNewsFeedListener() != null)
						getNewsFeedListener().onTagClick();
				}
			});

		}
		
	}
	
}

/*
 * Binds one news-feed entry, either an ordinary post, a shared post or an ad, into a card that a
 * RecyclerView shows as one row. FeedPostLayout inflates the row layout into itself, and initViews
 * wraps it in a FeedPostHolder, which looks up the child views once and is then rebound with
 * populateFeedItem for each entry it displays. populateFeedItem sends ads to populateAds; for
 * posts, populatePost resets shared view state and calls either populateSharedLayout or
 * populateNoSharedPostLayout to fill the header line, description, media and counts. populatePost
 * then sets the date, line limits and button states, and attaches tap listeners that forward to
 * whatever getNewsFeedListener returns at tap time. Because holders are recycled, the bind paths
 * set the visibility of most views they use before filling them; images load through Glide, and
 * getImageHeight sizes them to keep their aspect ratio.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Post;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;
import com.galterel.yudu.widgets.TouchableSpan;

/**
 * Card that serves as the root view of one feed row; its content comes from the news feed item
 * layout, and its holder class below does all the binding.
 */
public class FeedPostLayout extends CardView {

    /**
     * Passing this as the root attaches the inflated children straight to the card, so the holder
     * can find them with findViewById on the card itself. The RecyclerView layout params give the
     * card the full width of the list and a height that wraps its content, which changes per post
     * as media and counts are shown or hidden.
     */
    public FeedPostLayout(Context context) {
        super(context);
        inflate(context, R.layout.newsfeed_item_layout, this);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Each call builds a new holder and repeats every view lookup, so one holder per card is the
     * expected use.
     */
    public FeedPostHolder initViews(){
        return new FeedPostHolder(this);
    }


    /**
     * Holds references to the row's child views. There are two parallel sets of post widgets: the
     * plain fields show the post's own text, media and counts, while the mOrig fields sit inside
     * the shared box and show the original post when the entry is a share. The ad fields belong to
     * a separate layout shown in place of the post layout.
     */
    public static class FeedPostHolder extends BaseViewHolder {

        /**
         * Root view of the row; its context supplies resources and the Glide request scope, and
         * performing a click on it is the fallback when a description tap carries no link, mention
         * or hashtag.
         */
        private View mView;
        /**
         * Container for all post content; shown for posts and hidden for ads, always the opposite
         * of mAdLayout.
         */
        private LinearLayout mPostLayout;
        private QImageView mAvatarImage;
        private LinearLayout mTitleLayout;
        private CustomTextView mNameText;
        private CustomTextView mDateTimeText;
        private ImageView mRightArrowIcon;
        /**
         * Holds the post's own description for plain posts, or the sharer's added text for shared
         * posts.
         */
        private AutoLinkTextView mPostText;
        private CustomTextView mContinueReadText;
        /**
         * Inner box that shows the original post inside a share; hidden for plain posts.
         */
        private LinearLayout mSharedLayout;
        private AutoLinkTextView mOrigDescText;
        private CustomTextView mOrigContinueReadText;
        private LinearLayout mOrigPostImageLayout;
        private FrameLayout mOrigPostImageFrame;
        private FrameLayout mOrigPostVideoFrame;
        private ImageView mOrigPostImage;
        private ImageView mOrigVideoImage;
        private ProgressBar mOrigImageProgressBar;
        private ProgressBar mOrigPostVideoProgressBar;
        private ImageView mOrigVideoPlayIcon;
        private CustomTextView mOrigImageCountText;
        private CustomTextView mOrigVideoCountText;
        private LinearLayout mOrigCountLayout;
        private CustomTextView mOrigLikeCountText;
        private CustomTextView mOrigCommentCountText;
        private CustomTextView mOrigShareCountText;
        /**
         * Outer media area for plain posts; for shared posts it stays hidden and the mOrig media
         * area is used.
         */
        private LinearLayout mPostImageLayout;
        private FrameLayout mPostImageFrame;
        private FrameLayout mPostVideoFrame;
        private ImageView mPostImage;
        private ImageView mVideoImage;
        private ProgressBar mPostImageProgressBar;
        private ProgressBar mPostVideoProgressBar;
        private ImageView mVideoPlayIcon;
        private CustomTextView mImageCountText;
        private CustomTextView mVideoCountText;
        /**
         * Outer likes, comments and shares row; used only for plain posts.
         */
        private LinearLayout mCountLayout;
        private CustomTextView mLikeCountText;
        private CustomTextView mCommentCountText;
        private CustomTextView mShareCountText;
        private LinearLayout mOptionsLayout;
        private CustomTextView mLikeButton;
        private CustomTextView mCommentButton;
        private CustomTextView mShareButton;
        /**
         * Ad container, toggled opposite to mPostLayout so a recycled row shows either an ad or a
         * post, never both.
         */
        private LinearLayout mAdLayout;
        private CustomTextView mAdHeaderText;
        private ImageView mAdImageView;
        private ProgressBar mAdImageProgress;

        /**
         * Every ID looked up here must exist in the inflated layout, because findViewById returns
         * null for a missing ID and the bind methods call into these fields without null checks,
         * which would throw a NullPointerException on the first bind.
         */
        FeedPostHolder(final View v) {
            super(v);
            mView = v;
            mPostLayout = v.findViewById(R.id.id_post_layout);
            mAvatarImage = v.findViewById(R.id.id_avatar_image);
            mTitleLayout = v.findViewById(R.id.id_title_layout);
            mNameText = v.findViewById(R.id.id_item_title_text);
            mDateTimeText = v.findViewById(R.id.id_item_subtitle_text);
            mRightArrowIcon = v.findViewById(R.id.id_right_arrow_icon);
            mPostText = v.findViewById(R.id.id_item_desc_text);
            mContinueReadText = v.findViewById(R.id.id_item_cont_read_text);
            mSharedLayout = v.findViewById(R.id.id_shared_post_layout);
            mOrigDescText = v.findViewById(R.id.id_shared_item_desc_text);
            mOrigContinueReadText = v.findViewById(R.id.id_shared_item_cont_read_text);
            mOrigPostImageLayout = v.findViewById(R.id.id_shared_post_image_layout);
            mOrigPostImageFrame = v.findViewById(R.id.id_shared_post_image_frame);
            mOrigPostVideoFrame = v.findViewById(R.id.id_shared_post_video_frame);
            mOrigPostImage = v.findViewById(R.id.id_shared_item_image);
            mOrigVideoImage = v.findViewById(R.id.id_shared_item_video);
            mOrigImageProgressBar = v.findViewById(R.id.id_shared_image_progress);
            mOrigPostVideoProgressBar = v.findViewById(R.id.id_shared_video_progress);
            mOrigVideoPlayIcon = v.findViewById(R.id.id_shared_video_play_image);
            mOrigImageCountText = v.findViewById(R.id.id_shared_image_count_btn);
            mOrigVideoCountText = v.findViewById(R.id.id_shared_video_count_btn);
            mOrigCountLayout = v.findViewById(R.id.id_shared_count_layout);
            mOrigLikeCountText = v.findViewById(R.id.id_shared_item_like_count_text);
            mOrigCommentCountText = v.findViewById(R.id.id_shared_item_comment_count_text);
            mOrigShareCountText = v.findViewById(R.id.id_shared_item_share_count_text);
            mPostImageLayout = v.findViewById(R.id.id_post_image_layout);
            mPostImageFrame = v.findViewById(R.id.id_post_image_frame);
            mPostVideoFrame = v.findViewById(R.id.id_post_video_frame);
            mPostImage = v.findViewById(R.id.id_item_image);
            mVideoImage = v.findViewById(R.id.id_item_video_image);
            mPostImageProgressBar = v.findViewById(R.id.id_image_progress);
            mPostVideoProgressBar = v.findViewById(R.id.id_video_progress);
            mVideoPlayIcon = v.findViewById(R.id.id_video_play_image);
            mImageCountText = v.findViewById(R.id.id_image_count_btn);
            mVideoCountText = v.findViewById(R.id.id_video_count_btn);
            mCountLayout = v.findViewById(R.id.id_count_layout);
            mLikeCountText = v.findViewById(R.id.id_item_like_count_text);
            mCommentCountText = v.findViewById(R.id.id_item_comment_count_text);
            mShareCountText = v.findViewById(R.id.id_item_share_count_text);
            mOptionsLayout = v.findViewById(R.id.id_option_layout);
            mLikeButton = v.findViewById(R.id.id_like_btn);
            mCommentButton = v.findViewById(R.id.id_comment_btn);
            mShareButton = v.findViewById(R.id.id_share_btn);
            // ad
            mAdLayout = v.findViewById(R.id.id_ad_image_layout);
            mAdHeaderText = v.findViewById(R.id.id_ad_header_text);
            mAdImageView = v.findViewById(R.id.id_ad_image);
            mAdImageProgress = v.findViewById(R.id.id_ad_progress);

            // The divider is hidden once for the life of the holder and is not stored in a field,
            // so no bind path can show it again.
            View countDivider = v.findViewById(R.id.id_count_layout_divider);
            countDivider.setVisibility(GONE);
        }

        /**
         * Calls the base class first, then picks the ad or post path. A null post or a post
         * without a type returns before any view is touched, so the row keeps whatever the
         * previous binding put there.
         */
        @Override
        public void populateFeedItem(String feedType, Post post) {
            super.populateFeedItem(feedType, post);
            if (post == null || post.getPostType() == null) {
                return;
            }
            if (post.getPostType().equals(Post.PostType.ad)) {
                populateAds(post);
            } else {
                populatePost(feedType, post);
            }
        }

        /**
         * Order matters: the visibility resets and the truncation listener come first, then the
         * shared or plain helper fills the header, text and media, and only after that are the
         * line limits, button labels and tap listeners applied. A null context or post returns
         * without changing any view.
         */
        private void populatePost(final String feedType, final Post post) {
            Context context = mView.getContext();
            if (context == null || post == null) return;
            Resources res = context.getResources();

            // A recycled holder may last have shown an ad, so the post layout is made visible and
            // the ad layout hidden before anything else.
            mPostLayout.setVisibility(VISIBLE);
            mAdLayout.setVisibility(GONE);

            mOptionsLayout.setVisibility(View.VISIBLE);
            // Shown by default; the layout listener, an empty description or the full feed type
            // hide it again later in this bind.
            mContinueReadText.setVisibility(View.VISIBLE);

            // Clearing the drawables drops the bitmap left by the previous post, so an old picture
            // does not flash while the new one loads. The placeholder background stays until a
            // Glide callback sets the loaded bitmap and switches the background to white.
            mPostImage.setImageResource(0);
            mOrigPostImage.setImageResource(0);
            mPostImage.setBackgroundColor(ContextCompat.getColor(context, R.color.image_bg));
            mOrigPostImage.setBackgroundColor(ContextCompat.getColor(context, R.color.image_bg));

            // Only truncated feeds install the line-count listener. It runs after the text is laid
            // out and shows the continue-reading label when the layout has three or more lines,
            // hiding it for one or two. For example, a two-line post gets no label, while a post
            // whose layout reaches three lines keeps it.
            if (feedType.equals(Constants.FeedType.feed_item_truncated.toString())) {
                mPostText.setLayoutListener(layout -> {
                    int count = layout.getLineCount();
                    AppUtils.longInfo("LineCount: " + count);
                    if (count > 2) {
                        mContinueReadText.setVisibility(VISIBLE);
                    } else {
                        mContinueReadText.setVisibility(GONE);
                    }
                });
            }

            // A shared post fills the inner box and puts the sharer's text in mPostText; any other
            // post fills mPostText and the outer media and counts directly.
            if (post.isSharedPost()) {
                populateSharedLayout(context, feedType, post);
            } else {
                populateNoSharedPostLayout(context, post);
            }

            //Date
            mDateTimeText.setText(DateTimeUtils.getElapsedTime(context, DateTimeUtils.getDate(post.getPostDate(), post.getTimeZone())));

            //Post Description
            if (feedType.equals(Constants.FeedType.feed_item_truncated.toString())) {
                // The date line above is derived from the post's date and time zone. In truncated
                // feeds the description is capped at three lines, which matches the listener's
                // threshold of more than two lines. Full feeds remove the cap, hide the
                // continue-reading label and install LinkMovementMethod so that tappable spans
                // inside the description respond.
                mPostText.setMaxLines(3);
            } else {
                mPostText.setMaxLines(Integer.MAX_VALUE);
                mContinueReadText.setVisibility(GONE);
                mPostText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Resets any scroll offset the recycled TextView kept from an earlier, longer post, so
            // the text starts at its first line.
            mPostText.scrollTo(0, 0);

            //like button
            mLikeButton.setSelected(post.getUserLikeStatus());
            // The button's selected state is set from the same flag just above, so its drawable
            // state and its label text always agree with the user's like status.
            if (post.getUserLikeStatus()) {
                mLikeButton.setText(res.getString(R.string.newsfeed_item_like_btn_selected));
            } else {
                mLikeButton.setText(res.getString(R.string.newsfeed_item_like_btn));
            }

            //share button
            if ((post.getPostUser() != null && AppContext.get().getUser_2() != null && post.getPostUser().getTimeLineID() == AppContext.get().getUser_2().getTimeLineID())) {
                // The post's author cannot share their own post, so the button is hidden when the
                // author's timeline ID equals the current user's. Otherwise the label reads as
                // unshare only when this entry is a share made by the current user, and as share
                // in every other case.
                mShareButton.setVisibility(GONE);
            } else {
                mShareButton.setVisibility(VISIBLE);
                if (post.isSharedPost() && post.getSharedUser() != null && AppContext.get().getUser_2() != null && post.getSharedUser().getTimeLineID() == AppContext.get().getUser_2().getTimeLineID()) {
                    mShareButton.setText(res.getString(R.string.newsfeed_item_unshare_btn));
                } else {
                    mShareButton.setText(res.getString(R.string.newsfeed_item_share_btn));
                }
            }
            // Listeners are replaced on every bind and capture the current post, so taps on a
            // recycled row report the post it now shows. Each lambda looks up the feed listener
            // when the tap happens, and a tap does nothing if none is set.
            mView.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onNewsfeedItemClick(post);
                }
            });
            // On shared posts the avatar leads to the sharer's timeline, otherwise to the
            // author's. With neither user present, the tap does nothing.
            mAvatarImage.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    if (post.isSharedPost() && post.getSharedUser() != null) {
                        getNewsFeedListener().onAvatarImageClick(post.getSharedUser().getTimeLineID());
                    } else if (post.getPostUser() != null) {
                        getNewsFeedListener().onAvatarImageClick(post.getPostUser().getTimeLineID());
                    }
                }
            });
            // The title row routes taps exactly like the avatar, so tapping the name area and
            // tapping the picture open the same timeline.
            mTitleLayout.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    if (post.isSharedPost() && post.getSharedUser() != null) {
                        getNewsFeedListener().onAvatarImageClick(post.getSharedUser().getTimeLineID());
                    } else if (post.getPostUser() != null) {
                        getNewsFeedListener().onAvatarImageClick(post.getPostUser().getTimeLineID());
                    }
                }
            });
            // The tapped arrow view is passed along with the post, so the receiver can place its
            // options relative to that view.
            mRightArrowIcon.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onMoreOptionsClick(post, view);
                }
            });
            // Inner-box widgets and outer widgets report the same callbacks with the same post;
            // only the set that is visible for this entry can actually be tapped.
            mOrigPostImage.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onPostImageItemClick(post);
                }
            });
            mOrigVideoPlayIcon.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onPostVideoIconClick(post);
                }
            });
            mOrigLikeCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onLikesCountClick(post);
                }
            });
            mOrigCommentCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentCountClick(post);
                }
            });
            mOrigShareCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onShareCountClick(post);
                }
            });
            mPostImage.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onPostImageItemClick(post);
                }
            });
            mVideoImage.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onPostVideoIconClick(post);
                }
            });
            mVideoPlayIcon.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onPostVideoIconClick(post);
                }
            });
            // The count labels open the lists behind each number, while the buttons below trigger
            // the actions themselves.
            mLikeCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onLikesCountClick(post);
                }
            });
            mCommentCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentCountClick(post);
                }
            });
            mShareCountText.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onShareCountClick(post);
                }
            });

            // Like, comment and share taps only forward the post; no view state changes here, so
            // the like label updates only on the next bind with new post data.
            mLikeButton.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onLikeClick(post);
                }
            });
            mCommentButton.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentClick(post);
                }
            });
            mShareButton.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onShareClick(post);
                }
            });
        }

        /**
         * Shows the ad layout in place of the post and loads the ad image at full screen width.
         * Missing dimensions fall back to the screen width and 140dp. For example, a 1200 by 600
         * image on a 1080 pixel screen gives a ratio of 0.9 and a height of 540; a missing height
         * on a density-3 screen becomes 420 pixels and stays 420 when the width also falls back to
         * 1080.
         */
        private void populateAds(Post post) {
            Context context = mView.getContext();
            if (context == null || post == null) {
                return;
            }

            // Reverse of the toggle in populatePost, so whichever type this holder bound last,
            // only one of the two layouts stays visible.
            mPostLayout.setVisibility(GONE);
            mAdLayout.setVisibility(VISIBLE);
            mAdHeaderText.setText(context.getResources().getString(R.string.newsfeed_ad_title));

            // Clears any ad bitmap from a previous binding and restores the placeholder colour
            // until the new image arrives.
            mAdImageView.setImageResource(0);
            mAdImageView.setBackgroundColor(ContextCompat.getColor(context, R.color.image_bg));

            // With no ad image URL, no sizing or loading happens, but the view is still cleared
            // and still gets its tap listener below.
            if (post.getAdImageUrl() != null && !post.getAdImageUrl().isEmpty()) {
                int width = post.getAdImageWidth();
                int height = post.getAdImageHeight();

                if (width == 0) {
                    width = DeviceUtils.getScreenWidth();
                }
                if (height == 0) {
                    height = (int)AppUtils.dp2px(context.getResources(), 140);
                }

                if (width != 0 && height != 0) {
                    // The target width is always the screen width, and getImageHeight scales the
                    // height by the same factor so the ad keeps its aspect ratio.
                    int screenWidth = DeviceUtils.getScreenWidth();
                    int scaledHeight = getImageHeight(screenWidth, width, height);

                    // The cast requires the ad image's parent to be a FrameLayout; with any other
                    // parent type this throws a ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAdImageView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = scaledHeight;
                    mAdImageView.setLayoutParams(layoutParams);
                }
                // The spinner stays up until one of the two Glide callbacks hides it.
                mAdImageProgress.setVisibility(VISIBLE);
                // Glide ties the request to the context's lifecycle, and calling into() on the
                // view replaces any earlier request for it, so a recycled row does not receive a
                // late bitmap from its previous ad.
                Glide.with(context)
                        .asBitmap()
                        .load(post.getAdImageUrl())
                        .listener(new RequestListener<Bitmap>() {
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target after the spinner is hidden.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                mAdImageProgress.setVisibility(GONE);
                                return false;
                            }

                            // Returning true tells Glide the bitmap is already handled, so the
                            // target does not set it again; that is why this callback sets the
                            // bitmap itself and switches the background to white.
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                mAdImageView.setImageBitmap(resource);
                                mAdImageProgress.setVisibility(GONE);
                                mAdImageView.setBackgroundColor(Color.WHITE);
                                return true;
                            }
                        })
                        .into(mAdImageView);
            }

            // Attached even when the ad has no image URL, so the blank placeholder area still
            // reports ad taps.
            mAdImageView.setOnClickListener(view -> {
                if (getNewsFeedListener() != null) {
                    getNewsFeedListener().onAdClick(post);
                }
            });
        }

        /**
         * Builds the header from spans: the author's name, then an optional from label with a page
         * or group name, then an optional tag phrase. After that it fills the description, picks
         * media and sets the outer count row. Example: a post in a page with three tagged users
         * reads as name, from label, page name, with label, first tagged name, and label, then the
         * plural text for 2.
         */
        private void populateNoSharedPostLayout(Context context, final Post post) {
            Resources res = context.getResources();

            if (post.getPostUser() != null) {
                final User user = post.getPostUser();
                mAvatarImage.showImage(user.getAvatarURL());
                // The movement method lets the clickable spans attached below receive taps inside
                // the name line.
                mNameText.setMovementMethod(LinkMovementMethod.getInstance());

                SpannableString userName;
                userName = new SpannableString(user.getCompositeName());
                TouchableSpan touchableSpan = new TouchableSpan();
                touchableSpan.setClickable(true);
                touchableSpan.setTimelineID(user.getTimeLineID());
                touchableSpan.setLinkType(TouchableSpan.LinkType.normalText);
                touchableSpan.setOnClickListener(view -> {
                    if (getNewsFeedListener() != null) {
                        getNewsFeedListener().onAvatarImageClick(user.getTimeLineID());
                    }
                });
                // The span covers the whole name, so tapping any character of it opens the
                // author's timeline.
                userName.setSpan(touchableSpan, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Empty defaults mean the from section drops out unless a page or group name with
                // at least one character is found; the length check further down decides whether
                // it appears.
                SpannableString pageName = new SpannableString("");
                SpannableString fromLabel = new SpannableString("");

                // A page takes precedence over a group when both are present; the group's name is
                // used only when the page is null.
                if (post.getPostPage() != null || post.getPostGroup() != null) {
                    fromLabel = new SpannableString(res.getString(R.string.newsfeed_page_from));
                    // Labels are drawn at 80 percent of the text size in the secondary time
                    // colour, while names keep full size, so the connecting words read as quieter
                    // than the names around them.
                    fromLabel.setSpan(new RelativeSizeSpan(0.8f), 0, fromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fromLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_time_place)), 0, fromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (post.getPostPage() != null) {
                        pageName = new SpannableString(post.getPostPage().getName());
                        TouchableSpan pageTouchableSpan = new TouchableSpan();
                        pageTouchableSpan.setClickable(true);
                        pageTouchableSpan.setTimelineID(post.getPostPage().getTimeLineID());
                        pageTouchableSpan.setLinkType(TouchableSpan.LinkType.normalText);
                        pageTouchableSpan.setOnClickListener(view -> {
                            if (getNewsFeedListener() != null) {
                                // Looks up the page's timeline ID again when the tap happens,
                                // rather than reusing the ID stored on the span.
                                getNewsFeedListener().onAvatarImageClick(post.getPostPage().getTimeLineID());
                            }
                        });
                        pageName.setSpan(pageTouchableSpan, 0, pageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (post.getPostGroup() != null) {
                        pageName = new SpannableString(post.getPostGroup().getName());
                        TouchableSpan pageTouchableSpan = new TouchableSpan();
                        pageTouchableSpan.setClickable(true);
                        pageTouchableSpan.setTimelineID(post.getPostGroup().getTimeLineID());
                        pageTouchableSpan.setLinkType(TouchableSpan.LinkType.normalText);
                        pageTouchableSpan.setOnClickListener(view -> {
                            if (getNewsFeedListener() != null) {
                                getNewsFeedListener().onAvatarImageClick(post.getPostGroup().getTimeLineID());
                            }
                        });
                        pageName.setSpan(pageTouchableSpan, 0, pageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Only the first tagged user is named and linked; the rest are summarised as a
                // count. A null or empty tag list skips the tag phrase entirely.
                if (post.getTaggedUsers() != null && !post.getTaggedUsers().isEmpty()) {
                    SpannableString tagFromLabel;
                    tagFromLabel = new SpannableString(res.getString(R.string.newsfeed_tag_user_with));
                    tagFromLabel.setSpan(new RelativeSizeSpan(0.8f), 0, tagFromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tagFromLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_time_place)), 0, tagFromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String tagUserName = post.getTaggedUsers().get(0).getCompositeName();
                    SpannableString taggedUserName;
                    taggedUserName = new SpannableString(tagUserName);
                    taggedUserName.setSpan(new RelativeSizeSpan(1f), 0, taggedUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    taggedUserName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_title)), 0, taggedUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TouchableSpan tagTouchableSpan = new TouchableSpan();
                    tagTouchableSpan.setClickable(true);
                    tagTouchableSpan.setTimelineID(post.getTaggedUsers().get(0).getTimeLineID());
                    tagTouchableSpan.setLinkType(TouchableSpan.LinkType.normalText);
                    tagTouchableSpan.setOnClickListener(view -> {
                        if (getNewsFeedListener() != null) {
                            getNewsFeedListener().onAvatarImageClick(post.getTaggedUsers().get(0).getTimeLineID());
                        }
                    });
                    taggedUserName.setSpan(tagTouchableSpan, 0, taggedUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (post.getTaggedUsers().size() > 1) {
                        SpannableString andFromLabel = new SpannableString(res.getString(R.string.newsfeed_tag_user_and));
                        andFromLabel.setSpan(new RelativeSizeSpan(0.8f), 0, andFromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        andFromLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_time_place)), 0, andFromLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The count excludes the named user, so four tagged users give 3 for both
                        // the plural form choice and the number that String.format puts into the
                        // chosen string. The leading space is added on top of the separator space
                        // in the concat below.
                        String pluralString = res.getQuantityString(R.plurals.newsfeed_tag_user_others, post.getTaggedUsers().size() - 1);
                        String tagUsersOthers = " " + String.format(pluralString, post.getTaggedUsers().size() - 1);
                        SpannableString taggedUserOthers;
                        taggedUserOthers = new SpannableString(tagUsersOthers);
                        taggedUserOthers.setSpan(new RelativeSizeSpan(1f), 0, taggedUserOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        taggedUserOthers.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_title)), 0, taggedUserOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TouchableSpan usersOtherTouchableSpan = new TouchableSpan();
                        usersOtherTouchableSpan.setClickable(true);
                        usersOtherTouchableSpan.setLinkType(TouchableSpan.LinkType.normalText);
                        // This span carries no timeline ID; tapping the others text hands the
                        // whole post to onTaggedUsersClick so the receiver can list every tagged
                        // user.
                        usersOtherTouchableSpan.setOnClickListener(view -> {
                            if (getNewsFeedListener() != null) {
                                getNewsFeedListener().onTaggedUsersClick(post);
                            }
                        });
                        taggedUserOthers.setSpan(usersOtherTouchableSpan, 0, taggedUserOthers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Four layouts cover page present or not, and one or several tagged users.
                        // TextUtils.concat keeps the spans of each part, so every name stays
                        // separately tappable.
                        if (pageName.length() > 0) {
                            mNameText.setText(TextUtils.concat(userName, " ", fromLabel, " ",  pageName, " ",tagFromLabel, " ", taggedUserName, " ", andFromLabel, " ", taggedUserOthers));
                        } else {
                            mNameText.setText(TextUtils.concat(userName, " ",tagFromLabel, " ", taggedUserName, " ", andFromLabel, " ", taggedUserOthers));
                        }
                    } else {
                        if (pageName.length() > 0) {
                            mNameText.setText(TextUtils.concat(userName, " ", fromLabel, " ", pageName, " ",tagFromLabel, " ", taggedUserName));
                        } else {
                            mNameText.setText(TextUtils.concat(userName, " ",tagFromLabel, " ", taggedUserName));
                        }
                    }
                } else {
                    if (pageName.length() > 0) {
                        // No tags: the header is either name plus from label plus page name, or
                        // the name alone.
                        mNameText.setText(TextUtils.concat(userName, " ", fromLabel, " ", pageName));
                    } else {
                        mNameText.setText(userName);
                    }
                }
            } else {
                // Without an author the name is cleared and showImage receives an empty string in
                // place of a URL, so nothing from a previous post stays in the header.
                mNameText.setText("");
                mAvatarImage.showImage("");
            }

            // Plain posts never use the inner box, and all outer media containers start hidden
            // until the checks below show the ones this post needs.
            mSharedLayout.setVisibility(GONE);
            mPostImageLayout.setVisibility(GONE);
            mPostVideoFrame.setVisibility(GONE);
            mPostImageFrame.setVisibility(GONE);

            // The description is unescaped before display. A null or empty result hides both the
            // text and the continue-reading label, overriding the earlier default. Otherwise the
            // text ends as the spannable that Post.returnSpannableString builds from the
            // description and mentioned users, with descListener handling taps on its links.
            String description = AppUtils.getJavaUnEscapedString(post.getDescription());

            if (description == null || description.isEmpty()) {
                mPostText.setVisibility(GONE);
                mContinueReadText.setVisibility(GONE);
            } else {
                mPostText.setVisibility(VISIBLE);
                mPostText.setText(description);
                mPostText.setText(Post.returnSpannableString(description, descListener, post.getMentionedUsers()));
            }

            //Post image
            mImageCountText.setVisibility(GONE);
            // Starts with every badge and spinner hidden. removeDescBottomPadding stays true only
            // if none of the media branches below runs, and it then decides the description's
            // bottom padding.
            mPostImageProgressBar.setVisibility(GONE);
            mVideoCountText.setVisibility(GONE);
            mPostVideoProgressBar.setVisibility(GONE);
            boolean removeDescBottomPadding = true;
            mPostImageLayout.setVisibility(GONE);

            // An external video wins over uploaded videos because of the else-if, but the image
            // check below is separate, so a post with both a video and images shows both frames.
            if (post.getExtVideo() != null && post.getExtVideo().getVideoUrl() != null && !post.getExtVideo().getVideoUrl().isEmpty()) {
                mPostImageLayout.setVisibility(VISIBLE);
                mPostVideoFrame.setVisibility(VISIBLE);
                mVideoImage.setVisibility(VISIBLE);
                mVideoPlayIcon.setVisibility(VISIBLE);
                String thumbnailURL = post.getExtVideo().getThumbnailUrl();
                int imageWidth = post.getExtVideo().getThumbnailWidth();
                int imageHeight = post.getExtVideo().getThumbnailHeight();

                // An empty thumbnail URL skips sizing and loading, leaving the frame visible
                // without a new image.
                if (!thumbnailURL.isEmpty()) {

                    // With a zero dimension the layout params from an earlier bind are kept.
                    // Otherwise, for example, a 640 by 360 thumbnail on a 1080 pixel screen gives
                    // a ratio of 1.6875, and 360 times that truncates to 607.
                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoImage.getLayoutParams();
                        layoutParams.width = DeviceUtils.getScreenWidth();
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mVideoImage.setLayoutParams(layoutParams);
                    }

                    mPostVideoProgressBar.setVisibility(VISIBLE);
                    // Same Glide pattern as the ad: the failure callback hides the spinner and
                    // returns false, and the success callback sets the bitmap itself and returns
                    // true so the target does not set it a second time.
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mPostVideoProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mVideoImage.setImageBitmap(resource);
                                    mPostVideoProgressBar.setVisibility(GONE);
                                    mVideoImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mVideoImage);
                }
                // Any media shown means the description needs no extra bottom padding when the
                // count row is hidden.
                removeDescBottomPadding = false;
            } else if (post.getPostVideos() != null && !post.getPostVideos().isEmpty() && post.getPostVideos().get(0) != null) {
                // Only the first uploaded video's thumbnail is shown; a null first element skips
                // this branch, even if later entries exist.
                mPostImageLayout.setVisibility(VISIBLE);
                mPostVideoFrame.setVisibility(VISIBLE);
                mVideoImage.setVisibility(VISIBLE);
                mVideoPlayIcon.setVisibility(VISIBLE);

                String thumbnailURL = post.getPostVideos().get(0).getThumbnail();
                int imageWidth = post.getPostVideos().get(0).getThumbnailWidth();
                int imageHeight = post.getPostVideos().get(0).getThumbnailHeight();

                if (!thumbnailURL.isEmpty()) {

                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoImage.getLayoutParams();
                        layoutParams.width = DeviceUtils.getScreenWidth();
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mVideoImage.setLayoutParams(layoutParams);
                    }

                    mPostVideoProgressBar.setVisibility(VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mPostVideoProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mVideoImage.setImageBitmap(resource);
                                    mPostVideoProgressBar.setVisibility(GONE);
                                    mVideoImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mVideoImage);
                }
                removeDescBottomPadding = false;
            }
            // Only the first image is shown; a null first element skips the whole image section,
            // leaving the image frame hidden.
            if (post.getPostImages() != null && !post.getPostImages().isEmpty() && post.getPostImages().get(0) != null) {
                Post.PostImage image = post.getPostImages().get(0);
                mPostImageLayout.setVisibility(VISIBLE);
                mPostImageFrame.setVisibility(VISIBLE);
                mPostImage.setVisibility(VISIBLE);

                String thumbnailURL = image.getThumbnailUrl();
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                // The badge counts the images not shown, so five images display plus 4. With one
                // image it stays hidden from the reset above.
                if (post.getPostImages().size() > 1) {
                    mImageCountText.setVisibility(VISIBLE);
                    mImageCountText.setText("+" + (post.getPostImages().size() - 1));
                }

                if (!thumbnailURL.isEmpty()) {

                    // The image is sized to the full screen width with its own aspect ratio, for
                    // example 1000 by 1000 on a 1080 pixel screen becomes 1080 by 1080.
                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPostImage.getLayoutParams();
                        layoutParams.width = DeviceUtils.getScreenWidth();
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mPostImage.setLayoutParams(layoutParams);
                    }

                    mPostImageProgressBar.setVisibility(VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mPostImageProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mPostImage.setImageBitmap(resource);
                                    mPostImageProgressBar.setVisibility(GONE);
                                    mPostImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mPostImage);
                }
                // Marks that media is present, so the count block below will not add bottom
                // padding under the text.
                removeDescBottomPadding = false;
            }
            //PostActivity Count
            if (post.getLikesCount() <= 0 && post.getCommentsCount() <= 0 && post.getSharesCount() <= 0) {
                // With no likes, comments or shares the row is hidden. Without any media, 16dp of
                // bottom padding keeps the text off the card's bottom edge; with media, padding is
                // removed because the media area follows the text.
                mCountLayout.setVisibility(GONE);
                //bttom padding if image is not there
                if (removeDescBottomPadding) {
                    mPostText.setPadding(0, 0, 0, (int) AppUtils.dp2px(res, 16));
                } else {
                    mPostText.setPadding(0, 0, 0, 0);
                }
            } else {
                // With any count present the row itself supplies the spacing, so the description
                // padding is always cleared here.
                mCountLayout.setVisibility(View.VISIBLE);
                mPostText.setPadding(0, 0, 0, 0);

                // Each label shows the number followed by the plural form chosen for it, for
                // example 1 picks the singular and 3 the plural string.
                if (post.getLikesCount() > 0) {
                    mLikeCountText.setVisibility(View.VISIBLE);
                    mLikeCountText.setText(post.getLikesCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_like_count, post.getLikesCount()));
                } else {
                    mLikeCountText.setVisibility(GONE);
                }

                if (post.getCommentsCount() > 0) {
                    mCommentCountText.setVisibility(View.VISIBLE);
                    mCommentCountText.setText(post.getCommentsCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_comment_count, post.getCommentsCount()));
                    // Comments sit in the middle when a like label takes the start slot, and move
                    // to the start when likes are hidden.
                    if (post.getLikesCount() > 0) {
                        mCommentCountText.setGravity(Gravity.CENTER);
                    } else {
                        mCommentCountText.setGravity(Gravity.START);
                    }
                } else {
                    mCommentCountText.setVisibility(GONE);
                }

                if (post.getSharesCount() > 0) {
                    mShareCountText.setVisibility(View.VISIBLE);
                    mShareCountText.setText(post.getSharesCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_share_count, post.getSharesCount()));
                    // Shares go to the end when both other labels show, the centre when one does,
                    // and the start when alone. For example, 3 likes, 0 comments and 2 shares put
                    // the share label in the centre.
                    if ((post.getLikesCount() > 0) && (post.getCommentsCount() > 0)) {
                        mShareCountText.setGravity(Gravity.END);
                    } else if ((post.getLikesCount() > 0) || (post.getCommentsCount() > 0)) {
                        mShareCountText.setGravity(Gravity.CENTER);
                    } else {
                        mShareCountText.setGravity(Gravity.START);
                    }
                } else {
                    mShareCountText.setVisibility(GONE);
                }
            }
        }

        /**
         * Fills the header with the sharer and original author, fills the inner box with the
         * original post's text, media and counts, and puts the sharer's own text in mPostText.
         * When getSharedUser returns null the header block is skipped, so mNameText and
         * mAvatarImage are not updated by this method.
         */
        private void populateSharedLayout(Context context, final String feedType, final Post post) {
            Resources res = context.getResources();

            if (post.getSharedUser() != null) {
                final User user = post.getSharedUser();
                // On a share, the avatar shows the sharer, not the original author.
                mAvatarImage.showImage(user.getAvatarURL());

                // With an original author, the header reads sharer, shared label, author, then the
                // shared-post label; without one, it is just the sharer's name.
                if (post.getPostUser() != null) {
                    SpannableString userName;
                    SpannableString fromLabel;
                    SpannableString origUserName;
                    SpannableString sharedPostLabel;

                    userName = new SpannableString(user.getCompositeName());
                    fromLabel = new SpannableString(res.getString(R.string.newsfeed_shared));
                    origUserName = new SpannableString(post.getPostUser().getCompositeName());
                    sharedPostLabel = new SpannableString(res.getString(R.string.newsfeed_shared_post));

                    // The EXCLUSIVE_INCLUSIVE flag only matters if text is later inserted at a
                    // span's end; these strings are concatenated once and not edited, so the flag
                    // does not change what is displayed.
                    userName.setSpan(new RelativeSizeSpan(1f), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    fromLabel.setSpan(new RelativeSizeSpan(0.8f), 0, fromLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    origUserName.setSpan(new RelativeSizeSpan(1f), 0, origUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sharedPostLabel.setSpan(new RelativeSizeSpan(0.8f), 0, sharedPostLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    userName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_title)), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    fromLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_time_place)), 0, fromLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    origUserName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_title)), 0, origUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sharedPostLabel.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.newsfeed_item_time_place)), 0, sharedPostLabel.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    TouchableSpan degree1Span = new TouchableSpan();
                    degree1Span.setClickable(true);
                    degree1Span.setTimelineID(user.getTimeLineID());
                    degree1Span.setLinkType(TouchableSpan.LinkType.normalText);
                    degree1Span.setOnClickListener(view -> {
                        if (getNewsFeedListener() != null) {
                            getNewsFeedListener().onAvatarImageClick(user.getTimeLineID());
                        }
                    });
                    userName.setSpan(degree1Span, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    TouchableSpan degree2Span = new TouchableSpan();
                    degree2Span.setClickable(true);
                    degree2Span.setTimelineID(user.getTimeLineID());
                    degree2Span.setLinkType(TouchableSpan.LinkType.normalText);
                    // Reads the original author's timeline ID from the post at tap time, so the
                    // second name opens the author's timeline while the first opens the sharer's.
                    degree2Span.setOnClickListener(view -> {
                        if (getNewsFeedListener() != null) {
                            getNewsFeedListener().onAvatarImageClick(post.getPostUser().getTimeLineID());
                        }
                    });

                    origUserName.setSpan(degree2Span, 0, origUserName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // No separator is placed between the author's name and the shared-post label,
                    // so any spacing before that label has to come from the string resource
                    // itself.
                    mNameText.setText(TextUtils.concat(userName, " ", fromLabel, " ", origUserName, sharedPostLabel));
                } else {
                    SpannableString userName;
                    userName = new SpannableString(user.getCompositeName());
                    TouchableSpan degree1Span = new TouchableSpan();
                    degree1Span.setClickable(true);
                    degree1Span.setTimelineID(user.getTimeLineID());
                    degree1Span.setLinkType(TouchableSpan.LinkType.normalText);
                    degree1Span.setOnClickListener(view -> {
                        if (getNewsFeedListener() != null) {
                            getNewsFeedListener().onAvatarImageClick(user.getTimeLineID());
                        }
                    });
                    userName.setSpan(degree1Span, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    mNameText.setText(userName);
                }
            }

            // The inner box is always shown for shares. The original post's description comes from
            // getDescription, the same field a plain post uses for its own text.
            mSharedLayout.setVisibility(View.VISIBLE);
            String origPost = AppUtils.getJavaUnEscapedString(post.getDescription());

            if (origPost == null || origPost.isEmpty()) {
                mOrigDescText.setVisibility(View.GONE);
                mOrigContinueReadText.setVisibility(View.GONE);
            } else {
                mOrigDescText.setVisibility(View.VISIBLE);
                // Continue-reading starts visible; in truncated feeds the layout listener then
                // keeps it only for three or more lines, and full feeds hide it and remove the
                // line cap.
                mOrigContinueReadText.setVisibility(View.VISIBLE);
                mOrigDescText.setText(origPost);
                if (feedType.equals(Constants.FeedType.feed_item_truncated.toString())) {
                    mOrigDescText.setLayoutListener(layout -> {
                        int count = layout.getLineCount();
                        AppUtils.longInfo("LineCount: " + count);
                        if (count > 2) {
                            mOrigContinueReadText.setVisibility(VISIBLE);
                        } else {
                            mOrigContinueReadText.setVisibility(GONE);
                        }
                    });
                    mOrigDescText.setMaxLines(3);
                } else {
                    mOrigContinueReadText.setVisibility(GONE);
                    mOrigDescText.setMaxLines(Integer.MAX_VALUE);
                }
                // The scroll is reset and the final spannable, carrying the mention links and
                // descListener, replaces the plain text set earlier in this branch.
                mOrigDescText.scrollTo(0, 0);
                mOrigDescText.setText(Post.returnSpannableString(origPost, descListener, post.getMentionedUsers()));
            }

            //Shared Description - hide using share status
            String shareStatus = AppUtils.getJavaUnEscapedString(post.getNewDescription());

            // The sharer's added text comes from getNewDescription with its own mention list; when
            // it is absent, both the outer text and its continue-reading label are hidden.
            mPostText.setVisibility(GONE);
            if (shareStatus == null || shareStatus.isEmpty()) {
                mPostText.setVisibility(GONE);
                mContinueReadText.setVisibility(GONE);
            } else {
                mPostText.setVisibility(VISIBLE);
                mPostText.setPadding(0, 0, 0, 0);
                mPostText.setText(shareStatus);
                mPostText.setText(Post.returnSpannableString(shareStatus, descListener, post.getNewMentionedUsers()));
            }
            // For shares every outer media widget and the outer count row are hidden, since media
            // and counts are shown inside the inner box instead.
            mPostImageLayout.setVisibility(GONE);
            mPostImageFrame.setVisibility(GONE);
            mPostVideoFrame.setVisibility(GONE);
            mPostImage.setVisibility(GONE);
            mVideoImage.setVisibility(GONE);
            mPostImageProgressBar.setVisibility(GONE);
            mPostVideoProgressBar.setVisibility(GONE);
            mVideoPlayIcon.setVisibility(GONE);
            mImageCountText.setVisibility(GONE);
            mVideoCountText.setVisibility(GONE);
            mCountLayout.setVisibility(GONE);

            // The inner widgets are reset the same way before the checks below decide which of
            // them this share needs.
            mOrigImageProgressBar.setVisibility(GONE);
            mOrigPostVideoProgressBar.setVisibility(GONE);
            mOrigImageCountText.setVisibility(GONE);
            mOrigVideoCountText.setVisibility(GONE);
            mOrigPostImageLayout.setVisibility(GONE);
            mOrigPostImageFrame.setVisibility(GONE);
            mOrigPostVideoFrame.setVisibility(GONE);
            mOrigPostImage.setVisibility(GONE);
            mOrigVideoPlayIcon.setVisibility(GONE);

            // Same precedence as for plain posts: an external video over uploaded videos, with
            // images checked separately.
            if (post.getExtVideo() != null && post.getExtVideo().getVideoUrl() != null && !post.getExtVideo().getVideoUrl().isEmpty()) {
                mOrigPostImageLayout.setVisibility(VISIBLE);
                mOrigPostVideoFrame.setVisibility(VISIBLE);
                mOrigVideoImage.setVisibility(VISIBLE);
                mOrigVideoPlayIcon.setVisibility(VISIBLE);
                String thumbnailURL = post.getExtVideo().getThumbnailUrl();
                int imageWidth = post.getExtVideo().getThumbnailWidth();
                int imageHeight = post.getExtVideo().getThumbnailHeight();

                if (!thumbnailURL.isEmpty()) {

                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mOrigVideoImage.getLayoutParams();
                        // The inner box is narrower than the screen by 32dp. On a 1080 pixel
                        // screen at density 3 that is 1080 minus 96, so 984 wide, and a 640 by 360
                        // thumbnail then gets a ratio of 1.5375 and a height of 553.
                        layoutParams.width = (int) (DeviceUtils.getScreenWidth() - AppUtils.dp2px(res, 32));
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mOrigVideoImage.setLayoutParams(layoutParams);
                    }

                    mOrigPostVideoProgressBar.setVisibility(VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mOrigPostVideoProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mOrigPostVideoProgressBar.setVisibility(GONE);
                                    mOrigVideoImage.setImageBitmap(resource);
                                    mOrigVideoImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mOrigVideoImage);
                }
            } else if (post.getPostVideos() != null && !post.getPostVideos().isEmpty() && post.getPostVideos().get(0) != null) {

                // Only the first uploaded video's thumbnail is used for the inner preview.
                mOrigPostImageLayout.setVisibility(VISIBLE);
                mOrigPostVideoFrame.setVisibility(VISIBLE);
                mOrigVideoImage.setVisibility(VISIBLE);
                mOrigVideoPlayIcon.setVisibility(VISIBLE);

                String thumbnailURL = post.getPostVideos().get(0).getThumbnail();
                int imageWidth = post.getPostVideos().get(0).getThumbnailWidth();
                int imageHeight = post.getPostVideos().get(0).getThumbnailHeight();

                if (!thumbnailURL.isEmpty()) {

                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mOrigVideoImage.getLayoutParams();
                        layoutParams.width = (int) (DeviceUtils.getScreenWidth() - AppUtils.dp2px(res, 32));
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mOrigVideoImage.setLayoutParams(layoutParams);
                    }

                    mOrigPostVideoProgressBar.setVisibility(VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mOrigPostVideoProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mOrigPostVideoProgressBar.setVisibility(GONE);
                                    mOrigVideoImage.setImageBitmap(resource);
                                    mOrigVideoImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mOrigVideoImage);
                }
            }

            // Only the first image of the original post appears in the inner box, with a plus
            // badge for the remainder.
            if (post.getPostImages() != null && !post.getPostImages().isEmpty() && post.getPostImages().get(0) != null) {
                Post.PostImage image = post.getPostImages().get(0);
                mOrigPostImageLayout.setVisibility(VISIBLE);
                mOrigPostImageFrame.setVisibility(VISIBLE);
                mOrigPostImage.setVisibility(VISIBLE);

                String thumbnailURL = image.getThumbnailUrl();
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();

                if (post.getPostImages().size() > 1) {
                    mOrigImageCountText.setVisibility(VISIBLE);
                    mOrigImageCountText.setText("+" + (post.getPostImages().size() - 1));
                }

                if (!thumbnailURL.isEmpty()) {

                    // Uses the same inner width as the videos, screen width minus 32dp, so images
                    // and thumbnails line up within the box.
                    if (imageWidth != 0 && imageHeight != 0) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mOrigPostImage.getLayoutParams();
                        layoutParams.width = (int) (DeviceUtils.getScreenWidth() - AppUtils.dp2px(res, 32));
                        layoutParams.height = getImageHeight(layoutParams.width, imageWidth, imageHeight);
                        mOrigPostImage.setLayoutParams(layoutParams);
                    }

                    mOrigImageProgressBar.setVisibility(VISIBLE);
                    Glide.with(context)
                            .asBitmap()
                            .load(thumbnailURL)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    mOrigImageProgressBar.setVisibility(GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mOrigImageProgressBar.setVisibility(GONE);
                                    mOrigPostImage.setImageBitmap(resource);
                                    mOrigPostImage.setBackgroundColor(Color.WHITE);
                                    return true;
                                }
                            })
                            .into(mOrigPostImage);
                }
            }

            //PostActivity Count
            if (post.getLikesCount() <= 0 && post.getCommentsCount() <= 0 && post.getSharesCount() <= 0) {
                // Counts for a share appear in the inner box under the original post. They follow
                // the same rules as the outer row: hidden when all three are zero or less,
                // otherwise each label shows only for a positive value.
                mOrigCountLayout.setVisibility(GONE);
            } else {
                mOrigCountLayout.setVisibility(View.VISIBLE);

                if (post.getLikesCount() > 0) {
                    mOrigLikeCountText.setVisibility(View.VISIBLE);
                    mOrigLikeCountText.setText(post.getLikesCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_like_count, post.getLikesCount()));
                } else {
                    mOrigLikeCountText.setVisibility(GONE);
                }

                if (post.getCommentsCount() > 0) {
                    mOrigCommentCountText.setVisibility(View.VISIBLE);
                    mOrigCommentCountText.setText(post.getCommentsCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_comment_count, post.getCommentsCount()));

                    // Comments sit in the middle when likes are shown and at the start otherwise,
                    // the same as the outer row.
                    if (post.getLikesCount() > 0) {
                        mOrigCommentCountText.setGravity(Gravity.CENTER);
                    } else {
                        mOrigCommentCountText.setGravity(Gravity.START);
                    }
                } else {
                    mOrigCommentCountText.setVisibility(GONE);
                }

                if (post.getSharesCount() > 0) {
                    mOrigShareCountText.setVisibility(View.VISIBLE);
                    mOrigShareCountText.setText(post.getSharesCount() + " " + res.getQuantityString(R.plurals.newsfeed_item_share_count, post.getSharesCount()));

                    // Shares take the end, centre or start slot depending on how many of the other
                    // two labels are shown.
                    if ((post.getLikesCount() > 0) && (post.getCommentsCount() > 0)) {
                        mOrigShareCountText.setGravity(Gravity.END);
                    } else if ((post.getLikesCount() > 0) || (post.getCommentsCount() > 0)) {
                        mOrigShareCountText.setGravity(Gravity.CENTER);
                    } else {
                        mOrigShareCountText.setGravity(Gravity.START);
                    }
                } else {
                    mOrigShareCountText.setVisibility(GONE);
                }
            }
        }

        /**
         * Returns the height that keeps the source aspect ratio at parentWidth. Double.valueOf
         * makes the division floating point; with integer division, 1080 divided by 1200 would be
         * 0 and every height would collapse to 0. For example 1080, 1200 and 600 give a ratio of
         * 0.9 and a height of 540. The result is truncated, not rounded.
         */
        private int getImageHeight(int parentWidth, int width, int height) {
            int scaledHeight = 0;

            // A zero width returns 0 instead of dividing; floating division by zero would give
            // infinity, and casting that product to int yields Integer.MAX_VALUE.
            if (width == 0) return scaledHeight;

            double ratio = parentWidth / Double.valueOf(width);
            scaledHeight = (int) (height * ratio);
            return scaledHeight;
        }

        /**
         * Tap handler passed to Post.returnSpannableString for description spans. It expects the
         * tapped view's tag to hold a TouchableSpan; a null tag is ignored, and a tag of any other
         * type would throw on the cast.
         */
        View.OnClickListener descListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() == null) return;
                TouchableSpan touchableSpan = (TouchableSpan) v.getTag();

                AppUtils.longInfo("Tag: " + touchableSpan);

                if (getNewsFeedListener() != null) {
                    // Links report their URL, mentions their timeline ID and hashtags their text.
                    // Any other link type calls performClick on the root view, which fires the row
                    // listener set in populatePost and opens the post. With no feed listener, taps
                    // on descriptions do nothing.
                    if (touchableSpan.getLinkType().equals(TouchableSpan.LinkType.link)) {
                        getNewsFeedListener().onNewsFeedItemLinkClick(touchableSpan.getStringURL());
                    } else if (touchableSpan.getLinkType().equals(TouchableSpan.LinkType.mention)) {
                        getNewsFeedListener().onNewsFeedMentionClick(touchableSpan.getTimelineID());
                    } else if (touchableSpan.getLinkType().equals(TouchableSpan.LinkType.hashtag)) {
                        getNewsFeedListener().onNewsFeedHashtagClick(touchableSpan.getHashTagString());
                    } else {
                        mView.performClick();
                    }
                }
            }
        };
    }
}

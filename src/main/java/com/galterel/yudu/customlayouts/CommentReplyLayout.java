/*
 * Builds a card for one reply row in a RecyclerView and binds a reply Comment to it in the same
 * way as the comment row, with tappable text and reply-specific callbacks. The text view gets a
 * LinkMovementMethod and a spannable that Comment.returnSpannableString builds from the unescaped
 * description, descListener and the mentioned users. descListener reads a TouchableSpan from the
 * clicked view's tag and sends links, mentions and hashtags to the news-feed listener. Image, like
 * and reply taps go to onReplyImageClick, onReplyLikeClick and onReplyReplyClick. Avatar and arrow
 * taps share the comment callbacks.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;
import com.galterel.yudu.widgets.TouchableSpan;

public class CommentReplyLayout extends CardView {

    public CommentReplyLayout(Context context) {
        super(context);
        inflate(context, R.layout.comment_reply_item_layout, this);
        // Sized as a RecyclerView item: it matches the parent's width and wraps its content's
        // height.
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public CommentHolder initViews() {
        // Each call wraps this card in a new holder.
        CommentHolder viewHolder = new CommentHolder(this);
        return viewHolder;
    }

    public static class CommentHolder extends BaseViewHolder {

        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mTitleText;
        private AutoLinkTextView mCommentText;
        private QImageView mCommentImageView;
        private CustomTextView mTimeText;
        private CustomTextView mLikeButton;
        private CustomTextView mReplyButton;
        private ImageView mArrowImage;

        /**
         * Child views are found once here, so every bind reuses the same references.
         */
        CommentHolder(View view) {
            super(view);
            mView = view;
            mAvatarImage = mView.findViewById(R.id.id_avatar_image);
            mTitleText = mView.findViewById(R.id.id_item_title_text);
            mCommentText = mView.findViewById(R.id.id_item_comment_text);
            mCommentImageView = mView.findViewById(R.id.id_comment_image_view);
            mTimeText = mView.findViewById(R.id.id_item_time_text);
            mLikeButton = mView.findViewById(R.id.id_like_btn);
            mReplyButton = mView.findViewById(R.id.id_reply_btn);
            mArrowImage = mView.findViewById(R.id.id_right_arrow_icon);
        }

        @Override
        public void populateCommentItem(final Comment comment) {

            // Called before the null guard, so the base class receives the comment even when it is
            // null.
            super.populateCommentItem(comment);

            Context context = mView.getContext();
            if(context == null || comment == null) return;
            Resources resources = context.getResources();

            // Hidden up front so a recycled holder does not keep the previous reply's image; only
            // a non-empty first URL shows it again.
            mCommentImageView.setVisibility(View.GONE);

            // A missing user skips the avatar and name, which keep their current contents.
            if(comment.getCommentUser() != null) {
                User commentedUser = comment.getCommentUser();
                mAvatarImage.showImage(commentedUser.getAvatarURL());
                mTitleText.setText(commentedUser.getCompositeName());
            }

            // The image list must not be null. Only its first entry is shown.
            if(!comment.getImagesList().isEmpty()) {
                String imageUrl = comment.getImagesList().get(0);
                if(!TextUtils.isEmpty(imageUrl)) {
                    mCommentImageView.setVisibility(View.VISIBLE);
                    mCommentImageView.showImage(imageUrl);
                }
            }

            // LinkMovementMethod lets clickable spans in the text receive taps.
            mCommentText.setMovementMethod(LinkMovementMethod.getInstance());
            final String html = AppUtils.getJavaUnEscapedString(comment.getDescription());
            // The scroll offset is reset because the movement method can scroll the text;
            // otherwise a reused view would start where the last reply left it.
            mCommentText.scrollTo(0, 0);
            mCommentText.setText(Comment.returnSpannableString(html, descListener, comment.getMentionedUsers()));
            mTimeText.setText(DateTimeUtils.getElapsedTime(context,
                    DateTimeUtils.getDate(comment.getCommentDate(), comment.getTimezone())));

            // The selected flag and the label follow isLikeStatus, and a positive count is
            // appended after a space. Example: not liked with 12 likes gives the unselected label,
            // a space and 12; liked with 0 likes gives the selected label only.
            if(comment.isLikeStatus()) {
                mLikeButton.setSelected(true);
                if(comment.getLikeCount() > 0) {
                    mLikeButton.setText(TextUtils.concat(resources.getString(R.string.newsfeed_item_like_btn_selected), " ", String.valueOf(comment.getLikeCount())));
                } else {
                    mLikeButton.setText(TextUtils.concat(resources.getString(R.string.newsfeed_item_like_btn_selected)));
                }
            } else {
                mLikeButton.setSelected(false);
                if(comment.getLikeCount() > 0) {
                    mLikeButton.setText(TextUtils.concat(resources.getString(R.string.newsfeed_item_like_btn), " ", String.valueOf(comment.getLikeCount())));
                } else {
                    mLikeButton.setText(TextUtils.concat(resources.getString(R.string.newsfeed_item_like_btn)));
                }
            }

            // The arrow is shown for editable replies only. Its tap sends the reply and the arrow
            // view to onCommentMoreClicked.
            if(comment.isEditable()) {
                mArrowImage.setVisibility(View.VISIBLE);
            } else {
                mArrowImage.setVisibility(View.GONE);
            }

            // Listeners are set on every bind and capture this bind's comment. The news-feed
            // listener is read at tap time, so taps are dropped while none is set.
            mAvatarImage.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentAvatarClick(comment);
                }
            });

            mCommentImageView.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onReplyImageClick(comment);
                }
            });

            mLikeButton.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onReplyLikeClick(comment);
                }
            });

            mReplyButton.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onReplyReplyClick(comment);
                }
            });

            mArrowImage.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentMoreClicked(comment,v);
                }
            });
        }

        /**
         * One instance per holder, created with the holder and reused across binds. The clicked
         * view must carry a TouchableSpan as its tag. A null tag is ignored, and a tag of any
         * other type would fail the cast.
         */
        View.OnClickListener descListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() == null) return;
                TouchableSpan touchableSpan = (TouchableSpan) view.getTag();
                // Logs the tag through AppUtils.longInfo before dispatching.
                AppUtils.longInfo("Tag: " + touchableSpan);
                // Without a news-feed listener nothing happens, not even the fallback click below.
                if (getNewsFeedListener() != null) {
                    // Dispatches by link type: a link passes its URL, a mention its timeline ID
                    // and a hashtag its tag string. Any other type falls back to performClick on
                    // the whole row view, which runs whatever click listener that view has.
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

        /**
         * Resolves a tap the same way as the comment row: subclasses get either the first URL
         * under the finger or the plain-text callback.
         */
        abstract class TextViewLinkHandler extends LinkMovementMethod {

            @Override
            public boolean onTouchEvent(TextView textView, Spannable spannableString, MotionEvent motionEvent) {

                // Only ACTION_UP is resolved here; other actions keep LinkMovementMethod's
                // behaviour.
                if(motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(textView, spannableString, motionEvent);
                }

                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                //Now because the characters might be right at the edge, we should strip off any padding that might occur around the edges
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                //Lastly, because long text and large line heights might scroll us, we want to add this in to the coordinates we're interested in.
                x += textView.getScrollX();
                y += textView.getScrollY();

                //Now we can get the offset in the textView where the user is trying to click
                Layout layout = textView.getLayout();
                // Example: a lift at y = 90 with 10 px top padding and scrollY 40 gives y = 120
                // inside the laid-out text. getLineForVertical picks the line at that height, and
                // getOffsetForHorizontal picks the nearest character on it.
                int startCharacterOffset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

                // An empty range at the offset matches the spans that cover that character;
                // links[0] is used if several overlap.
                URLSpan[] links = spannableString.getSpans(startCharacterOffset, startCharacterOffset, URLSpan.class);

                if(links.length != 0) {
                    onLinkClick(links[0].getURL());
                } else {
                    onTextClick();
                }

                // Reports every lift as handled, whether or not it hit a link.
                return true;
            }

            /**
             * Callback for when a link in the text is clicked.
             * @param stringURL The url associated with the current span
             */
            abstract public void onLinkClick(String stringURL);

            /**
             * Callback for when non link is clicked in the text.
             */
            abstract public void onTextClick();
        }
    }

}

/*
 * Builds a card that serves as one comment row in a RecyclerView and binds a Comment to it. The
 * constructor inflates the row layout into the card. initViews wraps the card in a CommentHolder,
 * and populateCommentItem then fills it from a Comment. Binding sets the avatar, name, first
 * attached image, text, relative time, like state and edit arrow. It also installs click listeners
 * that pass the comment to the news-feed listener held by BaseViewHolder. The nested
 * TextViewLinkHandler turns a finger lift on a TextView into either a link callback or a
 * plain-text callback.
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

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class CommentItemLayout extends CardView {

    public CommentItemLayout(Context context) {
        super(context);
        inflate(context, R.layout.comments_item_layout, this);
        // RecyclerView.LayoutParams are used because the card is handed to a RecyclerView as an
        // item view: it takes the full width, and its height wraps the content.
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public CommentHolder initViews() {
        // Returns a fresh holder on every call; the holder looks up its child views once, in its
        // constructor.
        CommentHolder viewHolder = new CommentHolder(this);
        return viewHolder;
    }

    public static class CommentHolder extends BaseViewHolder {

        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mTitleText;
        private CustomTextView mCommentText;
        private QImageView mCommentImageView;
        private CustomTextView mTimeText;
        private CustomTextView mLikeButton;
        private CustomTextView mReplyButton;
        private ImageView mArrowImage;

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

            // The base call runs before the null checks below, so it also receives a null comment.
            super.populateCommentItem(comment);

            Context context = mView.getContext();
            if(context == null || comment == null) return;
            Resources resources = context.getResources();

            // Reset first because holders are recycled. The image stays hidden unless this comment
            // has a non-empty first image URL.
            mCommentImageView.setVisibility(View.GONE);

            // When the comment has no user, the avatar and title are left as they were.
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

            // The description passes through AppUtils.getJavaUnEscapedString before display. The
            // time text parses the comment date in the comment's own timezone, and
            // DateTimeUtils.getElapsedTime formats the result.
            mCommentText.setText(AppUtils.getJavaUnEscapedString(comment.getDescription()));
            mTimeText.setText(DateTimeUtils.getElapsedTime(context,
                    DateTimeUtils.getDate(comment.getCommentDate(), comment.getTimezone())));

            // The selected state and the label change together, and the count is appended after a
            // space only when it is positive. Example: liked with 3 likes gives the selected
            // label, a space and 3; not liked with 0 likes gives the plain label alone.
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

            // Only editable comments show the arrow. Its click passes the comment and the arrow
            // view to onCommentMoreClicked.
            if(comment.isEditable()) {
                mArrowImage.setVisibility(View.VISIBLE);
            } else {
                mArrowImage.setVisibility(View.GONE);
            }

            // Each bind replaces the previous listeners, so each lambda captures the comment of
            // the current bind. The news-feed listener is fetched at click time, and a click does
            // nothing when none is set.
            mAvatarImage.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentAvatarClick(comment);
                }
            });

            mCommentImageView.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentImageClick(comment);
                }
            });

            mLikeButton.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onLikeClick(comment);
                }
            });

            mReplyButton.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onReplyClick(comment);
                }
            });

            mArrowImage.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentMoreClicked(comment,v);
                }
            });
        }

        /**
         * Abstract link-aware movement method. Subclasses supply onLinkClick and onTextClick, and
         * this class decides which one a tap reaches.
         */
        abstract class TextViewLinkHandler extends LinkMovementMethod {

            @Override
            public boolean onTouchEvent(TextView textView, Spannable spannableString, MotionEvent motionEvent) {

                // Down and move events keep the default LinkMovementMethod handling; only the lift
                // is resolved here.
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
                // Example: a lift at x = 120 on a view with 20 px total left padding and scrollX 0
                // gives x = 100. The line under y is then found, and the character nearest 100 px
                // on that line gives the offset.
                int startCharacterOffset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

                // A zero-length range at that offset returns the URLSpans covering that character;
                // when several match, the first one is used.
                URLSpan[] links = spannableString.getSpans(startCharacterOffset, startCharacterOffset, URLSpan.class);

                if(links.length != 0) {
                    onLinkClick(links[0].getURL());
                } else {
                    onTextClick();
                }

                // Every lift is consumed, whether it hit a link or plain text.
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

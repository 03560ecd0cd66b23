/*
 * Builds a clickable card that stands in for a comment's hidden replies in a RecyclerView.
 * populateCommentItem chooses a singular or plural label from the size of the comment's reply
 * list, which must be non-null. A tap on the card reports the comment's ID through
 * onCommentTruncateClicked.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.widgets.CustomTextView;

public class CommentTruncateLayout extends CardView {

    public CommentTruncateLayout(Context context) {
        super(context);
        inflate(context, R.layout.comment_reply_truncate_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public CommentHolder initViews() {
        CommentHolder viewHolder = new CommentHolder(this);
        return viewHolder;
    }

    public static class CommentHolder extends BaseViewHolder {

        private View mView;

        private CustomTextView mTruncateText;

        CommentHolder(View view) {
            super(view);
            mView = view;
            mTruncateText = mView.findViewById(R.id.id_truncate_text);
        }

        @Override
        public void populateCommentItem(final Comment comment) {
            super.populateCommentItem(comment);

            Context context = mView.getContext();
            if(context == null || comment == null) return;

            int replyCount = comment.getReplyList().size();
            // More than two replies use the plural format with replyCount - 1; two or fewer use
            // the singular text. Example: 5 replies put 4 into the plural string, 3 replies put 2,
            // and 2 replies give the singular text.
            if(replyCount > 2) {
                mTruncateText.setText(String.format(context.getResources().getString(R.string.comment_truncate_text_plural), replyCount - 1));
            } else {
                mTruncateText.setText(context.getResources().getString(R.string.comment_truncate_text_singular));
            }

            // The whole card is the tap target. With no news-feed listener set, a tap does
            // nothing.
            mView.setOnClickListener(v -> {
                if(getNewsFeedListener() != null) {
                    getNewsFeedListener().onCommentTruncateClicked(comment.getCommentId());
                }
            });
        }
    }

}

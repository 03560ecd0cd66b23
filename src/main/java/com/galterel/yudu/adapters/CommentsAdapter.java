/*
 * Feeds a RecyclerView with a post and its comment thread from one shared list of Objects,
 * choosing each row's layout from its position and comment type. getItemViewType decides the row
 * type, onCreateViewHolder builds the matching layout and wires its click callbacks, and
 * onBindViewHolder casts the entry at that position back to Post or Comment to fill it. Callers
 * fill the list through getObjectList and pick the layout rules with setScreenType before rows are
 * requested. Click events go to the registered CommentsListener, and the position-based ones carry
 * the row's current adapter position.
 */
package com.galterel.yudu.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.core.Constants;
import com.galterel.yudu.customlayouts.CommentItemLayout;
import com.galterel.yudu.customlayouts.CommentReplyLayout;
import com.galterel.yudu.customlayouts.CommentTruncateLayout;
import com.galterel.yudu.customlayouts.EmptyDividerLayout;
import com.galterel.yudu.customlayouts.FeedPostLayout;
import com.galterel.yudu.datastructures.Comment;
import com.galterel.yudu.datastructures.Post;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Layout mode read by getItemViewType. 1002 means every entry is a Comment. Any other value,
     * including the default 0, expects the post at index 0 and a divider slot at index 1.
     */
    private int mScreenType;
    /**
     * Mixed list of a Post and Comment entries. The adapter never copies it or notifies on it, so
     * changes made through getObjectList reach the view only after the caller notifies the
     * adapter.
     */
    private ArrayList<Object> mObjectList = new ArrayList<>();
    /**
     * May be null. Every forwarding callback checks it at click time, so it can be set or replaced
     * after holders already exist.
     */
    private CommentsListener mCommentsListener;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType outside the five handled below. In that case no listener is
        // attached and null is returned.
        BaseViewHolder holder = null;

        // Each branch builds a custom layout whose initViews returns the holder for it. Reply and
        // truncated rows get their own layouts, even though they bind the same way as comments.
        if(viewType == Constants.FeedType.feed_item.getIntType()){
            FeedPostLayout feedPostLayout = new FeedPostLayout(parent.getContext());
            holder = feedPostLayout.initViews();
        }else if(viewType == Constants.FeedType.empty.getIntType()){
            EmptyDividerLayout emptyDividerLayout = new EmptyDividerLayout(parent.getContext());
            holder = emptyDividerLayout.initViews();
        }else if(viewType == Constants.FeedType.comment.getIntType()){
            CommentItemLayout commentItemLayout = new CommentItemLayout(parent.getContext());
            holder = commentItemLayout.initViews();
        } else if (viewType == Constants.FeedType.reply.getIntType()) {
            CommentReplyLayout commentReplyLayout = new CommentReplyLayout(parent.getContext());
            holder = commentReplyLayout.initViews();
        } else if (viewType == Constants.FeedType.comment_reply_truncated.getIntType()) {
            CommentTruncateLayout commentTruncateLayout = new CommentTruncateLayout(parent.getContext());
            holder = commentTruncateLayout.initViews();
        }

        if(holder != null){
            final BaseViewHolder finalHolder = holder;
            // One anonymous listener per holder passes clicks on to mCommentsListener. The
            // callbacks with no CommentsListener counterpart (what's-on-mind, photo, video, tag,
            // ad, service see-all) are left empty, so those clicks are dropped.
            holder.setNewsFeedListener(new BaseViewHolder.NewsFeedListener() {
                @Override
                public void onWhatsOnMindClicked() {

                }

                @Override
                public void onPhotoClick() {

                }

                @Override
                public void onVideoClick() {

                }

                @Override
                public void onTagClick() {

                }

                @Override
                public void onAvatarImageClick(long userId) {
                    if(mCommentsListener != null){
                        mCommentsListener.onAvatarImageClick(userId);
                    }
                }

                @Override
                public void onTaggedUsersClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onTaggedUsersClick(post);
                    }
                }

                @Override
                public void onMoreOptionsClick(Post post, View view) {
                    if(mCommentsListener != null){
                        mCommentsListener.onMoreOptionsClick(post, view);
                    }
                }

                @Override
                public void onNewsfeedItemClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onNewsfeedItemClick(post);
                    }
                }

                @Override
                public void onNewsFeedItemLinkClick(String link) {
                    if(mCommentsListener != null){
                        mCommentsListener.onNewsFeedItemLinkClick(link);
                    }
                }

                @Override
                public void onNewsFeedHashtagClick(String hashtag) {
                    if(mCommentsListener != null){
                        mCommentsListener.onNewsFeedHashtagClick(hashtag);
                    }
                }

                @Override
                public void onNewsFeedMentionClick(long userId) {
                    if(mCommentsListener != null){
                        mCommentsListener.onNewsFeedMentionClick(userId);
                    }
                }

                @Override
                public void onPostImageItemClick(Post post) {
                    if(mCommentsListener != null){
                        // getAdapterPosition is read when the click happens, not when the holder
                        // was built, so it follows later inserts and removals. It can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        mCommentsListener.onPostImageItemClick(post, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onPostVideoIconClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onPostVideoIconClick(post, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onCommentAvatarClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onCommentAvatarClick(comment);
                    }
                }

                @Override
                public void onLikesCountClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onLikesCountClick(post);
                    }
                }

                @Override
                public void onCommentCountClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onCommentCountClick(post);
                    }
                }

                @Override
                public void onShareCountClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onShareCountClick(post);
                    }
                }

                @Override
                public void onLikeClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onLikeClick(post);
                    }
                }

                @Override
                public void onLikeClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onLikeClick(comment);
                    }
                }

                @Override
                public void onReplyLikeClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onReplyLikeClick(comment);
                    }
                }

                @Override
                public void onCommentClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onCommentClick(post);
                    }
                }

                @Override
                public void onCommentImageClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onCommentImageClick(comment);
                    }
                }

                @Override
                public void onShareClick(Post post) {
                    if(mCommentsListener != null){
                        mCommentsListener.onShareClick(post);
                    }
                }

                @Override
                public void onReplyClick(Comment comment) {
                    if(mCommentsListener != null){
                        // Uses the same click-time position lookup as the image and video
                        // callbacks, so the listener gets the row's place in the list as it stands
                        // now.
                        mCommentsListener.onReplyClick(comment, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onReplyImageClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onReplyImageClick(comment);
                    }
                }

                @Override
                public void onReplyReplyClick(Comment comment) {
                    if(mCommentsListener != null){
                        mCommentsListener.onReplyReplyClick(comment, finalHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onAdClick(Post post) {

                }

                @Override
                public void onServiceSeeAllClicked() {

                }

                @Override
                public void onCommentMoreClicked(Comment comment, View v) {
                   if(mCommentsListener != null){
                        mCommentsListener.onCommentMoreClicked(comment,v);
                    }
                }

                @Override
                public void onCommentTruncateClicked(long commentId) {
                    if(mCommentsListener != null){
                        // The id is passed on unchanged; the listener's own parameter is named
                        // parentId.
                        mCommentsListener.onCommentTruncateClicked(commentId);
                    }
                }

            });
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Dispatches on the type chosen by getItemViewType. Each cast holds only while the list
        // keeps the shape that method assumes: a Post at index 0 outside screen type 1002, and
        // Comments at every comment position.
        if (holder.getItemViewType() == Constants.FeedType.feed_item.getIntType()) {
            Post post = (Post) mObjectList.get(position);
            holder.populateFeedItem(Constants.FeedType.feed_item.toString(), post);

        } else if (holder.getItemViewType() == Constants.FeedType.header.getIntType()) {
            // Header rows ignore the list entry and pass the comment type code with an empty
            // title.
            holder.populateHeaderLayout(Constants.FeedType.comment.getIntType(),"");

        } else if (holder.getItemViewType() == Constants.FeedType.comment.getIntType()) {
            // Comment, reply and truncated rows all bind through populateCommentItem, so they
            // differ only by the layout built in onCreateViewHolder. Empty divider rows match no
            // branch and are left unbound.
            holder.populateCommentItem((Comment) mObjectList.get(position));
        } else if (holder.getItemViewType() == Constants.FeedType.reply.getIntType()) {
            holder.populateCommentItem((Comment) mObjectList.get(position));
        } else if (holder.getItemViewType() == Constants.FeedType.comment_reply_truncated.getIntType()) {
            holder.populateCommentItem((Comment) mObjectList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In this screen type the list holds only comments, without the post and divider rows
        if(mScreenType == 1002){
            // Every entry is cast to Comment here, so a Post in the list in this mode throws
            // ClassCastException.
            Comment parentComment = (Comment) mObjectList.get(position);
            if(parentComment.getCommentType() == Constants.FeedType.comment.getIntType()){
                return Constants.FeedType.comment.getIntType();
            }
            else if(parentComment.getCommentType() == Constants.FeedType.reply.getIntType()){
                return Constants.FeedType.reply.getIntType();
            }
            else if (parentComment.getCommentType() == Constants.FeedType.comment_reply_truncated.getIntType()) {
                return Constants.FeedType.comment_reply_truncated.getIntType();
            }
            else{
                // Any comment type other than the three known ones is shown as an empty divider
                // row.
                return Constants.FeedType.empty.getIntType();
            }
        }
        else {
            // Outside 1002 the first two slots are fixed. Index 0 is the post. Index 1 is a
            // divider whose entry is never read, but it must still be present so that comments
            // start at index 2. For a list [post, x, c1, c2], the types are feed_item, empty, and
            // then each comment's own type, and getItemCount is 4.
            if(position == 0){
                return Constants.FeedType.feed_item.getIntType();
            }
            else if(position == 1){
                return Constants.FeedType.empty.getIntType();
            }
            else{
                Comment parentComment = (Comment) mObjectList.get(position);
                if(parentComment.getCommentType() == Constants.FeedType.comment.getIntType()){
                    return Constants.FeedType.comment.getIntType();
                }
                else if(parentComment.getCommentType() == Constants.FeedType.reply.getIntType()){
                    return Constants.FeedType.reply.getIntType();
                }
                else if (parentComment.getCommentType() == Constants.FeedType.comment_reply_truncated.getIntType()) {
                    return Constants.FeedType.comment_reply_truncated.getIntType();
                }
                else{
                    return Constants.FeedType.empty.getIntType();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // mObjectList starts non-null, so this normally returns the list size. An empty list shows
        // no rows, not even the post.
        return mObjectList != null ? mObjectList.size() : 0;
    }

    /**
     * Takes effect the next time getItemViewType runs. Rows already on screen keep their types
     * until the adapter is notified.
     */
    public void setScreenType(int screenType){
        mScreenType = screenType;
    }

    /**
     * Returns the live list, not a copy; callers fill and edit it in place.
     */
    public ArrayList<Object> getObjectList() {
        return mObjectList;
    }

    /**
     * An abstract class rather than an interface, so a listener must implement all 24 callbacks.
     * The int position arguments come from the holder's adapter position at click time.
     */
    public abstract static class CommentsListener {
        public abstract void onAvatarImageClick(long userId);
        public abstract void onTaggedUsersClick(Post post);
        public abstract void onMoreOptionsClick(Post post,View view);
        public abstract void onNewsfeedItemClick(Post post);
        public abstract void onNewsFeedItemLinkClick(String link);
        public abstract void onNewsFeedHashtagClick(String hashtag);
        public abstract void onNewsFeedMentionClick(long userId);
        public abstract void onPostImageItemClick(Post post, int position);
        public abstract void onPostVideoIconClick(Post post, int position);
        public abstract void onCommentAvatarClick(Comment comment);
        public abstract void onLikesCountClick(Post post);
        public abstract void onCommentCountClick(Post post);
        public abstract void onShareCountClick(Post post);
        public abstract void onLikeClick(Post post);
        public abstract void onLikeClick(Comment comment);
        public abstract void onReplyLikeClick(Comment comment);
        public abstract void onCommentClick(Post post);
        public abstract void onCommentImageClick(Comment comment);
        public abstract void onShareClick(Post post);
        public abstract void onReplyClick(Comment comment, int position);
        public abstract void onReplyImageClick(Comment comment);
        public abstract void onReplyReplyClick(Comment comment, int position);
        public abstract void onCommentMoreClicked(Comment comment, View v);
        public abstract void onCommentTruncateClicked(long parentId);

    }

    /**
     * Replaces any previous listener; passing null turns off all forwarding.
     */
    public void setCommentsListener(CommentsListener listener) {
        this.mCommentsListener = listener;

    }
}

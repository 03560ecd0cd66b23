package com.galterel.yudu.datastructures;

import android.text.SpannableStringBuilder;
import android.view.View;

import java.util.ArrayList;

/**
 * A comment on a post, or a reply to one (then mParentComment is the comment). mCommentType is a
 * Constants.FeedType int type: comment, reply or comment_reply_truncated.
 */
public class Comment {
    private int mCommentType;
    private long mCommentId;
    private String mDescription;
    private boolean mLikeStatus;
    private int mLikeCount;
    private boolean mEditable;
    private String mCommentDate;
    private String mTimezone;
    private User mCommentUser;
    private Comment mParentComment;
    private ArrayList<String> mImagesList = new ArrayList<>();
    private ArrayList<Comment> mReplyList = new ArrayList<>();
    private ArrayList<User> mMentionedUsers = new ArrayList<>();

    /**
     * Same spans as for a post description.
     */
    public static SpannableStringBuilder returnSpannableString(String text, View.OnClickListener clickListener, ArrayList<User> mentionedUsers) {
        return Post.returnSpannableString(text, clickListener, mentionedUsers);
    }

    public int getCommentType() {
        return mCommentType;
    }

    public void setCommentType(int commentType) {
        this.mCommentType = commentType;
    }

    public long getCommentId() {
        return mCommentId;
    }

    public void setCommentId(long commentId) {
        this.mCommentId = commentId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public boolean isLikeStatus() {
        return mLikeStatus;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.mLikeStatus = likeStatus;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        this.mLikeCount = likeCount;
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
    }

    public String getCommentDate() {
        return mCommentDate;
    }

    public void setCommentDate(String commentDate) {
        this.mCommentDate = commentDate;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }

    public User getCommentUser() {
        return mCommentUser;
    }

    public void setCommentUser(User commentUser) {
        this.mCommentUser = commentUser;
    }

    public Comment getParentComment() {
        return mParentComment;
    }

    public void setParentComment(Comment parentComment) {
        this.mParentComment = parentComment;
    }

    public ArrayList<String> getImagesList() {
        return mImagesList;
    }

    public ArrayList<Comment> getReplyList() {
        return mReplyList;
    }

    public void setReplyList(ArrayList<Comment> replyList) {
        this.mReplyList = replyList;
    }

    public ArrayList<User> getMentionedUsers() {
        return mMentionedUsers;
    }
}

package com.galterel.yudu.datastructures;

import java.util.Date;

/**
 * One chat message. mMessageTime is parsed from the created date and orders the conversation.
 */
public class ChatMessage {
    private long mMessageId;
    private long mUserId;
    private long mThreadId;
    private String mMessageBody;
    private String mCreatedDate;
    private String mUpdatedDate;
    private Date mMessageTime;
    /**
     * True for a message sent by the logged-in user.
     */
    private boolean mSendMessage;

    public void setMessageId(long messageId) {
        this.mMessageId = messageId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public void setThreadId(long threadId) {
        this.mThreadId = threadId;
    }

    public String getMessageBody() {
        return mMessageBody;
    }

    public void setMessageBody(String messageBody) {
        this.mMessageBody = messageBody;
    }

    public String getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.mCreatedDate = createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.mUpdatedDate = updatedDate;
    }

    public Date getMessageTime() {
        return mMessageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.mMessageTime = messageTime;
    }

    public boolean isSendMessage() {
        return mSendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.mSendMessage = sendMessage;
    }
}

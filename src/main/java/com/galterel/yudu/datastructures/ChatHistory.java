package com.galterel.yudu.datastructures;

import java.util.ArrayList;

/**
 * The conversation with one user: its thread id (0 while none exists), the other user and the
 * messages.
 */
public class ChatHistory {
    private long mThreadId;
    private User mChatUser = new User();
    private ArrayList<ChatMessage> mMessagesList = new ArrayList<>();

    public long getThreadId() {
        return mThreadId;
    }

    public void setThreadId(long threadId) {
        this.mThreadId = threadId;
    }

    public User getChatUser() {
        return mChatUser;
    }

    public void setChatUser(User chatUser) {
        this.mChatUser = chatUser;
    }

    public ArrayList<ChatMessage> getMessagesList() {
        return mMessagesList;
    }
}

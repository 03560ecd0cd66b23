/*
 * Shows the messages of one ChatHistory as chat bubbles, choosing for each message between a
 * layout for sent messages and one for received ones. getItemViewType reads isSendMessage on the
 * message at that position, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder by its type and fills it. Both holders show the unescaped body and an
 * elapsed-time label. The sent layout shows the avatar of AppContext.get().getUser_2(), and the
 * received layout shows the chat user's avatar from the adapter's current history.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ChatHistory;
import com.galterel.yudu.datastructures.ChatMessage;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;

public class ChatMessagesAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private ChatHistory mChatHistory;
    private WeakReference<Context> mContextRef;

    public interface AdapterListener {
        void onOtherProfileIconClicked();
    }

    public ChatMessagesAdapter(ChatHistory chatHistory) {
        super();
        mChatHistory = chatHistory;
    }

    /**
     * The int values serve as RecyclerView view types: 0 for sent and 1 for received.
     * onCreateViewHolder treats any value other than 0 as received.
     */
    private enum ChatItemType {
        chatTypeMe(0),
        chatTypeOthers(1);

        private final int value;

        private ChatItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Captured only on the first holder creation and kept after that.
        if (mContextRef == null)
            mContextRef = new WeakReference<>(parent.getContext());
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        BaseViewHolder viewHolder;
        if (viewType == ChatItemType.chatTypeMe.getValue()) {
            view = inflater.inflate(R.layout.chat_messages_me_layout, parent, false);
            viewHolder = new ChatMessageMeTypeHolder(view);
        }
        else {
            view = inflater.inflate(R.layout.chat_messages_other_layout, parent, false);
            viewHolder = new ChatMessageOthersTypeHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Getting message instance
        ChatMessage chatMessage = mChatHistory.getMessagesList().get(position);
        // The cast follows the holder's own view type, which RecyclerView set from
        // getItemViewType, so each message reaches the holder class built for its side.
        if (holder.getItemViewType() == ChatItemType.chatTypeOthers.getValue()) {
            ((ChatMessageOthersTypeHolder) holder).populateForChatMessagesOthers(chatMessage);
        }
        else if (holder.getItemViewType() == ChatItemType.chatTypeMe.getValue()) {
            ((ChatMessageMeTypeHolder)holder).populateForChatMessagesMine(chatMessage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage mMessage = mChatHistory.getMessagesList().get(position);
        // Sent messages map to chatTypeMe and all others to chatTypeOthers; for example, a list of
        // one sent and one received message gives types 0 and 1.
        return mMessage.isSendMessage() ? ChatItemType.chatTypeMe.getValue() : ChatItemType.chatTypeOthers.getValue();
    }

    @Override
    public int getItemCount() {
        // Read from the history on every call, so the count follows whatever list the current
        // history holds.
        return mChatHistory.getMessagesList().size();
    }


    /**
     * Holder for messages the user sent. Its views are looked up once in the constructor and
     * reused on every bind.
     */
    private class ChatMessageMeTypeHolder extends BaseViewHolder {

        private CustomTextView mMeMessageText, mMeMessageDateText;
        private QImageView mMyAvatarView;
        public View mView;

        ChatMessageMeTypeHolder(View itemView) {
            super(itemView);

            mView = itemView;

            // Initialize views
            mMeMessageText = (CustomTextView)mView.findViewById(R.id.id_chat_messages_my_message_text);
            mMeMessageDateText = (CustomTextView) mView.findViewById(R.id.id_chat_messages_my_date_text);
            mMyAvatarView = (QImageView) mView.findViewById(R.id.id_chat_messages_me_avatar);

        }

        @Override
        public void populateForChatMessagesMine(ChatMessage message) {
            // Runs the base implementation first, then fills this layout's own views.
            super.populateForChatMessagesMine(message);

            // populate for message
            mMeMessageText.setText(AppUtils.getJavaUnEscapedString(message.getMessageBody()));

            // populating date text
            mMeMessageDateText.setText(DateTimeUtils.getElapsedTime(AppContext.get(), message.getMessageTime()));
            // The own avatar comes from app-wide state rather than from the message, so every sent
            // bubble shows the same image.
            mMyAvatarView.showImage(AppContext.get().getUser_2().getAvatarURL());
        }
    }

    private class ChatMessageOthersTypeHolder extends BaseViewHolder {

        private CustomTextView mOtherMessageText, mOtherMessageDateText;
        private QImageView mOtherAvatarView;
        public View mView;

        ChatMessageOthersTypeHolder(View itemView) {
            super(itemView);

            mView = itemView;

            // Initialize views
            mOtherMessageText = (CustomTextView)mView.findViewById(R.id.id_chat_messages_other_message_text);
            mOtherMessageDateText = (CustomTextView) mView.findViewById(R.id.id_chat_messages_other_date_text);
            mOtherAvatarView = (QImageView) mView.findViewById(R.id.id_chat_messages_others_avatar);

        }

        @Override
        public void populateForChatMessagesOthers(ChatMessage message) {
            // Runs the base implementation first, then fills the received layout's views.
            super.populateForChatMessagesOthers(message);

            // populate for message
            mOtherMessageText.setText(AppUtils.getJavaUnEscapedString(message.getMessageBody()));

            // populating date text
            mOtherMessageDateText.setText(DateTimeUtils.getElapsedTime(AppContext.get(), message.getMessageTime()));
            // As an inner class, this holder reads mChatHistory at bind time, so rows bound after
            // setChatHistory show the new chat user's avatar.
            mOtherAvatarView.showImage(mChatHistory.getChatUser().getAvatarURL());
        }
    }

    /**
     * Replaces the history without notifying RecyclerView, so the list changes only after a
     * refresh is triggered elsewhere.
     */
    public void setChatHistory(ChatHistory chatHistory) {
        mChatHistory = chatHistory;
    }
}

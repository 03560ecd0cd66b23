package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ChatHistory;
import com.galterel.yudu.datastructures.ChatMessage;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained headless fragment that loads the conversation with one user: thread id, the other
 * user and all messages.
 */
public class GetChatHistoryTaskFragment extends Fragment {

    private ChatHistoryTaskCallbacks mTaskCallbacks;

    public interface ChatHistoryTaskCallbacks {
        void onChatHistorySuccess(ChatHistory chatHistory);
        void onChatHistoryFailed(WebResponse errorResponse);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ChatHistoryTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (ChatHistoryTaskCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    public void start(long friendUserId) {
        new ChatHistoryTask(friendUserId).execute();
    }

    private class ChatHistoryTask extends AsyncTask<JSONObject, Void, Boolean> {

        private WebResponse mWebResponse;
        private long mFriendUserId;
        private ChatHistory mChatHistory;

        ChatHistoryTask(long friendUserId) {
            mFriendUserId = friendUserId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            String url = "https://api.trail-social.example/mobileapi/v1/chat/history/" + mFriendUserId;
            mWebResponse = (new WebService(url, "GET")).sendHttpRequest(null);
            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The server marks the conversation read as it hands it out.
            if (result) AppContext.get().getUnreadChatCount().remove(mFriendUserId);
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onChatHistorySuccess(mChatHistory);
                } else {
                    mTaskCallbacks.onChatHistoryFailed(mWebResponse);
                }
            }
        }

        /**
         * Needs data.messages; a null thread_id (no messages yet) gives 0. A message that fails
         * to parse is skipped.
         */
        private boolean parseResponse(String response) {
            JSONObject dataObj;
            JSONArray messagesArr;
            try {
                dataObj = new JSONObject(response).getJSONObject("data");
                messagesArr = dataObj.getJSONArray("messages");
            } catch (JSONException e) {
                e.printStackTrace();
                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
                return false;
            }
            mChatHistory = new ChatHistory();
            mChatHistory.setThreadId(dataObj.isNull("thread_id") ? 0 : dataObj.optLong("thread_id"));
            if (dataObj.optJSONObject("user") != null) {
                mChatHistory.setChatUser(User.parseMainUserObject(dataObj.optJSONObject("user")));
            }
            for (int i = 0; i < messagesArr.length(); i++) {
                try {
                    JSONObject messageObj = messagesArr.getJSONObject(i);
                    ChatMessage message = new ChatMessage();
                    message.setMessageId(messageObj.isNull("id") ? 0 : messageObj.getLong("id"));
                    message.setUserId(messageObj.isNull("user_id") ? 0 : messageObj.getLong("user_id"));
                    message.setThreadId(mChatHistory.getThreadId());
                    message.setMessageBody(messageObj.isNull("body") ? "" : messageObj.getString("body"));
                    message.setCreatedDate(messageObj.isNull("created_at") ? "" : messageObj.getString("created_at"));
                    message.setUpdatedDate(messageObj.isNull("updated_at") ? "" : messageObj.getString("updated_at"));
                    message.setMessageTime(DateTimeUtils.getDate(message.getCreatedDate()));
                    message.setSendMessage(!messageObj.isNull("is_sent_message") && messageObj.getBoolean("is_sent_message"));
                    mChatHistory.getMessagesList().add(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }
}

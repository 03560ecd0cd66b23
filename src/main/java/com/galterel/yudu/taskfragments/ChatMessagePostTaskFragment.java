/*
 * Posts a chat message to a thread on a background thread and returns the message, as stored by
 * the server, to the hosting activity. start builds a JSON body holding the thread id and text,
 * and the task posts it to a URL that also ends in the thread id. On a success code, the
 * response's data.message object is read into a ChatMessage, with defaults for any null field.
 * onPostExecute then calls the success callback with that message or the failure callback with the
 * response, and the retained fragment rebinds its callback on attach and clears it on detach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ChatMessage;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagePostTaskFragment extends Fragment {

    public interface PostMessageTaskCallbacks{

        void onPostMessageSuccess(ChatMessage postedMessage);

        void onPostMessageFailure(WebResponse response);
    }

    private PostMessageTaskCallbacks mTaskCallbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof PostMessageTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mTaskCallbacks = (PostMessageTaskCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mTaskCallbacks = null;
    }

    public void start(long threadId, String messageText){

        JSONObject messageObject = new JSONObject();

        // If put throws, the error is only logged and the task still posts the partly filled body.
        try {
            messageObject.put("thread_id", threadId);
            messageObject.put("message", messageText);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        PostMessageTask task = new PostMessageTask(messageObject, threadId);
        task.execute();
    }

    private class PostMessageTask extends AsyncTask<JSONObject, Void, Boolean>{

        private WebResponse mWebResponse;
        private JSONObject mObject;
        private long mThreadId;
        private ChatMessage mChatMessage;

        PostMessageTask(JSONObject object, long threadId){

            this.mObject = object;
            this.mThreadId = threadId;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            // The thread id appears both in the path and in the body; for example, thread 7 posts
            // to a path ending in /chat/message/7 with thread_id 7.
            String url = "https://api.trail-social.example/mobileapi/v1/chat/message/" + mThreadId;

            WebService service = new WebService(url, "POST");

            mWebResponse = service.sendHttpRequest(mObject);


            return mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)
                    && parseResponse(mWebResponse.getResponse());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mTaskCallbacks != null){

                if(result){

                    mTaskCallbacks.onPostMessageSuccess(mChatMessage);

                }else{
                    mTaskCallbacks.onPostMessageFailure(mWebResponse);
                }
            }
        }

        private boolean parseResponse(String responseData){

            try {

                JSONObject rootData = new JSONObject(responseData);

                // data is required and throws if absent, but message is optional.
                JSONObject dataObject = rootData.getJSONObject("data");

                JSONObject messageObject = dataObject.optJSONObject("message");

                // Without a message object, parsing still succeeds, so the success callback is
                // then called with a null ChatMessage.
                if(messageObject != null){

                    mChatMessage = new ChatMessage();

                    // Null or missing fields fall back to 0, an empty string or false rather than
                    // failing, but present fields that cannot be converted still throw
                    // JSONException.
                    mChatMessage.setMessageId(messageObject.isNull("id")? 0: messageObject.getLong("id"));
                    mChatMessage.setUserId(messageObject.isNull("user_id")? 0: messageObject.getLong("user_id"));
                    mChatMessage.setMessageBody(messageObject.isNull("body")? "": messageObject.getString("body"));
                    mChatMessage.setCreatedDate(messageObject.isNull("created_at")? "": messageObject.getString("created_at"));
                    mChatMessage.setUpdatedDate(messageObject.isNull("updated_at")? "": messageObject.getString("updated_at"));
                    // The message time is derived from the created date text after that text has
                    // been set, so this line must stay after setCreatedDate.
                    mChatMessage.setMessageTime(DateTimeUtils.getDate(mChatMessage.getCreatedDate()));
                    mChatMessage.setSendMessage(messageObject.isNull("is_sent_message")? false : messageObject.getBoolean("is_sent_message"));
                }

                return true;

            } catch (JSONException e) {
                e.printStackTrace();

                mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
                mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));

                return false;
            }
        }
    }
}

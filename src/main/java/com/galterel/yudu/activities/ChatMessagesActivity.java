/*
 * Shows one chat thread with a single partner. It loads the history through a task fragment, posts
 * new messages through another, and takes live incoming messages from a bound PusherChatService
 * via local broadcasts. A thread id above zero from the history load, plus a connected service,
 * lets subscribeToChannel join the thread's channel. The listener's subscription callback then
 * tells the server through the subscribe task fragment, and unbinding sends the matching
 * unsubscribe. Both the history callback and the service connection try to subscribe, because
 * either can finish first. Broadcast payloads are parsed off the main thread, and a message is
 * appended only when the chat partner sent it.
 */
package com.galterel.yudu.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.ChatMessagesAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.ChatHistory;
import com.galterel.yudu.datastructures.ChatMessage;
import com.galterel.yudu.services.PusherChatService;
import com.galterel.yudu.taskfragments.ChatMessagePostTaskFragment;
import com.galterel.yudu.taskfragments.ChatSubscribeTaskFragment;
import com.galterel.yudu.taskfragments.ChatUnsubscribeTaskFragment;
import com.galterel.yudu.taskfragments.GetChatHistoryTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesActivity extends BaseActivity implements
    ChatMessagePostTaskFragment.PostMessageTaskCallbacks,GetChatHistoryTaskFragment.ChatHistoryTaskCallbacks {

private static final String POST_MESSAGE_TASK_FRAGMENT="post_message_task_fragment";
    private ChatMessagePostTaskFragment mChatMessagePostTaskFragment;

    private static final String GET_CHAT_HISTORY_TASK_FRAGMENT="get_chat_history_fragment";
private GetChatHistoryTaskFragment mGetChatHistoryTaskFragment;

    private EditText mChatMessageEditText;
    private ImageView mSendView;
    private RecyclerView mRecyclerView;
    private CustomTextView mNoResultsTextView;
    private SwipeRefreshLayout mRefreshLayout;

    private ChatMessagesAdapter mAdapter;
    private ChatHistory mChatHistory;
    private long mSenderUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messages);

        // When the flag is not set, the method returns after inflating the layout, skipping the
        // views, the task fragments, the history load and the service binding.
        if(!AppContext.get().mFlagSetFromActivity){
            return;
        }

        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.id_refresh_layout);
        mChatMessageEditText = (EditText) findViewById(R.id.id_chat_messages_enter_message_text);
        mSendView = (ImageView) findViewById(R.id.id_chat_messages_send_icon);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_chat_messages_list);
        mNoResultsTextView = (CustomTextView)findViewById(R.id.id_no_results_textview);

        initializeTaskFragments();

        // An empty history exists before the load finishes, so the adapter and the service
        // connection callback have an object to read; onChatHistorySuccess replaces it.
        mChatHistory = new ChatHistory();

        mAdapter = new ChatMessagesAdapter(mChatHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(refreshListener);


        if(getIntent() != null){
            // The partner id defaults to -1 when the extra is missing; it keys the history request
            // and filters incoming messages.
            mSenderUserId = getIntent().getLongExtra("intent_chat_friend_id",-1);
            setupToolbar(getIntent().getStringExtra("intent_chat_friend"),false,false);
        }else{
            setupToolbar("  ",false,false);
        }

        mNoResultsTextView.setText(getResources().getString(R.string.chat_messages_empty));
        mSendView.setOnClickListener(sendClickListener);
        // false means the blocking progress dialog is shown, not the pull-to-refresh spinner.
        sendRequestToGetChatHistory(false);
        doBindService();
    }

    @Override
    protected void onResume() {
        // Unregistering first keeps repeated onResume calls from registering the receiver twice.
        // It stays registered while paused and is only removed on back press or destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPusherMessageReceiver,
            new IntentFilter("intent_pusher_chat_receiver"));
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back press releases the service early; onDestroy repeats this, and the cleared flag and
        // reference make the second call do nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherMessageReceiver);
        unbindChatService();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unbindChatService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPusherMessageReceiver);
        super.onDestroy();
    }

    /**
     * Unbinds service and unsubscribes to the chat channel
     */
    private void unbindChatService(){
        // The bound flag and the service reference are cleared, so a second call (back press,
        // then destroy) does nothing.
        if(mChatServiceBound) {
            // The server unsubscribe request goes out only when a binding was made.
            unbindService(chatServiceConnection);
            mChatServiceBound = false;
            sendChatUnSubscibeRequest();
        }
        if(mPusherChatService != null) {
            mPusherChatService.setChatServiceListener(null);
            mPusherChatService.unBindChatEvent();
            mPusherChatService = null;
        }
    }

    /**
     * Each of the four headless fragments is reused by tag if present and added otherwise; the
     * subscribe and unsubscribe tags are declared further down the class.
     */
    private void initializeTaskFragments(){
        FragmentManager fragmentManager =  getSupportFragmentManager();
        mChatMessagePostTaskFragment = (ChatMessagePostTaskFragment) fragmentManager.findFragmentByTag(POST_MESSAGE_TASK_FRAGMENT);
        if(mChatMessagePostTaskFragment == null) {
            mChatMessagePostTaskFragment = new ChatMessagePostTaskFragment();
            fragmentManager.beginTransaction().
                    add(mChatMessagePostTaskFragment,POST_MESSAGE_TASK_FRAGMENT).commit();
        }

        mGetChatHistoryTaskFragment = (GetChatHistoryTaskFragment) fragmentManager.findFragmentByTag(GET_CHAT_HISTORY_TASK_FRAGMENT);
        if(mGetChatHistoryTaskFragment == null) {
            mGetChatHistoryTaskFragment = new GetChatHistoryTaskFragment();
            fragmentManager.beginTransaction().add(mGetChatHistoryTaskFragment,
                    GET_CHAT_HISTORY_TASK_FRAGMENT).commit();
        }

        mChatSubscribeTaskFragment = (ChatSubscribeTaskFragment)fragmentManager
                .findFragmentByTag(CHAT_SUBSCRIBE_FRAGMENT_TAG);
        if(mChatSubscribeTaskFragment == null){
            mChatSubscribeTaskFragment = new ChatSubscribeTaskFragment();
            fragmentManager.beginTransaction().
                    add(mChatSubscribeTaskFragment,CHAT_SUBSCRIBE_FRAGMENT_TAG).commit();

        }

        mChatUnsubscribeTaskFragment = (ChatUnsubscribeTaskFragment)fragmentManager
                .findFragmentByTag(CHAT_UNSUBSCRIBE_FRAGMENT_TAG);
        if(mChatUnsubscribeTaskFragment == null){
            mChatUnsubscribeTaskFragment = new ChatUnsubscribeTaskFragment();
            fragmentManager.beginTransaction().
                    add(mChatUnsubscribeTaskFragment,CHAT_UNSUBSCRIBE_FRAGMENT_TAG).commit();

        }
    }

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only text that is empty untrimmed is rejected, so whitespace-only text is still
            // posted. The send icon stays disabled until a post callback or an offline check
            // re-enables it, which blocks a second post of the same text.
            if (mChatMessageEditText.getText() != null && !mChatMessageEditText.getText().toString().isEmpty()) {
                mSendView.setEnabled(false);
                sendRequestToPostMessage();
            }
        }
    };

    private void updateList(){

        try {
            // Messages are sorted by time, oldest first. A NullPointerException from a null list
            // or null time is caught, and the list is shown in whatever order it holds.
            Collections.sort(mChatHistory.getMessagesList(), new CustomComparator());
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        mAdapter.setChatHistory(mChatHistory);
        // Scrolls to the last, newest, item after the sort.
        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        mAdapter.notifyDataSetChanged();
        mNoResultsTextView.setVisibility(View.INVISIBLE);
        // The empty-state text is shown only when the list has no messages.
        if (mChatHistory.getMessagesList().size() <= 0) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // When offline, no callback will arrive, so the spinner is stopped here.
            if(isConnected(true)) {
                sendRequestToGetChatHistory(true);
            }else{
                mRefreshLayout.setRefreshing(false);
            }
        }
    };

    private void sendRequestToGetChatHistory(boolean isRefreshing){
        if(isConnected(true)){
            // A pull-to-refresh already shows its own spinner, so the dialog is only used for the
            // first load; when offline nothing is started.
            if(!isRefreshing){
                showProgressDialog();
            }
            mGetChatHistoryTaskFragment.start(mSenderUserId);
        }
    }
    @Override
    public void onChatHistorySuccess(ChatHistory chatHistory) {
        hideProgressDialog();
        mRefreshLayout.setRefreshing(false);
        // The whole history is replaced, including messages that broadcasts had appended.
        mChatHistory = chatHistory;
        updateList();
        // subscribe to event
        if(mChatHistory.getThreadId() > 0) {
            subscribeToChannel();
        }
    }

    @Override
    public void onChatHistoryFailed(WebResponse errorResponse) {
        hideProgressDialog();
        mRefreshLayout.setRefreshing(false);
        showDismissiveAlerts(errorResponse.getMessage());
    }

    private void sendRequestToPostMessage(){
        if(isConnected(true)){
            String messageBody = mChatMessageEditText.getText().toString();
            // Posts to the current thread id with the body passed through
            // AppUtils.getJavaEscapedString; the input field keeps the raw text until success.
            mChatMessagePostTaskFragment.start(mChatHistory.getThreadId(),
                    AppUtils.getJavaEscapedString(messageBody));
        }else{
            mSendView.setEnabled(true);
        }
    }

    @Override
    public void onPostMessageSuccess(ChatMessage chatMessages) {
        mSendView.setEnabled(true);
        // The input is cleared even when no message object came back.
        mChatMessageEditText.setText("");
        if(chatMessages != null) {
            mChatHistory.getMessagesList().add(chatMessages);
            updateList();
        }
    }

    @Override
    public void onPostMessageFailure(WebResponse errorResponse) {
        mSendView.setEnabled(true);
        showDismissiveAlerts(errorResponse.getMessage());
    }

    /**
     * Orders messages by getMessageTime, ascending; a null time throws, which updateList catches.
     */
    private class CustomComparator implements Comparator<ChatMessage> {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2)throws NullPointerException {
            return o1.getMessageTime().compareTo(o2.getMessageTime());
        }
    }

    private PusherMessageReceiver mPusherMessageReceiver = new PusherMessageReceiver();

    private class PusherMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are read without a null check.
            new ChatMessageParser().execute(intent.getExtras().getString("intent_pusher_chat_data"));
        }
    }

    /**
     * Parsing runs in doInBackground; onPostExecute runs on the main thread, so the list and
     * adapter are only changed there.
     */
    private class ChatMessageParser extends AsyncTask<String, Void, ChatMessage>{

        @Override
        protected ChatMessage doInBackground(String... strings) {
            return parseMessageFromPusher(strings[0]);
        }

        @Override
        protected void onPostExecute(ChatMessage chatMessage) {
            super.onPostExecute(chatMessage);
            if (chatMessage != null) {
                mChatHistory.getMessagesList().add(chatMessage);
                // The partner's entry, keyed by mSenderUserId, is removed from the shared unread
                // count map once one of their messages is added.
                if(AppContext.get().getUnreadChatCount() != null &&
                        AppContext.get().getUnreadChatCount().containsKey(mSenderUserId)) {
                    AppContext.get().getUnreadChatCount().remove(mSenderUserId);
                }
                updateList();
            }
        }
    }

    /**
     * Returns null when "message" is absent, when the sender is not the partner, or when the JSON
     * is invalid. Messages from any other user, including this user's own, are dropped; own posts
     * are added in onPostMessageSuccess.
     */
    private ChatMessage parseMessageFromPusher(String pusherMessage){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(pusherMessage);
            JSONObject messageObj = jsonObject.optJSONObject("message");

            if(messageObj != null) {
                ChatMessage chatObject = new ChatMessage();

                // A null user_id becomes 0. For example, with partner 42, a user_id of 42 is
                // parsed and a user_id of 7 returns null.
                chatObject.setUserId(messageObj.isNull("user_id")? 0:messageObj.getLong("user_id"));

                AppUtils.longInfo(mSenderUserId + " " + chatObject.getUserId());

                if(chatObject.getUserId() == mSenderUserId) {
                    chatObject.setThreadId(messageObj.isNull("thread_id") ? 0 : messageObj.getLong("thread_id"));
                    chatObject.setMessageId(messageObj.isNull("id") ? 0 : messageObj.getLong("id"));
                    chatObject.setMessageBody(messageObj.isNull("body") ? "" : messageObj.getString("body"));
                    chatObject.setCreatedDate(messageObj.isNull("created_at") ? "" : messageObj.getString("created_at"));
                    chatObject.setUpdatedDate(messageObj.isNull("updated_at") ? "" : messageObj.getString("updated_at"));
                    // The time comes from created_at, so the sort places the message alongside the
                    // loaded history.
                    chatObject.setMessageTime(DateTimeUtils.getDate(chatObject.getCreatedDate()));
                    // Marked as a received message, not a sent one.
                    chatObject.setSendMessage(false);

                    return chatObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private PusherChatService.ChatServiceListener chatServiceListener =
            new PusherChatService.ChatServiceListener() {
                @Override
                public void onSubscribedToChatChannel() {
                    // The server subscribe request is sent only when a connection is available.
                    if(isConnected(false)){
                        sendChatSubscibedRequest();
                    }
                }
    };

    /* Pusher implementation */

    private PusherChatService mPusherChatService;
    private boolean mChatServiceBound;
    private static final String CHAT_SUBSCRIBE_FRAGMENT_TAG = "chat_subscribe_fragment_tag";
    private static final String CHAT_UNSUBSCRIBE_FRAGMENT_TAG = "chat_unsubscribe_fragment_tag";
    private ChatSubscribeTaskFragment mChatSubscribeTaskFragment;
    private ChatUnsubscribeTaskFragment mChatUnsubscribeTaskFragment;

    /**
     * onServiceConnected can arrive before or after the history load, so it checks the thread id
     * itself.
     */
    public ServiceConnection chatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppUtils.longInfo("PUSHER : Service Connected");
            PusherChatService.ChatBinder binder = (PusherChatService.ChatBinder) iBinder;
            mPusherChatService = binder.getService();
            mPusherChatService.setChatServiceListener(chatServiceListener);
            // subscribe to event
            if(mChatHistory.getThreadId() > 0) {
                subscribeToChannel();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtils.longInfo("PUSHER : Service Disconnected");
            // Only the reference is cleared; mChatServiceBound stays true, so unbindChatService
            // still unbinds and sends the unsubscribe request.
            mPusherChatService = null;
        }
    };

    public void doBindService(){
        Intent intent = new Intent(this, PusherChatService.class);
        intent.putExtra("event_name",getResources().getString(R.string.pusher_chat_event_name));
        // The bindService result becomes the bound flag; false means unbindChatService will not
        // unbind or send an unsubscribe.
        mChatServiceBound = bindService(intent,chatServiceConnection,Context.BIND_AUTO_CREATE);
    }

    private void subscribeToChannel() {
        // For example, thread 15 gives "thread_15-message-created".
        String channelName = "thread_" + mChatHistory.getThreadId() + "-message-created";

        // Nothing happens when the service is not bound or Pusher is not connected, and there is
        // no retry here.
        if(mPusherChatService != null && mPusherChatService.isPusherConnected()) {

            // On an already subscribed channel, only the event binding is renewed. Otherwise it
            // subscribes; the server request is sent only from the listener's
            // onSubscribedToChatChannel.
            if(mPusherChatService.isChannelSubscribed(channelName)) {
                mPusherChatService.bindChatEventForChannel();
            }else{
                mPusherChatService.subscribeToChatChannel(channelName);
            }
        }
    }

    private void sendChatSubscibedRequest(){
        // A thread id of 0 or less sends no request.
        if(mChatHistory.getThreadId() > 0){
            mChatSubscribeTaskFragment.start(mChatHistory.getThreadId());
        }
    }
    private void sendChatUnSubscibeRequest(){
        // Same guard: there is no thread to unsubscribe from when the id is 0 or less.
        if(mChatHistory.getThreadId() > 0){
            mChatUnsubscribeTaskFragment.start(mChatHistory.getThreadId());
        }
    }
}

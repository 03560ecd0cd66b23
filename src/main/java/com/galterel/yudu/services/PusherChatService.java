package com.galterel.yudu.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Pusher connection and passes chat messages, notification counts and unread chat
 * counts on as local broadcasts. Events are handled on the main thread.
 */
public class PusherChatService extends Service {
    private final IBinder mBinder = new ChatBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Pusher mPusher;
    private volatile boolean mDisconnected;
    private ChatServiceListener mChatServiceListener;
    private String mChatChannel;
    private String mNotificationChannel;
    private String mGlobalMessageChannel;

    /**
     * Sends the message JSON of the open conversation to ChatMessagesActivity.
     */
    private final ChannelEventListener mChatEventListener = new ChannelEventListener() {
        @Override
        public void onSubscriptionSucceeded(String channelName) {
            mHandler.post(() -> {
                if (mChatServiceListener != null)
                    mChatServiceListener.onSubscribedToChatChannel();
            });
        }

        @Override
        public void onEvent(PusherEvent event) {
            mHandler.post(() -> broadcast(new Intent("intent_pusher_chat_receiver")
                    .putExtra("intent_pusher_chat_data", event.getData())));
        }
    };

    /**
     * Sends the unread notification count, {"unread":n}, to HomeActivity.
     */
    private final SubscriptionEventListener mNotificationEventListener = event -> mHandler.post(() -> {
        try {
            broadcast(new Intent("intent_pusher_notif_receiver")
                    .putExtra("intent_pusher_notif_data", new JSONObject(event.getData()).getInt("unread")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    });

    /**
     * Counts a message from another user as unread for its sender and tells HomeActivity.
     */
    private final SubscriptionEventListener mGlobalMessageEventListener = event -> mHandler.post(() -> {
        try {
            long userId = new JSONObject(event.getData()).getJSONObject("message").getLong("user_id");
            HashMap<Long, Integer> unread = AppContext.get().getUnreadChatCount();
            unread.put(userId, unread.containsKey(userId) ? unread.get(userId) + 1 : 1);
            broadcast(new Intent("intent_pusher_unread_receiver"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        PusherOptions options = new PusherOptions().setHost(getString(R.string.pusher_host))
                .setWsPort(Integer.parseInt(getString(R.string.pusher_port))).setUseTLS(false);
        mPusher = new Pusher(getString(R.string.pusher_app_key), options);
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                mDisconnected = true;
            }

            @Override
            public void onError(String message, String code, Exception e) {
            }
        }, ConnectionState.DISCONNECTED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mPusher.disconnect();
        super.onDestroy();
    }

    /**
     * True until the client disconnects for good. It reconnects by itself after a drop, and
     * subscriptions made before it is connected are sent once it is.
     */
    public boolean isPusherConnected() {
        return !mDisconnected;
    }

    /**
     * True once subscribeTo*Channel was called for this channel, before or after the server
     * confirmed it.
     */
    public boolean isChannelSubscribed(String channelName) {
        return mPusher.getChannel(channelName) != null;
    }

    public void setChatServiceListener(ChatServiceListener listener) {
        mChatServiceListener = listener;
    }

    public void subscribeToChatChannel(String channelName) {
        mChatChannel = channelName;
        mPusher.subscribe(channelName, mChatEventListener, getString(R.string.pusher_chat_event_name));
    }

    public void bindChatEventForChannel() {
        mPusher.getChannel(mChatChannel).bind(getString(R.string.pusher_chat_event_name), mChatEventListener);
    }

    /**
     * Stops the chat events and unsubscribes from the chat channel.
     */
    public void unBindChatEvent() {
        if (mChatChannel != null)
            mPusher.unsubscribe(mChatChannel);
        mChatChannel = null;
    }

    public void subscribeToNotificationChannel(String channelName) {
        mNotificationChannel = channelName;
        mPusher.subscribe(channelName);
        bindNotificationEventForChannel();
    }

    public void bindNotificationEventForChannel() {
        mPusher.getChannel(mNotificationChannel).bind(getString(R.string.pusher_notification_event_name), mNotificationEventListener);
    }

    public void unBindNotificationEvent() {
        if (mNotificationChannel != null)
            mPusher.getChannel(mNotificationChannel).unbind(getString(R.string.pusher_notification_event_name), mNotificationEventListener);
    }

    public void subscribeToGlobalMessageChannel(String channelName) {
        mGlobalMessageChannel = channelName;
        mPusher.subscribe(channelName);
        bindGlobalMessageEventForChannel();
    }

    public void bindGlobalMessageEventForChannel() {
        mPusher.getChannel(mGlobalMessageChannel).bind(getString(R.string.pusher_chat_event_name), mGlobalMessageEventListener);
    }

    public void unbindGlobalMessageEvent() {
        if (mGlobalMessageChannel != null)
            mPusher.getChannel(mGlobalMessageChannel).unbind(getString(R.string.pusher_chat_event_name), mGlobalMessageEventListener);
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Hands bound activities this service.
     */
    public class ChatBinder extends Binder {
        public PusherChatService getService() {
            return PusherChatService.this;
        }
    }

    /**
     * Told on the main thread when the chat channel subscription succeeds.
     */
    public interface ChatServiceListener {
        void onSubscribedToChatChannel();
    }
}

// Stands in for the hosted Pusher service: Pusher's WebSocket protocol 7 for public channels.
package com.galterel.yudu.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each channel's subscribers and sends them the events given to trigger.
 */
public class PusherServer extends WebSocketServer {
    private final Map<String, Set<WebSocket>> mChannels = new ConcurrentHashMap<>();
    private final AtomicInteger mSocketIds = new AtomicInteger();
    private final CountDownLatch mStarted = new CountDownLatch(1);
    /** Why the server could not listen, or null. */
    private volatile Exception mStartError;

    private PusherServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /**
     * Starts a server on the port and returns once it listens; throws when it can't listen there.
     * stop() ends it.
     */
    public static PusherServer start(int port) throws IOException, InterruptedException {
        PusherServer server = new PusherServer(port);
        server.start();
        server.mStarted.await();
        if (server.mStartError != null)
            throw new IOException("Can't listen on 127.0.0.1:" + port, server.mStartError);
        return server;
    }

    /**
     * Sends the event with data, as a JSON string, to the channel's subscribers.
     */
    public void trigger(String channel, String event, JSONObject data) {
        Set<WebSocket> subscribers = mChannels.get(channel);
        if (subscribers != null)
            broadcast(message(event, channel, data.toString()), subscribers);
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.send(message("pusher:connection_established", null,
                "{\"socket_id\":\"" + mSocketIds.incrementAndGet() + ".1\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            JSONObject message = new JSONObject(text);
            JSONObject data = message.optJSONObject("data");
            String channel = data == null ? null : data.optString("channel");
            switch (message.getString("event")) {
                case "pusher:ping":
                    conn.send(message("pusher:pong", null, "{}"));
                    break;
                case "pusher:subscribe":
                    mChannels.computeIfAbsent(channel, name -> ConcurrentHashMap.newKeySet()).add(conn);
                    conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
                    break;
                case "pusher:unsubscribe":
                    Set<WebSocket> subscribers = mChannels.get(channel);
                    if (subscribers != null)
                        subscribers.remove(conn);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> subscribers : mChannels.values())
            subscribers.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        // A null connection means the server's own error: before onStart, it could not listen.
        if (conn == null)
            mStartError = ex;
        mStarted.countDown();
    }

    private static String message(String event, String channel, String data) {
        return "{\"event\":" + JSONObject.quote(event)
                + (channel == null ? "" : ",\"channel\":" + JSONObject.quote(channel))
                + ",\"data\":" + JSONObject.quote(data) + "}";
    }
}

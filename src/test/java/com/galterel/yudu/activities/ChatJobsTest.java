/*
 * Runs chat from the app's start, with ann in the running app and bob acting only through direct
 * server calls. startWithMessage must come first in each test: it fills mAnn, mBob and mThread for
 * send and the later calls, and posts bob's first message before launch so it arrives unread. Live
 * delivery is tested by waiting until the app subscribes to a channel and only then posting as
 * bob.
 */
package com.galterel.yudu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galterel.yudu.AppTestBase;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Chat jobs from the app's start against the replacement server; bob writes to ann.
 */
public class ChatJobsTest extends AppTestBase {
    /**
     * Bob's token; every call made as bob, including the block, uses it.
     */
    private String mBob;
    /**
     * Ann's user id, used to find the thread and to block her, and the id of the thread that send
     * posts to and the live channel name is built from.
     */
    private long mAnn, mThread;

    @Test
    public void chatListShowsUnreadCounts() throws Exception {
        Activity home = startWithMessage();
        TextView badge = home.findViewById(R.id.id_chat_count_text);
        waitUntil(5, () -> badge.getVisibility() == View.VISIBLE);
        // The message seeded before launch shows as an unread count of 1.
        assertEquals("1", badge.getText().toString());
        // Waiting for ann's message channel first makes the next message arrive live, taking the
        // badge from 1 to 2.
        waitSubscribed("ann-message-created");
        send("Are you there?");
        waitUntil(5, () -> "2".equals(badge.getText().toString()));

        Activity chat = openChatList(home);
        TextView name = row(chat.findViewById(R.id.id_feed_recyclerview), 0).findViewById(R.id.id_item_title_text);
        assertEquals("Ann bob", name.getText().toString());
        // A thread with unread messages shows its name in the primary color.
        assertEquals(ContextCompat.getColor(chat, R.color.colorPrimary), name.getCurrentTextColor());
    }

    @Test
    public void conversationLoadsSendsAndReceivesLive() throws Exception {
        Activity home = startWithMessage();
        Activity chat = openChatList(home);
        tap(row(chat.findViewById(R.id.id_feed_recyclerview), 0));
        Activity talk = next(chat, 5);
        RecyclerView list = talk.findViewById(R.id.id_chat_messages_list);
        // Opening the conversation loads the one seeded message and empties the unread chat
        // counts.
        waitUntil(5, () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Hi Ann", text(row(list, 0), R.id.id_chat_messages_other_message_text));
        assertTrue(AppContext.get().getUnreadChatCount().isEmpty());

        EditText field = talk.findViewById(R.id.id_chat_messages_enter_message_text);
        type(talk, R.id.id_chat_messages_enter_message_text, "Hello Bob");
        tap(talk.findViewById(R.id.id_chat_messages_send_icon));
        waitUntil(5, () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Hello Bob", text(row(list, 1), R.id.id_chat_messages_my_message_text));
        // A sent message clears the entry field.
        assertEquals("", field.getText().toString());

        waitSubscribed("thread_" + mThread + "-message-created");
        // Away from the screen and back, a live message is still added once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(talk);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(talk);
        send("How are you?");
        waitUntil(5, () -> list.getAdapter().getItemCount() == 3);
        assertEquals("How are you?", text(row(list, 2), R.id.id_chat_messages_other_message_text));

        // A refused message stays in the field for another try.
        call("POST", "block-user/" + mAnn, mBob, null);
        type(talk, R.id.id_chat_messages_enter_message_text, "Still there?");
        tap(talk.findViewById(R.id.id_chat_messages_send_icon));
        // The refusal shows in a dialog, which is polled for before its text is read.
        waitUntil(5, () -> dialogMessage() != null);
        assertEquals("You can't chat with this user.", dialogMessage());
        assertEquals("Still there?", field.getText().toString());
    }

    /** Seeds ann and bob, bob's first message, and runs the app to ann's home screen. */
    private Activity startWithMessage() throws Exception {
        mAnn = signIn("ann").getJSONObject("user").getLong("id");
        mBob = register("bob", "secret1").getString("token");
        // Fetching bob's history with ann gives the thread id that send posts to.
        mThread = call("GET", "chat/history/" + mAnn, mBob, null).getJSONObject("data").getLong("thread_id");
        send("Hi Ann");
        // The app starts after the message exists, so ann finds it unread.
        return launchApp();
    }

    private void send(String message) throws Exception {
        call("POST", "chat/message/" + mThread, mBob, new JSONObject().put("thread_id", mThread).put("message", message));
    }

    private Activity openChatList(Activity home) {
        home.findViewById(R.id.id_chat_icon).performClick();
        Activity chat = next(home, 5);
        // Waits until the chat list holds the single thread with bob.
        waitUntil(5, () -> ((RecyclerView) chat.findViewById(R.id.id_feed_recyclerview)).getAdapter().getItemCount() == 1);
        return chat;
    }
}

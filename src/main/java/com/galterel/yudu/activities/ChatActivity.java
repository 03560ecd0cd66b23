/*
 * Hosts ChatFragment under a fixed tag and holds the chat pagination, friend list and search list
 * as public fields that the fragment can read. Chat list task results are merged into
 * mChatFriendsList here, and then the fragment is told to redraw or to handle the failure.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.ChatFragment;
import com.galterel.yudu.taskfragments.GetChatListTaskFragment;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements GetChatListTaskFragment.ChatListTaskCallbacks {

    public Pagination mChatListPagination;
    public ArrayList<User> mChatFriendsList;
    public ArrayList<User> mChatSearchList;

    /**
     * Pagination is created in the constructor, so it exists before onCreate, while the two lists
     * are only created in onCreate.
     */
    public ChatActivity(){
        mChatListPagination = new Pagination();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Each onCreate replaces both lists with new empty ones.
        mChatFriendsList = new ArrayList<>();
        mChatSearchList = new ArrayList<>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        ChatFragment chatFragment = ChatFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both callbacks find the fragment by this same tag string, so the strings must stay
        // identical.
        transaction.replace(R.id.id_fragment_container,chatFragment,"fragment_tag_chat_tab");
        transaction.commit();
    }

    @Override
    public void onChatListTaskSuccess(ArrayList<User> chatList, boolean clearOldData) {
        // A true flag replaces the list, for example on a first page or a refresh; false appends,
        // so 20 held items plus 10 new ones gives 30.
        if(clearOldData){
            mChatFriendsList.clear();
        }
        mChatFriendsList.addAll(chatList);

        FragmentManager fragmentManager =  getSupportFragmentManager();
        ChatFragment fragment = (ChatFragment) fragmentManager.findFragmentByTag("fragment_tag_chat_tab");

        // The fragment can be missing from the manager, so it is only told when found.
        if(fragment != null){
            fragment.onChatListSuccess(clearOldData);
        }
    }

    @Override
    public void onChatListTaskFailed(WebResponse errorResponse) {

        // A session-out returns before the fragment is notified; an error shows an alert and then
        // falls through; any other code only notifies the fragment.
        if(errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)){
            showSessionOutError(errorResponse.getMessage());
            return;
        }else if(errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)){
            showDismissiveAlerts(errorResponse.getMessage());
        }

        FragmentManager fragmentManager =  getSupportFragmentManager();
        ChatFragment fragment = (ChatFragment) fragmentManager.findFragmentByTag("fragment_tag_chat_tab");
        if(fragment != null){
            fragment.onChatListFailed();
        }
    }
}

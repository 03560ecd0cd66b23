/*
 * Shows one friends list inside a FriendsFragment: the signed-in user's own list or another
 * user's, chosen by the friend id in the intent extras. Results from both list tasks go into the
 * single mFriendsFriendList, with cleared deciding between replacing and appending. The
 * FriendsFragment registered under the reported tag is then notified. Send, confirm and reject
 * results pass through in the same way; their failure callbacks set the user's friendship status
 * before notifying.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.FriendsFragment;
import com.galterel.yudu.taskfragments.ConfirmFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendsFriendsListTaskFragment;
import com.galterel.yudu.taskfragments.GetMyFriendsListTaskFragment;
import com.galterel.yudu.taskfragments.RejectFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.SendFriendRequestTaskFragment;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

public class FriendsListActivity extends BaseActivity implements GetFriendsFriendsListTaskFragment.FriendsFriendsListTaskCallbacks,
                                                                    GetMyFriendsListTaskFragment.GetMyFriendsListTaskCallback,
                                                                    ConfirmFriendRequestTaskFragment.ConfirmFriendRequestTaskCallbacks,
                                                                    SendFriendRequestTaskFragment.SendFriendRequestTaskCallbacks,
                                                                    RejectFriendRequestTaskFragment.RejectFriendRequestTaskCallbacks {

    /**
     * Shared by the friend's-friends and own-friends callbacks; created in onCreate only when the
     * AppContext flag is set.
     */
    public ArrayList<User>             mFriendsFriendList;
    public Pagination                  mFriendsFriendsListPagination  = new Pagination();

    /**
     * When the intent has no extras, mFriendId stays 0 and mTag and mTitle stay null.
     */
    private long                       mFriendId;
    private String                     mTag;
    private String                     mTitle;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_friends_list );

        // When the flag is not set, only the layout is shown: no list, toolbar or fragment is
        // created.
        if( !AppContext.get().mFlagSetFromActivity )
        {
            return;
        }

        mFriendsFriendList = new ArrayList<>();

        if( getIntent().getExtras() != null )
        {
            // A missing id becomes -1, a missing tag becomes "", and a missing title becomes the
            // default friends-list title.
            mFriendId = getIntent().getExtras().getLong( "intent_friend_id", -1 );
            mTag = getIntent().getExtras().getString( "intent_friend_list_tag", "" );
            mTitle = getIntent().getExtras().getString( "intent_friend_list_title", getString( R.string.friends_list_title ) );
        }

        // The signed-in user's own list, or an id of -1, always gets the default title. For
        // example, id 42 with title "X" keeps "X" unless the current user's id is 42.
        if( mFriendId == -1 || mFriendId == AppContext.get().getUser_2().getUserID() )
        {
            mTitle = getString( R.string.friends_list_title );
        }

        setupToolbar( mTitle, false, false );

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The friend id decides which list the fragment shows, and the tag from the intent is the
        // one callbacks must report to reach this fragment.
        FriendsFragment fragment = FriendsFragment.newInstance( mFriendId );
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.id_fragment_container, fragment, mTag );
        fragmentTransaction.commit();
    }

    @Override
    public void onFriendsFriendsListSuccess( ArrayList<User> friendsFriendsListModels, String fragmentTag, boolean cleared )
    {
        // cleared true starts a fresh list, for example after a reload; false appends the next
        // page.
        if( cleared )
        {
            mFriendsFriendList.clear();
        }

        mFriendsFriendList.addAll( friendsFriendsListModels );

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onFriendsFriendsListSuccess( cleared );
        }
    }

    @Override
    public void onFriendsFriendsListFailure( WebResponse response, String fragmentTag )
    {
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }
        else if( response.getResponseCode().equals( WebResponse.ResponseCode.error ) )
        {
            showDismissiveAlerts( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onFriendsFriendsListFailed();
        }
    }

    @Override
    public void onGetMyFriendListSuccess( ArrayList<User> friendsListModels, String fragmentTag, boolean cleared )
    {
        // Writes the same list as the friend's-friends callback, since this screen shows only one
        // list at a time.
        if( cleared )
        {
            mFriendsFriendList.clear();
        }

        mFriendsFriendList.addAll( friendsListModels );

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onGetMyFriendListSuccess( cleared );
        }
    }

    @Override
    public void onGetMyFriendListFailed( WebResponse response, String fragmentTag )
    {
        // Only sessionOut and error produce a message; the fragment is notified either way.
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }
        else if( response.getResponseCode().equals( WebResponse.ResponseCode.error ) )
        {
            showDismissiveAlerts( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onGetMyFriendListFailed();
        }
    }

    @Override
    public void onSendFriendRequestSuccess( String requestFriendId, String fragmentTag, User user )
    {
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onSendFriendRequestSuccess( user );
        }
    }

    @Override
    public void onSendFriendRequestFailed( WebResponse response, String fragmentTag, User user )
    {
        // Sets the user to noRequest before the fragment is notified of the failed send.
        user.setFriendshipStatus( User.FriendshipStatus.noRequest );
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onSendFriendRequestFailed( user );
        }
    }

    @Override
    public void onConfirmFriendSuccess( String requestFriendId, String fragmentTag, User user)
    {
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onConfirmFriendSuccess( user );
        }
    }

    @Override
    public void onConfirmFriendFailed( WebResponse response, String fragmentTag, User user)
    {
        // Sets the user to requestReceived; unlike a failed send, an error code here also shows an
        // alert.
        user.setFriendshipStatus( User.FriendshipStatus.requestReceived );
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }
        else if( response.getResponseCode().equals( WebResponse.ResponseCode.error ) )
        {
            showDismissiveAlerts( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onConfirmFriendFailed( user );
        }
    }

    @Override
    public void onRejectFriendSuccess( String requestFriendId, String fragmentTag, User user)
    {
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onRejectFriendSuccess( user );
        }
    }

    @Override
    public void onRejectFriendFailed( WebResponse response, String fragmentTag, User user)
    {
        // Same as a failed confirm: the request stays received and an alert is shown for
        // sessionOut or error.
        user.setFriendshipStatus( User.FriendshipStatus.requestReceived );
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }
        else if( response.getResponseCode().equals( WebResponse.ResponseCode.error ) )
        {
            showDismissiveAlerts( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onRejectFriendFailed( user );
        }
    }

}

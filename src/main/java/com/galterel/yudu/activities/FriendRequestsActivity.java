/*
 * Runs a friends screen with three tabs (invite, search, requests), where the requests tab opens a
 * row of three sub-items: received requests, suggestions and sent requests. Each tab or sub-item
 * click replaces the fragment in one container, tagging it with a fixed string. Task fragments
 * report results back through the callback interfaces. Success callbacks store list data in this
 * activity's public lists first and only then notify the FriendsFragment registered under the
 * reported tag. Failure callbacks may show an alert and, for send, confirm and reject, set the
 * user's friendship status before notifying the fragment.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.fragments.FriendsFragment;
import com.galterel.yudu.fragments.InviteFragment;
import com.galterel.yudu.taskfragments.ConfirmFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendRequestsTaskFragment;
import com.galterel.yudu.taskfragments.GetFriendsSuggestionsTaskFragment;
import com.galterel.yudu.taskfragments.RejectFriendRequestTaskFragment;
import com.galterel.yudu.taskfragments.SearchUserTaskFragment;
import com.galterel.yudu.taskfragments.SendFriendRequestTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class FriendRequestsActivity extends BaseActivity implements GetFriendsSuggestionsTaskFragment.FriendSuggestionsTaskCallbacks,
                                                                     GetFriendRequestsTaskFragment.FriendRequestTaskCallbacks,
                                                                     SearchUserTaskFragment.FriendsSearchTaskCallbacks,
                                                                     SendFriendRequestTaskFragment.SendFriendRequestTaskCallbacks,
                                                                     ConfirmFriendRequestTaskFragment.ConfirmFriendRequestTaskCallbacks,
                                                                     RejectFriendRequestTaskFragment.RejectFriendRequestTaskCallbacks {

    /**
     * Shared result lists, created in onCreate and filled only by the callbacks below; each
     * success callback writes its list before notifying the fragment, so the fragment already sees
     * the new data when notified.
     */
    public ArrayList<User>        mSendRequestList;
    public ArrayList<User>        mFriendRequestsList;
    public ArrayList<User>        mFriendSuggestionsList;
    public ArrayList<User>        mFriendsList;
    public ArrayList<User>        mSearchFriendsList;

    /**
     * Created at field initialisation, so they are never null even before onCreate runs.
     */
    public Pagination             mFriendRequestsPagination      = new Pagination();
    public Pagination             mFriendSuggestionsPagination   = new Pagination();
    public Pagination             mSendRequestListPagination     = new Pagination();
    public Pagination             mFriendsListPagination         = new Pagination();

    /**
     * Top-level tabs; only the one last clicked is left selected by tabListener.
     */
    private CustomTextView        mInviteTab;
    private CustomTextView        mSearchTab;
    private CustomTextView        mRequestsTab;
    private ConstraintLayout      mRequestsItemsLayout;

    /**
     * Sub-items of the requests tab, shown inside mRequestsItemsLayout.
     */
    private CustomTextView        mFriendsRequestsText;
    private CustomTextView        mSuggestionsText;
    private CustomTextView        mSendRequestsText;
    // 401 = requests, 402 = suggestions, 403 = sent requests
    public  int                   mRequestSelTab;

    /**
     * Views, lists and listeners must all be set before the final performClick, which runs the
     * listeners at once.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_friend_requests );

        mInviteTab = findViewById( R.id.id_invite_tab_btn );
        mSearchTab = findViewById( R.id.id_search_tab_btn );
        mRequestsTab = findViewById( R.id.id_requests_tab_btn );
        mRequestsItemsLayout = findViewById( R.id.id_requests_tab_items_layout );

        mFriendsRequestsText = findViewById( R.id.id_friend_requests_btn );
        mSuggestionsText = findViewById( R.id.id_suggested_btn );
        mSendRequestsText = findViewById( R.id.id_send_requests_btn );

        setupToolbar( getResources().getString( R.string.request_header_friend_requests ), false, false );

        mSendRequestList = new ArrayList<>();
        mFriendRequestsList = new ArrayList<>();
        mFriendSuggestionsList = new ArrayList<>();
        mFriendsList = new ArrayList<>();
        mSearchFriendsList = new ArrayList<>();

        // Hidden at first; tabListener makes it visible only while the requests tab is selected.
        mRequestsItemsLayout.setVisibility( View.GONE );

        // Starts on received requests, so the first requests-tab click below chains to that
        // sub-item.
        mRequestSelTab = 401;
        mInviteTab.setOnClickListener( tabListener );
        mSearchTab.setOnClickListener( tabListener );
        mRequestsTab.setOnClickListener( tabListener );

        mFriendsRequestsText.setOnClickListener( requestsItemListener );
        mSuggestionsText.setOnClickListener( requestsItemListener );
        mSendRequestsText.setOnClickListener( requestsItemListener );

        // Runs tabListener on the requests tab, which in turn clicks mFriendsRequestsText and
        // pushes the "fragment_tag_requests_request" fragment.
        mRequestsTab.performClick();
    }

    /**
     * Clears every tab's selection and hides the sub-item row, then selects only the clicked tab
     * and pushes its fragment.
     */
    private View.OnClickListener tabListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            mInviteTab.setSelected( false );
            mSearchTab.setSelected( false );
            mRequestsTab.setSelected( false );

            mRequestsItemsLayout.setVisibility( View.GONE );

            if( v.getId() == mInviteTab.getId() )
            {
                mInviteTab.setSelected( true );
                pushInviteFragment();
            }
            else if( v.getId() == mSearchTab.getId() )
            {
                mSearchTab.setSelected( true );
                pushFriendsFragment( "fragment_tag_requests_search" );
            }
            else if( v.getId() == mRequestsTab.getId() )
            {
                // Re-clicking the remembered sub-item restores the last list. For example,
                // choosing suggestions sets mRequestSelTab to 402, so going to Invite and back to
                // Requests opens suggestions again.
                mRequestsTab.setSelected( true );
                mRequestsItemsLayout.setVisibility( View.VISIBLE );

                if( mRequestSelTab == 401 )
                {
                    mFriendsRequestsText.performClick();
                }
                else if( mRequestSelTab == 402 )
                {
                    mSuggestionsText.performClick();
                }
                else
                {
                    // Covers 403 and any other value.
                    mSendRequestsText.performClick();
                }
            }
        }
    };

    /**
     * Records the choice in mRequestSelTab so tabListener can reopen the same sub-item later, and
     * pushes a FriendsFragment under that sub-item's own tag.
     */
    private View.OnClickListener requestsItemListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            mFriendsRequestsText.setSelected( false );
            mSuggestionsText.setSelected( false );
            mSendRequestsText.setSelected( false );

            if( v.getId() == mFriendsRequestsText.getId() )
            {
                mRequestSelTab = 401;
                mFriendsRequestsText.setSelected( true );
                pushFriendsFragment( "fragment_tag_requests_request" );
            }
            else if( v.getId() == mSuggestionsText.getId() )
            {
                mRequestSelTab = 402;
                mSuggestionsText.setSelected( true );
                pushFriendsFragment( "fragment_tag_requests_suggestions" );
            }
            else if( v.getId() == mSendRequestsText.getId() )
            {
                mRequestSelTab = 403;
                mSendRequestsText.setSelected( true );
                pushFriendsFragment( "fragment_tag_requests_send_request" );
            }
        }
    };

    /**
     * This is used to add/replace/get the already created invite fragment.
     */
    private void pushInviteFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment already registered under the tag, or creates a new one.
        BaseFragment fragment = ( BaseFragment ) fragmentManager.findFragmentByTag( "fragment_tag_invite" );

        if( fragment == null )
        {
            fragment = InviteFragment.newInstance();
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replacing with the same tag keeps the fragment findable by that tag.
        fragmentTransaction.replace( R.id.id_fragment_container, fragment, "fragment_tag_invite" );
        fragmentTransaction.commit();
    }

    /**
     * This is used to add/replace/get the friends fragment
     */
    private void pushFriendsFragment( String tag )
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag is what the task callbacks later pass back to find this fragment, so it must
        // match the strings those callbacks compare against.
        BaseFragment fragment = ( BaseFragment ) fragmentManager.findFragmentByTag( tag );

        if( fragment == null )
        {
            // Passes -1 as the friend id; FriendsListActivity treats the same -1 as "no specific
            // friend" and uses its default title.
            fragment = FriendsFragment.newInstance( ((long) -1) );
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.id_fragment_container, fragment, tag );
        fragmentTransaction.commit();
    }

    /**
     * One callback serves two lists, picked by tag. When cleared is true the list is replaced,
     * otherwise the page is appended. For example, 20 stored suggestions plus a page of 10 with
     * cleared false gives 30. Any other tag updates no list, but the fragment is still notified.
     */
    @Override
    public void onFriendSuggestionsSuccess( ArrayList<User> friendSuggestionModels, String fragmentTag, boolean cleared )
    {
        if( fragmentTag.equals("fragment_tag_requests_send_request") )
        {
            if( cleared )
            {
                mSendRequestList.clear();
            }

            mSendRequestList.addAll( friendSuggestionModels );
        }
        else if( fragmentTag.equals("fragment_tag_requests_suggestions") )
        {
            if( cleared )
            {
                mFriendSuggestionsList.clear();
            }

            mFriendSuggestionsList.addAll( friendSuggestionModels );
        }

        // Null when no fragment is registered under the tag, for example after another tab
        // replaced it; the list was still updated above.
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );

        if( friendsFragment != null )
        {
            friendsFragment.onFriendSuggestionsSuccess( cleared );
        }
    }

    @Override
    public void onFriendSuggestionsFailed( WebResponse response, String fragmentTag )
    {
        // Only the sessionOut and error codes show a message; any other code shows nothing, but
        // the fragment is still told about the failure.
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
            friendsFragment.onFriendSuggestionsFailed();
        }
    }

    @Override
    public void onFriendSearchSuccess( ArrayList<User> friendSearchModels, String fragmentTag )
    {
        // Search results always replace the previous results, with no paging.
        mSearchFriendsList.clear();
        mSearchFriendsList.addAll( friendSearchModels );

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onFriendSearchSuccess();
        }
    }

    @Override
    public void onFriendSearchFailed( WebResponse response, String fragmentTag )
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
            friendsFragment.onFriendSearchFailed();
        }
    }

    @Override
    public void onFriendRequestSuccess( ArrayList<User> friendRequestsList, ArrayList<User> unfriendModels, String fragmentTag )
    {
        // Received requests are always replaced as a whole; the unfriendModels argument is not
        // stored.
        mFriendRequestsList.clear();
        mFriendRequestsList.addAll( friendRequestsList );

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onFriendRequestSuccess();
        }
    }

    @Override
    public void onFriendRequestFailed( WebResponse response, String fragmentTag )
    {
        // Only sessionOut shows a message here; an error code shows no alert.
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onFriendRequestFailed();
        }
    }

    @Override
    public void onSendFriendRequestSuccess( String friendId, String fragmentTag, User user )
    {
        // No list changes on success; the fragment receives the affected user directly.
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onSendFriendRequestSuccess( user );
        }
    }

    @Override
    public void onSendFriendRequestFailed( WebResponse response, String fragmentTag, User user )
    {
        // Sets the user to noRequest before the fragment is notified, so the fragment sees the
        // user with no pending request.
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
    public void onConfirmFriendSuccess( String friendId, String fragmentTag, User user )
    {
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onConfirmFriendSuccess( user );
        }
    }

    @Override
    public void onConfirmFriendFailed( WebResponse response, String fragmentTag, User user )
    {
        // Sets the user to requestReceived so the request still shows as pending when the fragment
        // is notified.
        user.setFriendshipStatus( User.FriendshipStatus.requestReceived );
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onConfirmFriendFailed( user );
        }
    }

    @Override
    public void onRejectFriendSuccess( String friendId, String fragmentTag, User user)
    {
        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onRejectFriendSuccess( user );
        }
    }

    @Override
    public void onRejectFriendFailed(WebResponse response, String fragmentTag, User user )
    {
        // As with a failed confirm, the user stays at requestReceived.
        user.setFriendshipStatus( User.FriendshipStatus.requestReceived );
        if( response.getResponseCode().equals( WebResponse.ResponseCode.sessionOut ) )
        {
            showSessionOutError( response.getMessage() );
        }

        FriendsFragment friendsFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag( fragmentTag );
        if( friendsFragment != null )
        {
            friendsFragment.onRejectFriendFailed( user );
        }
    }
    
}

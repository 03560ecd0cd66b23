/*
 * Search screen that picks one friend, group or page to share with and returns its id and name to
 * the calling activity. The kind is set once from the "intent_share_option" int extra and stored
 * in mShareOption, which picks the title, the search task fragment, the adapter list the result is
 * read from and the fields returned. Each edit of the search box and each keyboard search action
 * goes to the matching task fragment. Its success callback replaces the adapter's lists and
 * toggles the no-results label, while failures show an alert or a session-out message. Done reads
 * the adapter's selected position, puts the item's id and name in a result Intent, sets RESULT_OK
 * and finishes.
 */
package com.galterel.yudu.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.ShareIdSelectAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.FriendSearchTaskFragment;
import com.galterel.yudu.taskfragments.GroupsSearchTaskFragment;
import com.galterel.yudu.taskfragments.PageSearchTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class ShareIdSelectActivity extends BaseActivity implements
        FriendSearchTaskFragment.FriendsSearchTaskCallbacks,
        GroupsSearchTaskFragment.GroupsSearchTaskCallbacks,
        PageSearchTaskFragment.PagesSearchTaskCallbacks {

    // Layout elements
    private CustomEditText mSearchText;
    /**
     * This label is visible when the latest successful search returned an empty list and hidden
     * otherwise. Its text is set once in onCreate.
     */
    private CustomTextView mNoResultsTextView;

    private ShareIdSelectAdapter mAdapter;

    /**
     * This decides which search fragment runs, which adapter list is filled and read, and which id
     * and name go into the result.
     */
    private Constants.ShareOption mShareOption;

    private static final String FRIEND_SEARCH_FRAGMENT_TAG = "friends_search_fragment_tag";
    private static final String GROUP_SEARCH_FRAGMENT_TAG = "groups_search_fragment_tag";
    private static final String PAGES_SEARCH_FRAGMENT_TAG = "pages_search_fragment_tag";

    private FriendSearchTaskFragment mFriendSearchTaskFragment;
    private GroupsSearchTaskFragment mGroupsSearchTaskFragment;
    private PageSearchTaskFragment mPageSearchTaskFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_id_select);

        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        final FrameLayout toolbar = (FrameLayout) findViewById(R.id.id_toolbar_container);
        final ImageView backBtn = (ImageView) findViewById(R.id.id_back_btn);
        final CustomTextView titleText = (CustomTextView) findViewById(R.id.id_title_text);
        final CustomTextView doneBtn = (CustomTextView) findViewById(R.id.id_done_btn);
        mSearchText = (CustomEditText) findViewById(R.id.id_search_text);
        mNoResultsTextView = (CustomTextView) findViewById(R.id.id_no_results_textview);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

        if (getIntent().getExtras() != null) {
            // When the key is absent, 0 is passed to fromInt.
            mShareOption = Constants.ShareOption.fromInt(getIntent().getIntExtra("intent_share_option", 0));
        }

        // All three task fragments are attached whatever the option, but only the one matching
        // mShareOption is ever started.
        initializeTaskFragments();

        setToolbarheight(toolbar);
        mAdapter = new ShareIdSelectAdapter(mShareOption);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        Resources resources = getResources();
        if (mShareOption.equals(Constants.ShareOption.friend)) {
            titleText.setText(resources.getString(R.string.share_friends));
        } else if (mShareOption.equals(Constants.ShareOption.group)) {
            titleText.setText(resources.getString(R.string.share_groups));
        } else if (mShareOption.equals(Constants.ShareOption.page)) {
            titleText.setText(resources.getString(R.string.share_pages));
        }

        // Only the label's text is set here; its visibility is changed only by the search success
        // callbacks.
        mNoResultsTextView.setText(resources.getString(R.string.search_empty_text));

        backBtn.setOnClickListener(backListener);
        mSearchText.setOnEditorActionListener(actionListener);
        mSearchText.addTextChangedListener(mTextWatcher);
        mAdapter.setItemListener(adapterListener);
        doneBtn.setOnClickListener(doneListener);
    }

    /**
     * The same tag lookup is used for each of the three fragments: one held by the FragmentManager
     * is reused, otherwise a new headless fragment is added.
     */
    private void initializeTaskFragments() {
        FragmentManager fm = getSupportFragmentManager();
        mFriendSearchTaskFragment = (FriendSearchTaskFragment) fm.findFragmentByTag(FRIEND_SEARCH_FRAGMENT_TAG);

        if (mFriendSearchTaskFragment == null) {
            mFriendSearchTaskFragment = new FriendSearchTaskFragment();
            fm.beginTransaction().add(mFriendSearchTaskFragment, FRIEND_SEARCH_FRAGMENT_TAG).commit();
        }

        mGroupsSearchTaskFragment = (GroupsSearchTaskFragment) fm.findFragmentByTag(GROUP_SEARCH_FRAGMENT_TAG);

        if (mGroupsSearchTaskFragment == null) {
            mGroupsSearchTaskFragment = new GroupsSearchTaskFragment();
            fm.beginTransaction().add(mGroupsSearchTaskFragment, GROUP_SEARCH_FRAGMENT_TAG).commit();
        }

        mPageSearchTaskFragment = (PageSearchTaskFragment) fm.findFragmentByTag(PAGES_SEARCH_FRAGMENT_TAG);

        if (mPageSearchTaskFragment == null) {
            mPageSearchTaskFragment = new PageSearchTaskFragment();
            fm.beginTransaction().add(mPageSearchTaskFragment, PAGES_SEARCH_FRAGMENT_TAG).commit();
        }
    }

    // Listener to handle the back button click
    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            onBackPressed();
        }
    };

    /**
     * For listening to search button click on keyboard for search text box
     */
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts a search, and the text is trimmed first.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchVal = mSearchText.getText().toString().trim();
                hideKeyboard(mSearchText);

                // Send search request
                sendSearchRequest(searchVal);
            }
            // Returning false tells the framework the action was not consumed, so the default
            // editor handling still runs.
            return false;
        }
    };

    /**
     * Text change watcher on searchtext edittext box
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Unlike the keyboard path, this text is not trimmed, and every edit sends a request.
            // Typing "abc" sends "a", "ab" and "abc" in turn, and a keyboard search afterwards
            // sends "abc" again. The list holds whichever success callback runs last.
            String searchVal = s.toString();

            // Send search request
            sendSearchRequest(searchVal);
        }
    };

    /**
     * Triggers the search web service for the selected share option
     *
     * @param searchString text to search for
     */
    private void sendSearchRequest(String searchString) {
        // With no connection nothing is sent, and the list keeps its previous results.
        if (isConnected(true)) {
            if (mShareOption.equals(Constants.ShareOption.friend)) {
                mFriendSearchTaskFragment.start(searchString);
            } else if (mShareOption.equals(Constants.ShareOption.group)) {
                mGroupsSearchTaskFragment.start(searchString);
            } else if (mShareOption.equals(Constants.ShareOption.page)) {
                mPageSearchTaskFragment.start(searchString);
            }
        }
    }

    @Override
    public void onFriendsSearchSuccess(ArrayList<User> dataList) {
        // Only the friends list is filled, and the group and page lists are left empty.
        populateList(dataList, null, null);

        if (dataList.isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFriendsSearchFailed(WebResponse response) {
        // Only sessionOut and error codes produce a message, and any other code is ignored without
        // feedback.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    @Override
    public void onGroupSearchSuccess(ArrayList<Group> dataList) {
        populateList(null, dataList, null);

        if (dataList.isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupSearchFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    @Override
    public void onPagesSearchSuccess(ArrayList<Page> dataList) {
        populateList(null, null, dataList);

        if (dataList.isEmpty()) {
            mNoResultsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoResultsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPagesSearchFailed(WebResponse response) {
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
    }

    /**
     * All three lists are cleared first, so only the latest search's kind has entries, and a null
     * argument leaves that kind empty. For example, onGroupSearchSuccess with 4 groups leaves
     * friends at 0, groups at 4 and pages at 0 before the adapter is told to redraw.
     */
    private void populateList(ArrayList<User> resultList, ArrayList<Group> groupList, ArrayList<Page> pageList) {
        mAdapter.getFriendsList().clear();
        mAdapter.getGroupsList().clear();
        mAdapter.getPagesList().clear();

        if (resultList != null) {
            mAdapter.getFriendsList().addAll(resultList);
        }

        if (groupList != null) {
            mAdapter.getGroupsList().addAll(groupList);
        }

        if (pageList != null) {
            mAdapter.getPagesList().addAll(pageList);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * The clicked position is not stored here. Every row is redrawn, and the done handler later
     * reads the selection back from the adapter through getSelectedPos.
     */
    ShareIdSelectAdapter.ItemListener adapterListener = new ShareIdSelectAdapter.ItemListener() {
        @Override
        public void onItemClick(int position) {
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The item at the adapter's selected position in the list for the current option is returned.
     * With three friends and a selected position of 1, the second user's id and composite name go
     * into "intent_share_option_id" and "intent_share_option_name".
     */
    View.OnClickListener doneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent resultIntent = new Intent();

            if (mShareOption.equals(Constants.ShareOption.friend)) {
                if (mAdapter.getFriendsList() != null && !mAdapter.getFriendsList().isEmpty()) {
                    User selectedUser = mAdapter.getFriendsList().get(mAdapter.getSelectedPos());
                    resultIntent.putExtra("intent_share_option_id", selectedUser.getUserID());
                    resultIntent.putExtra("intent_share_option_name", selectedUser.getCompositeName());
                }
            } else if (mShareOption.equals(Constants.ShareOption.group)) {
                if (mAdapter.getGroupsList() != null && !mAdapter.getGroupsList().isEmpty()) {
                    Group selectedGroup = mAdapter.getGroupsList().get(mAdapter.getSelectedPos());
                    resultIntent.putExtra("intent_share_option_id", selectedGroup.getGroupID());
                    resultIntent.putExtra("intent_share_option_name", selectedGroup.getName());
                }
            } else if (mShareOption.equals(Constants.ShareOption.page)) {
                if (mAdapter.getPagesList() != null && !mAdapter.getPagesList().isEmpty()) {
                    Page selectedPage = mAdapter.getPagesList().get(mAdapter.getSelectedPos());
                    resultIntent.putExtra("intent_share_option_id", selectedPage.getPageID());
                    resultIntent.putExtra("intent_share_option_name", selectedPage.getName());
                }
            }

            // RESULT_OK is set even when the list was empty; in that case the intent has no id or
            // name extras, so callers must check for them.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    };
}

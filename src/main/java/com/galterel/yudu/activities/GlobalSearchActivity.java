/*
 * Runs a search across users, pages, groups and hashtags as the user types. Each text change is
 * handed, when the device is online, to a task fragment found or added by tag, and its success or
 * failure callback rebuilds or keeps the adapter's list. onGlobalSearchSuccess flattens the four
 * result lists into one sequence of typed SearchObject rows, and each non-empty category is
 * preceded by a header row. The empty-results text is shown when the adapter's list is empty after
 * a response. Tapping a row opens a profile timeline, or a hashtag timeline for hashtags.
 */
package com.galterel.yudu.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.GlobalSearchAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Hashtag;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.SearchObject;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.taskfragments.GlobalSearchTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class GlobalSearchActivity extends BaseActivity implements GlobalSearchTaskFragment.GlobalSearchTaskCallback {
    private static final String GLOBAL_SEARCH_FRAGMENT_TAG = "global_search_fragment";

    private GlobalSearchTaskFragment mGlobalSearchTaskFragment;
    private GlobalSearchAdapter mAdapter;
    private CustomEditText mSearchEditText;
    private CustomTextView mNoResultsTextView;


    /**
     * Runs on any editor action and only hides the keyboard. Returning false leaves the event
     * unconsumed, so the field's default handling still runs.
     */
    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            hideKeyboard(mSearchEditText);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);

        // When the app-wide flag is not set, setup stops after the layout is inflated, and the
        // view, adapter and task fragment fields stay null.
        if(!AppContext.get().mFlagSetFromActivity)
            return;

        mSearchEditText = findViewById(R.id.id_search_text);
        mNoResultsTextView = findViewById(R.id.id_no_results_textview);
        RecyclerView recyclerView = findViewById(R.id.id_search_recyclerview);

        mSearchEditText.setVisibility(View.VISIBLE);
        mNoResultsTextView.setText(getResources().getString(R.string.search_empty_text));

        setupToolbar("", false, false);
        // The task fragment must exist before the text watcher is attached, because every text
        // change calls start on it.
        initializeTaskFragments();
        mSearchEditText.setHint(getResources().getString(R.string.newsfeed_search));
        mSearchEditText.setOnEditorActionListener(actionListener);
        mSearchEditText.addTextChangedListener(mTextWatcher);

        // The adapter starts with an empty list. onGlobalSearchSuccess later clears and refills
        // the list returned by getSearchList in place.
        mAdapter = new GlobalSearchAdapter(new ArrayList<SearchObject>(), mAdapterListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,  LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(mAdapter);

        showKeyboard(mSearchEditText);
        mSearchEditText.requestFocus();
    }

    /**
     * Reuses the fragment already registered under the tag, so a recreated activity does not add a
     * second one. A new fragment is created and committed only when none is found.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mGlobalSearchTaskFragment = (GlobalSearchTaskFragment) fragmentManager.findFragmentByTag(GLOBAL_SEARCH_FRAGMENT_TAG);
        if(mGlobalSearchTaskFragment == null) {
            mGlobalSearchTaskFragment = new GlobalSearchTaskFragment();
            fragmentManager.beginTransaction().add(mGlobalSearchTaskFragment, GLOBAL_SEARCH_FRAGMENT_TAG).commit();
        }

    }


    /**
     * Every edit sends the field's whole current text as a new search, including an edit that
     * empties the field. There is no delay and no minimum length.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchString = s.toString();
            sendSearchRequest(searchString);
        }
    };


    /**
     * When isConnected(true) reports no connection, nothing is sent and the empty-results text
     * keeps its current visibility. Otherwise that text is hidden until the callback decides
     * again.
     */
    private void sendSearchRequest(String searchString) {
        if(!isConnected(true))
            return;

        mNoResultsTextView.setVisibility(View.GONE);
        mGlobalSearchTaskFragment.start(searchString);
    }

    /**
     * Users, pages and groups all open the profile screen by their timeline ID. Hashtags open a
     * hashtag timeline by the tag text.
     */
    private GlobalSearchAdapter.GlobalSearchAdapterListener mAdapterListener = new GlobalSearchAdapter.GlobalSearchAdapterListener() {
        @Override
        public void onUserClicked(User user) {
            navigateToProfileScreen(user.getTimeLineID());
        }

        @Override
        public void onPageClicked(Page page) {
            navigateToProfileScreen(page.getTimeLineID());
        }

        @Override
        public void onGroupClicked(Group group) {
            navigateToProfileScreen(group.getTimeLineID());
        }

        @Override
        public void onHashtagClicked(Hashtag hashtag) {
            navigateToHashtagTimeline(hashtag.getHashTag());

        }
    };

    /**
     * Fixes the row order as users, pages, groups, hashtags, and skips a null or empty category
     * along with its header. For example, 2 users, no pages, a null group list and 1 hashtag give
     * 5 rows: userHeader, user, user, hashtagHeader, hashtag.
     */
    @Override
    public void onGlobalSearchSuccess(ArrayList<User> userList, ArrayList<Page> pageList, ArrayList<Group> groupList, ArrayList<Hashtag> hashtagList) {
        Resources resources = getResources();
        // Clearing first makes each response replace the previous results instead of appending to
        // them.
        mAdapter.getSearchList().clear();

        // Add all search objects to the List<> in the Adapter.
        if(userList != null && !userList.isEmpty()) {
            SearchObject headerObject = new SearchObject();
            headerObject.setItemType(SearchObject.SearchItemType.userHeader);
            headerObject.setTitleText(resources.getString(R.string.global_search_users));

            mAdapter.getSearchList().add(headerObject);

            for(User user : userList) {
                SearchObject searchObject = new SearchObject();
                searchObject.setItemType(SearchObject.SearchItemType.userItem);
                searchObject.setUser(user);

                mAdapter.getSearchList().add(searchObject);
            }
        }

        if(pageList != null && !pageList.isEmpty()) {
            SearchObject headerObject = new SearchObject();
            headerObject.setItemType(SearchObject.SearchItemType.pagesHeader);
            headerObject.setTitleText(resources.getString(R.string.global_search_pages));

            mAdapter.getSearchList().add(headerObject);

            for(Page page : pageList) {
                SearchObject searchObject = new SearchObject();
                searchObject.setItemType(SearchObject.SearchItemType.pageItem);
                searchObject.setPage(page);

                mAdapter.getSearchList().add(searchObject);
            }

        }

        if(groupList != null && !groupList.isEmpty()) {
            SearchObject headerObject = new SearchObject();
            headerObject.setItemType(SearchObject.SearchItemType.groupHeader);
            headerObject.setTitleText(resources.getString(R.string.global_search_groups));

            mAdapter.getSearchList().add(headerObject);

            for(Group group : groupList) {
                SearchObject searchObject = new SearchObject();
                searchObject.setItemType(SearchObject.SearchItemType.groupItem);
                searchObject.setGroup(group);

                mAdapter.getSearchList().add(searchObject);
            }
        }

        if(hashtagList != null && !hashtagList.isEmpty()) {
            SearchObject headerObject = new SearchObject();
            headerObject.setItemType(SearchObject.SearchItemType.hashtagHeader);
            headerObject.setTitleText(resources.getString(R.string.global_search_hashtags));

            mAdapter.getSearchList().add(headerObject);

            for(Hashtag hashtag : hashtagList) {
                SearchObject searchObject = new SearchObject();
                searchObject.setItemType(SearchObject.SearchItemType.hashtagItem);
                searchObject.setHashtag(hashtag);

                mAdapter.getSearchList().add(searchObject);
            }
        }

        // One full refresh after all rows are added. Individual inserts are not reported to the
        // RecyclerView.
        mAdapter.notifyDataSetChanged();

        hideProgressDialog();
        if(mAdapter.getSearchList().isEmpty())
            mNoResultsTextView.setVisibility(View.VISIBLE);
        else
            mNoResultsTextView.setVisibility(View.GONE);
        hideProgressDialog();
    }

    /**
     * Only sessionOut and error codes show a message, and other codes fail silently. The previous
     * results stay in the adapter, so the empty text appears only if nothing was shown before.
     */
    @Override
    public void onGlobalSearchFailed(WebResponse response) {
        hideProgressDialog();

        if(response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if(response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }

        if(mAdapter.getSearchList().isEmpty())
            mNoResultsTextView.setVisibility(View.VISIBLE);
        else
            mNoResultsTextView.setVisibility(View.GONE);

        hideProgressDialog();
    }
}

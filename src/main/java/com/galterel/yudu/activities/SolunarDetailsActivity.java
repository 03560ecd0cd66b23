package com.galterel.yudu.activities;

import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.SonularListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.taskfragments.GetSolunarDataTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * Lists solunar data for the coordinates passed in the launch intent. Data comes from a retained
 * task fragment or a list left in AppContext, and swiping down fetches it again.
 */
public class SolunarDetailsActivity extends BaseActivity implements
        GetSolunarDataTaskFragment.SolunarDataTaskCallbacks {

    /**
     * Tag used to find the retained fragment after recreation; changing it would add a second
     * fragment.
     */
    private static final String SOLUNAR_TASK_FRAGMENT_TAG = "solunar_task_fragment_tag";

    // Views and data of the solunar list.
    private CustomTextView mNoResultsText;
    private SwipeRefreshLayout mRefreshLayout;
    private SonularListAdapter mSolunarListAdapter;
    private ArrayList<Solunar> mSolunarList;

    // Latitude and longitude for which data has to be retrieved.
    private double mLatitude;
    private double mLongitude;

    // An object of GetSolunarDataTaskFragment that would run the network calls in another
    // thread avoiding janking of screen.
    private GetSolunarDataTaskFragment mSolunarTaskFragment;



    /* ===================================================================================
                                  ACTIVITY LIFECYCLE EVENTS - STARTS
       =================================================================================== */

    //=== Activity Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonular_details);

        // If the application is launched from background, then the context will be null by default.
        // When any activity is launched at that point, the parent activity is launched. This flag will
        // be set to true when any activity is launched so that if it stays null then that means the app
        // is launched from background. This code should be placed in every activity.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);
        mNoResultsText = (CustomTextView) findViewById(R.id.id_no_results_textview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_refresh_layout);
        RecyclerView postsRecyclerView = (RecyclerView) findViewById(R.id.id_sonular_list_recyclerview);

        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);

        Resources res = getResources();

        setupToolbar(res.getString(R.string.solunar_title), false, false);

        // Initialize the fragments here.
        initializeTaskFragments();

        // The adapter holds this same list instance, so updateViews changes it in place and never
        // replaces it.
        mSolunarList = new ArrayList<>();
        mSolunarListAdapter = new SonularListAdapter(mSolunarList, mSolunarListListener);
        postsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        postsRecyclerView.setAdapter(mSolunarListAdapter);
        postsRecyclerView.addItemDecoration(new ItemDecorator());

        // Set the refresh listener for the swipe layout.
        mRefreshLayout.setOnRefreshListener(refreshListener);

        // Get the latitude and longitude passed in by the launching screen.
        mLatitude = getIntent().getDoubleExtra("intent_latitude_tag", -777777);
        mLongitude = getIntent().getDoubleExtra("intent_longitude_tag", -777777);

        // Hidden until a result is known; it stays hidden if the offline return below is taken.
        mNoResultsText.setVisibility(View.GONE);

        // Check if data has been already retrieved.
        ArrayList<Solunar> solunarList = AppContext.get().getSolunarList();

        // Check if results have been already retrieved. This can happen when the activity is recreated due to orientation change.
        // So it is not necessary to call the API again. Set the flag to NULL so that API call will happen when there is an orientation change.
        if (solunarList != null) {
            // Set the flag to null so that next time API call will work.
            AppContext.get().setSolunarList(null);
            // The stored list is used once and cleared in AppContext before drawing, so the next
            // creation requests fresh data.
            updateViews(solunarList);
        } else if ((int)mLatitude == -777777 || (int)mLongitude == -777777) {
            // Without coordinates no request is sent and the no-results text is shown.
            updateViews(null);
        } else {
            // Check if the user has device connectivity.
            if (!isConnected(true)) {
                // Offline, this returns with no progress bar and an empty list; a later swipe can
                // retry.
                return;
            }

            // Show the progress bar and request the solunar data.
            showProgressBar();

            // Needs the fragment set up, which is why initializeTaskFragments runs earlier in
            // onCreate.
            sendSolunarRequest();
        }

    }

    /**
     * Reuses the fragment found by tag, else adds one; the field is usable before commit() runs.
     */
    private void initializeTaskFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mSolunarTaskFragment = (GetSolunarDataTaskFragment)
                fragmentManager.findFragmentByTag(SOLUNAR_TASK_FRAGMENT_TAG);

        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if (mSolunarTaskFragment == null) {
            mSolunarTaskFragment = new GetSolunarDataTaskFragment();
            fragmentManager.beginTransaction()
                    .add(mSolunarTaskFragment, SOLUNAR_TASK_FRAGMENT_TAG)
                    .commit();
        }
    }

    /* ===================================================================================
                                   ACTIVITY LIFECYCLE EVENTS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                   VIEW LISTENERS - STARTS
       =================================================================================== */

    // Refresh listener for the swipe layout to set what should
    // to do when the layout gets refreshing.
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Offline, no callback will arrive, so the spinner has to be stopped here. On success
        // updateViews stops it.
        @Override
        public void onRefresh() {

            // Check if the user has device connectivity.
            if (!isConnected(true)) {
                // Dismiss the refresh layout.
                mRefreshLayout.setRefreshing(false);
                return;
            }
            sendSolunarRequest();
        }
    };

    // Custom view holder callbacks for the sonular list; item clicks need no action.
    private SonularListAdapter.SonularListAdapterListner mSolunarListListener
            = new SonularListAdapter.SonularListAdapterListner() {

        @Override
        public void onItemClick(Solunar solunar) {
        }
    };
    /* ===================================================================================
                                    VIEW LISTENERS - ENDS
       =================================================================================== */


    /**
     * Class which manages the decoration of the items
     * in the recycler view.
     */
    private class ItemDecorator extends RecyclerView.ItemDecoration {

        /**
         * Adds the margin above and below every item, so neighbours sit two margins apart and the
         * first and last items keep one margin from the edges. Left and right get none.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Set the margin around the item so that the bottom and top items of recycler view
            // dont completely stick to the edges of the recycler view.
            int margin = (int)AppUtils.dp2px(getResources(), 8);
            // The int cast drops any fraction of the pixel value.
            outRect.set(0, margin, 0, margin);
        }
    }

    /* ===================================================================================
                                  NORMAL METHODS - STARTS
       =================================================================================== */

    private void sendSolunarRequest() {

        // Build the query string for the solunar request.
        String query_url = "";
        // Only the query part, starting with "?", is built here. The time zone is URL-encoded, the
        // other values are appended as they are, and coordinates use Double.toString, so 12.5
        // becomes "12.5".
        query_url += "?date=" + DateTimeUtils.getCurrentDateForSolunar();
        query_url += "&time_zone=" + Uri.encode(DateTimeUtils.getTimeZoneForSolunar());
        query_url += "&latitude=" + mLatitude;
        query_url += "&longitude=" + mLongitude;
        mSolunarTaskFragment.start(query_url);
    }

    /* ===================================================================================
                                   NORMAL METHODS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                 FRAGMENT CALL BACK METHODS - STARTS
       =================================================================================== */

    /**
     * A method of interface SolunarDataTaskCallbacks. This will be called
     * when data have been successfully retrieved.
     * @param solunars Containing retrieved data.
     */
    @Override
    public void onSolunarDataSuccess(ArrayList<Solunar> solunars) {
        // updateViews also stops the swipe spinner.
        updateViews(solunars);
        hideProgressBar();
    }

    /**
     * A method of interface SolunarDataTaskCallbacks. This will be called
     * when an error occurs in retrieving solunar data.
     * @param response Representing details of the error.
     */
    @Override
    public void onSolunarDataFailed(WebResponse response) {

        // Only sessionOut and error show a message; any other code just hides the progress bar.
        if (response.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(response.getMessage());
        } else if (response.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(response.getMessage());
        }
        // Dismiss the refresh layout.
        mRefreshLayout.setRefreshing(false);
        hideProgressBar();
    }

    /* ===================================================================================
                                FRAGMENT CALL BACK METHODS - ENDS
       =================================================================================== */

    /* ===================================================================================
                                UI METHODS - STARTS
       =================================================================================== */

    /**
     * A method to update the views,
     * @param solunars representing retrieved solunar data.
     */
    private void updateViews(ArrayList<Solunar> solunars) {

        // Dismiss the refresh layout.
        mRefreshLayout.setRefreshing(false);

        // Old rows are dropped before the new result is examined.
        mSolunarList.clear();

        // A null result and an empty one both show the no-results text.
        if (solunars != null && solunars.size() > 0) {

            mNoResultsText.setVisibility(View.GONE);

            mSolunarList.addAll(solunars);

            mSolunarListAdapter.notifyDataSetChanged();

        } else {

            // Display the no result text view.
            mNoResultsText.setText(getResources().getString(R.string.solunar_no_data));
            mNoResultsText.setVisibility(View.VISIBLE);

            mSolunarListAdapter.notifyDataSetChanged();

        }

    }
    /* ===================================================================================
                                    UI METHODS - ENDS
       =================================================================================== */
}

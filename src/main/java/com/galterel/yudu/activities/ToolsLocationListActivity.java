/*
 * Lists the locations returned by a GetLocationsTaskFragment, which onCreate finds by tag or adds
 * once. Each request shows the progress dialog. The success callback replaces the adapter's list
 * and sets the empty text, while the failure callback shows a message for session-out or error
 * codes. The adapter reports taps through LocationAdapterListener: a plain pick hands the location
 * back, an edit opens AddNewLocationActivity under request code 711, and a RESULT_OK from that
 * screen triggers a fresh request.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.ToolsLocationListAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.taskfragments.GetLocationsTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

/**
 * The user's saved locations. A chosen one goes back through AppContext's activity location
 * with RESULT_OK; the edit button opens it in AddNewLocationActivity.
 */
public class ToolsLocationListActivity extends BaseActivity implements GetLocationsTaskFragment.GetLocationsTaskCallbacks,
        ToolsLocationListAdapter.LocationAdapterListener {

    /**
     * Tag that lets a recreated screen reuse the existing request fragment.
     */
    private static final String GET_LOCATIONS_FRAGMENT_TAG = "get_locations_fragment_tag";

    private ToolsLocationListAdapter mAdapter;
    private GetLocationsTaskFragment mGetLocationsTaskFragment;
    private CustomTextView mNoResultsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_location_list);

        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        setupToolbar(getResources().getString(R.string.tools_location_list_title), false, false);
        RecyclerView recyclerView = findViewById(R.id.id_feed_recyclerview);
        mNoResultsTextView = findViewById(R.id.id_no_results_textview);
        mNoResultsTextView.setText(getResources().getString(R.string.tools_location_list_empty));

        // Starts empty; the first successful response fills it.
        mAdapter = new ToolsLocationListAdapter(new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        FragmentManager fm = getSupportFragmentManager();
        mGetLocationsTaskFragment = (GetLocationsTaskFragment) fm.findFragmentByTag(GET_LOCATIONS_FRAGMENT_TAG);
        if (mGetLocationsTaskFragment == null) {
            mGetLocationsTaskFragment = new GetLocationsTaskFragment();
            fm.beginTransaction().add(mGetLocationsTaskFragment, GET_LOCATIONS_FRAGMENT_TAG).commit();
        }
        sendLocationsRequest();
    }

    private void sendLocationsRequest() {
        // Offline, isConnected shows the network alert and no progress dialog is opened.
        if (isConnected(true)) {
            showProgressDialog();
            mGetLocationsTaskFragment.start();
        }
    }

    /**
     * An edited or deleted location reloads the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 711 is the code onLocationEditSelected starts the editor with; a cancelled edit leaves
        // the list as it is.
        if (requestCode == 711 && resultCode == RESULT_OK) {
            sendLocationsRequest();
        }
    }

    @Override
    public void onGetLocationsSuccess(ArrayList<ActivityLocation> locationsList) {
        hideProgressDialog();
        // Each response replaces the whole list, so a reload after an edit does not stack rows on
        // the old ones.
        mAdapter.getLocationList().clear();
        mAdapter.getLocationList().addAll(locationsList);
        mAdapter.notifyDataSetChanged();
        mNoResultsTextView.setVisibility(locationsList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onGetLocationFailed(WebResponse webResponse) {
        // The dialog is hidden before any alert; response codes other than session-out and error
        // show nothing.
        hideProgressDialog();
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        } else if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(webResponse.getMessage());
        }
    }

    @Override
    public void onLocationSelected(ActivityLocation activityLocation) {
        // The flag travels with the object through AppContext to the screen that reads it after
        // RESULT_OK.
        activityLocation.setSavedLocation(true);
        AppContext.get().setActivityLocation(activityLocation);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The location goes through AppContext, as from the tools map.
     */
    @Override
    public void onLocationEditSelected(ActivityLocation activityLocation) {
        AppContext.get().setActivityLocation(activityLocation);
        Intent intent = new Intent(this, AddNewLocationActivity.class);
        // The coordinates go as extras alongside the object in AppContext, with both edit flags
        // set.
        intent.putExtra("intent_latitude_tag", activityLocation.getLatitude());
        intent.putExtra("intent_longitude_tag", activityLocation.getLongitude());
        intent.putExtra("intent_location_edit", true);
        intent.putExtra("intent_location_list_edit", true);
        startActivityForResult(intent, 711);
    }
}

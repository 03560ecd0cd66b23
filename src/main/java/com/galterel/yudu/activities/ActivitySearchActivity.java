/*
 * Lets the user search places by text through the Google Places autocomplete API, then pick one
 * whose coordinates and address are fetched and returned. Every edit and every IME search action
 * calls getLocations. That method tags each request with a generation number so only the newest
 * response fills the list. Tapping a row calls getLocationDetails, which stores the completed
 * ActivityLocation in AppContext and finishes with RESULT_OK for the caller to read.
 */
package com.galterel.yudu.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.galterel.yudu.R;
import com.galterel.yudu.adapters.ActivitySearchAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySearchActivity extends BaseActivity {


    private CustomEditText mSearchText;
    private CustomTextView mNoResultsTextView;
    private PlacesClient mPlacesClient;
    private ActivitySearchAdapter mAdapter;
    private ArrayList<ActivityLocation> mLocationsList;
    /**
     * Counts queries sent; a response is applied only if no newer query started after its request.
     */
    private int mQueryGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_search);

        // If the shared flag is not set, setup stops after the layout, so no Places client,
        // adapter or listeners exist.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        mSearchText = (CustomEditText) findViewById(R.id.id_activity_search_text);
        mNoResultsTextView = (CustomTextView) findViewById(R.id.id_no_results_textview);
        RecyclerView mRecyclerView= findViewById(R.id.id_recyclerview);

        Resources res = getResources();
        String title = res.getString(R.string.activity_search_title);
        setupToolbar(title,false,false);

        // Initialize the SDK
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_map_api_key));

        // Create a new Places client instance
        mPlacesClient = Places.createClient(this);

        mAdapter=new ActivitySearchAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The no-results text is set once here; getLocations only toggles its visibility.
        mNoResultsTextView.setText(res.getString(R.string.search_empty_text));

        mSearchText.setOnEditorActionListener(actionListener);
        mSearchText.addTextChangedListener(mTextWatcher);

        mAdapter.setItemListener(adapterListener);
    }

    TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action triggers a query; returning false leaves the default editor
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String queryString = mSearchText.getText().toString().trim();
                hideKeyboard(mSearchText);
                getLocations(queryString);
            }
            return false;
        }
    };

    private void getLocations(String queryString){

        // Captures this request's number; typing quickly starts several requests, and replies can
        // arrive out of order.
        final int generation = ++mQueryGeneration;
        FindAutocompletePredictionsRequest predictionsRequest =FindAutocompletePredictionsRequest.builder().setQuery(queryString).build();
        mPlacesClient.findAutocompletePredictions(predictionsRequest)
                .addOnSuccessListener((response) -> {
                    // A reply from an older query is dropped so it cannot overwrite results for
                    // newer text.
                    if (generation != mQueryGeneration) return;
                    mLocationsList = new ArrayList<>();
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        ActivityLocation location = new ActivityLocation();
                        location.setPlaceID(prediction.getPlaceId());
                        // Passing null as the style gives plain text for the place name and the
                        // secondary address line.
                        location.setLocationName(prediction.getPrimaryText(null).toString());
                        location.setAddress(prediction.getSecondaryText(null).toString());
                        mLocationsList.add(location);
                    }
                    populateList(mLocationsList);

                    // The empty message appears only when the latest query returned no
                    // predictions.
                    if(mLocationsList.isEmpty())
                        mNoResultsTextView.setVisibility(View.VISIBLE);
                    else
                        mNoResultsTextView.setVisibility(View.GONE);

                })
                .addOnFailureListener((exception) -> {
                    // Only ApiException failures are logged and shown, with their status code;
                    // other exceptions are ignored.
                    if (exception instanceof ApiException) {
                        ApiException apiException = (ApiException) exception;
                        AppUtils.longInfo("Place not found: " + apiException.getStatusCode());
                        showDismissiveAlerts("Place not found: " + apiException.getStatusCode());
                    }
                });
    }

    //--- Adapter population ---//

    private TextWatcher mTextWatcher=new TextWatcher() {
        // The before and on-change callbacks only log; afterTextChanged starts a query for the
        // current text on every edit.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            AppUtils.longInfo("beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            AppUtils.longInfo("onTextChanged");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            AppUtils.longInfo("afterTextChanged");
            getLocations(editable.toString());
        }
    };

    private void populateList(ArrayList<ActivityLocation> locationsList){
        // The adapter's own list is cleared and refilled in place, then notifyDataSetChanged
        // redraws the rows.
        mAdapter.getLocationList().clear();

        if(mLocationsList!=null && !mLocationsList.isEmpty())
            mAdapter.getLocationList().addAll(locationsList);

        mAdapter.notifyDataSetChanged();
    }

    ActivitySearchAdapter.SearchItemListener adapterListener=new ActivitySearchAdapter.SearchItemListener() {
        @Override
        public void onSearchItemClick(int position) {
            // The tapped position indexes the adapter's current list, which is the one
            // populateList last filled.
            ActivityLocation location= mAdapter.getLocationList().get(position);
            getLocationDetails(location);
        }
    };

    private void getLocationDetails(ActivityLocation location){
        if(!isConnected(true)) return;
        showProgressDialog();

        // Define a Place ID.
        final String placeId = location.getPlaceID();

        // Specify the fields to return.
        final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Construct a request object, passing the place ID and fields array.
        final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                .build();

        // Only ID, name, address and coordinates are requested, so no other Place fields are
        // filled.
        mPlacesClient.fetchPlace(request)
                .addOnSuccessListener((response) -> {
                    Place place = response.getPlace();
                    LatLng latLng=place.getLatLng();
                    // Coordinates are set only when the place has them; otherwise the location
                    // keeps its existing latitude and longitude.
                    if(latLng!=null){
                        location.setLatitude(latLng.latitude);
                        location.setLongitude(latLng.longitude);
                    }

                    location.setLocationNote(place.getAddress());
                    // The chosen location goes back through the shared AppContext, not through an
                    // intent, so the caller reads it there after RESULT_OK.
                    AppContext.get().setActivityLocation(location);
                    setResult(RESULT_OK);
                    finish();
                })
                .addOnFailureListener((exception) -> {
                    // The progress dialog is hidden and an alert shown only for ApiException
                    // failures.
                    if (exception instanceof ApiException) {
                        hideProgressDialog();
                        showDismissiveAlerts("Place not found: " + exception.getMessage());
                    }
                });
    }

}

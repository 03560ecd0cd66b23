/*
 * Looks up address predictions from the Places autocomplete API for a search string and hands the
 * results to the hosting activity as a list of locations. start first cancels any earlier search
 * that is still running. It then either answers an empty query at once with an empty list, or runs
 * a background task that blocks on the prediction request and maps each prediction to a location.
 * The retained fragment keeps a weak reference to the latest task so a newer search can cancel it,
 * and callbacks are rebound on attach and cleared on detach.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class ActivitySearchTaskFragment extends Fragment {

    public interface ActivitySearchTaskCallbacks{

        void onSearchSuccess(ArrayList<ActivityLocation> locationsList);

        void onSearchFailed(String statusMessage);
    }

    private ActivitySearchTaskCallbacks mTaskCallbacks;

    /**
     * Weak so the fragment does not keep a finished task alive; a task already collected counts as
     * finished and is not cancelled.
     */
    private WeakReference<LocationTask> mTaskReference;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof ActivitySearchTaskCallbacks)){
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        this.mTaskCallbacks = (ActivitySearchTaskCallbacks)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mTaskCallbacks = null;
    }

    public void start(GoogleApiClient googleApiClient, PlacesClient placesClient, String searchText){

        this.cleanupTasks();

        // searchText must not be null, since isEmpty is called on it. An empty string never
        // reaches the network: the callback immediately gets an empty list, as a success.
        if(!searchText.isEmpty()){

            LocationTask task = new LocationTask(placesClient, searchText);
            mTaskReference = new WeakReference<>(task);
            task.execute();

        }else{

            if(mTaskCallbacks != null){

                mTaskCallbacks.onSearchSuccess(new ArrayList<ActivityLocation>());
            }
        }
    }

    public void cleanupTasks(){

        if (mTaskReference != null && mTaskReference.get() != null) {
            // Cancelling with interruption makes a blocked Tasks.await throw InterruptedException,
            // and AsyncTask then calls onCancelled instead of onPostExecute. A superseded search
            // therefore never reaches the callbacks.
            mTaskReference.get().cancel(true);
            mTaskReference = null;
        }
    }

    private class LocationTask extends AsyncTask<JSONObject, Void, Boolean>{

        PlacesClient mPlacesClient;
        private GoogleApiClient mGoogleApiClient;
        private String mSearchText;
        private ArrayList<ActivityLocation> mLocationsList;
        private String mStatusMessage;

        LocationTask(PlacesClient placesClient, String searchText){

            mPlacesClient = placesClient;
            this.mSearchText = searchText;
        }

        LocationTask(GoogleApiClient mGoogleApiClient, String searchText){

            this.mGoogleApiClient = mGoogleApiClient;
            this.mSearchText = searchText;
        }

        @Override
        protected Boolean doInBackground(JSONObject... jsonObjects) {

            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setQuery(mSearchText)
                    .build();

            // Predictions are delivered to the listeners below, and this thread waits for them.
            Task<FindAutocompletePredictionsResponse> predictionsTask = mPlacesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener(Runnable::run, (response) -> {

                        // The list is built only on success; if the request fails it stays null
                        // and the failure path is taken instead.
                        mLocationsList = new ArrayList<>();

                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {

                            ActivityLocation location = new ActivityLocation();
                            // Primary text becomes the location name and secondary text the
                            // address; passing null requests the text without styling spans.
                            location.setPlaceID(prediction.getPlaceId());
                            location.setLocationName(prediction.getPrimaryText(null).toString());
                            location.setAddress(prediction.getSecondaryText(null).toString());


                            mLocationsList.add(location);

                        }
                    })
                    .addOnFailureListener(Runnable::run, (exception) -> {
                        // The exception message is kept for onSearchFailed; ApiException status
                        // codes are only logged.
                        mStatusMessage = exception.getMessage();
                        if (exception instanceof ApiException) {
                            ApiException apiException = (ApiException) exception;
                            AppUtils.longInfo("Place not found: " + apiException.getStatusCode());
                        }
                    });
            AppUtils.longInfo("Executing autocomplete query for: " + mSearchText);

            try {
                // Tasks.await blocks this background thread until the request completes, and
                // throws ExecutionException when the request failed, which becomes a false result.
                // It may not be called on the main thread, which is why the wait happens in
                // doInBackground.
                Tasks.await(predictionsTask);
            } catch (ExecutionException | InterruptedException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if(mTaskCallbacks != null){

                if(result){

                    mTaskCallbacks.onSearchSuccess(mLocationsList);

                }else{

                    mTaskCallbacks.onSearchFailed(mStatusMessage);
                }
            }

        }
    }


}

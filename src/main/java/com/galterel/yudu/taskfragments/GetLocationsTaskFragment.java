/*
 * Downloads the list of activity locations from the mobile API on a background thread. It hands
 * the parsed list, or the failing WebResponse, to the attached Activity. start() runs a
 * LocationTask: doInBackground sends the request and parses the body, and onPostExecute chooses
 * the callback. The fragment is retained across configuration changes, so the result reaches
 * whichever Activity is attached when the task finishes.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class GetLocationsTaskFragment extends Fragment {

    // callback activity running this fragment
    private GetLocationsTaskCallbacks mTaskCallbacks;

    
    /**
     * Callback interface through which the fragment can report the task's
     * progress and results back to the Activity.
     */
    public interface GetLocationsTaskCallbacks {
        void onGetLocationsSuccess(ArrayList<ActivityLocation> locationsList);
        /**
         * Receives the task's WebResponse; when parsing fails, its code is set to error and its
         * message to the api_invalid_response string.
         */
        void onGetLocationFailed(WebResponse webResponse);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rejects a host that does not implement the callback interface before the cast below.
        if (!(context instanceof GetLocationsTaskCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }

        mTaskCallbacks = (GetLocationsTaskCallbacks) context;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A finishing task drops its result while this is null.
        mTaskCallbacks = null;
    }

    
    
    /**
     * create an asynchronous task.
     */
    public void start() {
        new LocationTask().execute();
    }
      
    private class LocationTask extends AsyncTask<JSONObject, Void, Boolean>{

    	private ArrayList<ActivityLocation> mLocationsList;
    	private WebResponse mWebResponse;
    	
		@Override
		protected Boolean doInBackground(JSONObject... arg0) {
			WebService ws = new WebService("https://social-api.example/mobileapi/v1/locations", "GET");
			
			mWebResponse = ws.sendHttpRequest(null);
			
			// Parsing runs only when the request reported success, because && short-circuits;
			// otherwise the WebResponse is passed on exactly as the service returned it.
			return ((mWebResponse.getResponseCode().equals(WebResponse.ResponseCode.success)) &&
					parseResponse(mWebResponse.getResponse())) ? true : false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(mTaskCallbacks != null){
				if(result == true){
					mTaskCallbacks.onGetLocationsSuccess(mLocationsList);
				} else {
					mTaskCallbacks.onGetLocationFailed(mWebResponse);
				}
				
			}
		}
		
		/**
		 * Returns false and marks mWebResponse as an error when the body is not JSON or lacks
		 * data.locations. Once the array is found, entries that fail to parse are logged and
		 * skipped, so an empty list still counts as success.
		 */
		private boolean parseResponse(String responseStr){
			JSONObject responseFullObj = null;
			try {
				responseFullObj = new JSONObject(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			
			JSONArray locationsJSONArr = null;
			try {
				JSONObject innerDataObj = responseFullObj.getJSONObject("data");
				locationsJSONArr = innerDataObj.getJSONArray("locations");
			} catch (JSONException e) {
				e.printStackTrace();
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			if(locationsJSONArr == null){
				mWebResponse.setResponseCode(WebResponse.ResponseCode.error);
				mWebResponse.setMessage(AppContext.get().getResources().getString(R.string.api_invalid_response));
				return false;
			}
			mLocationsList = new ArrayList<ActivityLocation>();
			for(int i=0; i < locationsJSONArr.length() ; i++){
				try {
					JSONObject singleLocationObj = locationsJSONArr.getJSONObject(i);
					ActivityLocation parsedLocation = ActivityLocation.parseLocationObject(singleLocationObj);
					mLocationsList.add(parsedLocation);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return true;
		}
    }
   
    

}

/*
 * Fetches current conditions, today's forecast and an hourly forecast for a latitude/longitude
 * pair on a background thread. It fills the caller's Weather object and builds one ScentZone per
 * hourly record. start() launches a GetWeatherTask: doInBackground downloads the JSON,
 * parseResponse writes into the Weather and the task's list, and onPostExecute reports to
 * whichever Activity is attached at that moment. The fragment is retained across configuration
 * changes, so a task started before a rotation still reports to the Activity that attaches
 * afterwards; if none is attached when the task ends, the result is dropped.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.ScentZone;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.LocationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment manages a single background task and retains itself across
 * configuration changes.
 */
public class GetLocationForecastTaskFragment extends Fragment{
	
	/**
	 * The attached Activity, set in onAttach and cleared in onDetach; it is null while detached,
	 * which is why onPostExecute checks it.
	 */
	private GetLocationForecastTaskCallbacks mTaskCallbacks;
	
	/**
	 * Callback interface through which the fragment can report the task's
	 * progress and results back to the Activity.
	 */
	public interface GetLocationForecastTaskCallbacks {
		/**
		 * Delivered on the main thread with the same Weather that was passed to start(), now
		 * filled in; the list is null when the response had no hourly records.
		 */
		void onGetLocationForecastSuccess(Weather weather,ArrayList<ScentZone> scentZoneList);
		/**
		 * Called when the body is not JSON or lacks one of the required top-level sections,
		 * including after a network error.
		 */
		void onGetLocationForecastFailed();
	}
	
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);

	    // Rejects a host that does not implement the callback interface before the cast below, so
	    // the cast cannot throw ClassCastException.
	    if (!(context instanceof GetLocationForecastTaskCallbacks)) {
	        throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
	    }

	    mTaskCallbacks = (GetLocationForecastTaskCallbacks) context;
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
	    // A task that finishes while this is null delivers nothing.
	    mTaskCallbacks = null;
	}
	
	/**
	 * create an asynchronous task.
	 */
	public void start(double latitude,double longitude,Weather weather){
		// execute() uses AsyncTask's default serial executor, so this request queues behind other
		// tasks started the same way. The Weather is written from the background thread.
		new GetWeatherTask(latitude, longitude,weather).execute();
	}
	
	/**
	 * Keeps the inputs and parse results in fields so that doInBackground can fill them and
	 * onPostExecute can pass them on.
	 */
	private class GetWeatherTask extends AsyncTask<JSONObject, Void, Boolean>{
		private double mLatitude;
		private double mLongitude;
		private Weather mWeather;
		/**
		 * Stays null unless the response holds at least one hourly record.
		 */
		private ArrayList<ScentZone> mScentZoneList;
		
		GetWeatherTask(double latitude,double longitude,Weather weather){
			mLatitude = latitude;
			mLongitude = longitude;
			mWeather = weather;
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... arg0) {
			String apiKey = "YOUR_WUNDERGROUND_API_KEY";
			// The coordinates use Java's default double formatting; for example, 12.5 and -3.25
			// give "12.5,-3.25.json".
			String weatherURL = "http://api.wunderground.com/api/"+apiKey+"/conditions/forecast/hourly/q/"+mLatitude+","+mLongitude+".json";
			// the api key is masked so it never reaches the log
			AppUtils.longInfo("Weather URL :" + weatherURL.replace(apiKey, "****"));
			String response = "";
			HttpURLConnection connection = null;
			try {
				URL url = new URL(weatherURL.replaceFirst("^https?://[^/]+", AppContext.get().getString(R.string.api_server)));
				connection = (HttpURLConnection) url.openConnection();
				connection.addRequestProperty("Content-Type", "application/json");
				connection.addRequestProperty("Accept", "application/json");
				// Both the read and connect limits are 15 seconds, given in milliseconds.
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				// On a non-200 status, the error body is still read and parsed, and parseResponse
				// returns false if it lacks the expected sections.
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					response = getStringFromInputStream(connection.getInputStream());
				} else {
					response = getStringFromInputStream(connection.getErrorStream());
				}
			} catch (Exception e) {
				// Any network or stream failure is caught here and leaves response empty; new
				// JSONObject("") then throws, so the task reports failure.
				e.printStackTrace();
			} finally {
				if(connection != null){
					// The connection is released whether or not the read succeeded.
					connection.disconnect();
				}
			}
			AppUtils.longInfo("Response : " + response);
			return parseResponse(response);
		}
		
		/**
		 * converts stream input from server to string
		 * @param inStream
		 * @return {@link String} 
		 * @throws IOException  
		 */
		private String getStringFromInputStream(InputStream inStream) throws IOException{
				// Reads 4096-char chunks until read() returns -1, decoding the bytes as UTF-8 and
				// collecting them in a StringWriter.
				char[] buffer = new char[4096];
				InputStreamReader streamReader = new InputStreamReader(inStream, "UTF8");
				try {
					StringWriter writer = new StringWriter();
					int n = 0;
					while (-1 != (n = streamReader.read(buffer))) {
						writer.write(buffer, 0, n);
					}
					return writer.toString();
				} finally {
					// Closing the reader also closes the underlying stream, even when a read
					// throws.
					streamReader.close();
				}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mTaskCallbacks != null){
				// Unboxing cannot fail here, because doInBackground returns the autoboxed
				// primitive from parseResponse.
				if(result){
					mTaskCallbacks.onGetLocationForecastSuccess(mWeather, mScentZoneList);
				} else {
					mTaskCallbacks.onGetLocationForecastFailed();
				}
			}
		}
		
		/**
		 * Only the first block decides failure: if the text is not JSON or lacks
		 * current_observation, its display_location, forecast or hourly_forecast, the method
		 * returns false before it touches mWeather. After that, every lookup is optional: a
		 * missing field is logged and leaves its value unset or empty.
		 */
		private boolean parseResponse(String response){
			JSONObject jsonObjectResponse, currentObservationObject, displayLocationObject, forecastObject ;
			JSONArray forecastJSONArray = null, hourlyForcastJSONArray = null;
			
			try {
				jsonObjectResponse = new JSONObject(response);
				currentObservationObject = jsonObjectResponse.getJSONObject("current_observation");
				displayLocationObject = currentObservationObject.getJSONObject("display_location"); //this contains the location.
				forecastObject = jsonObjectResponse.getJSONObject("forecast");
				hourlyForcastJSONArray = jsonObjectResponse.getJSONArray("hourly_forecast");
					
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			
			mWeather.setLatitude(mLatitude+"");
			mWeather.setLongitude(mLongitude+"");
			mWeather.setLatLongString(LocationUtils.convertToDegrees(mLatitude, mLongitude));
			
			
			
			String city = "";
			try{
				// Uses city, and falls back to full when city is null or empty; if both are
				// absent, the location string is empty.
				city = (displayLocationObject.isNull("city")) ? "" : displayLocationObject.getString("city");
				city = (city.isEmpty()) ? ((displayLocationObject.isNull("full")) ? 
						"" : displayLocationObject.getString("full")):city;
			} 
			catch(JSONException e){
				e.printStackTrace();
			}
			
			mWeather.setLocationString(city);
			//get the address string.
			String address = "";
			try{
				// Builds "state zip, country": state S, zip Z and country C give "S Z, C"; with
				// only the country present, the comma is skipped and the result is "C".
				address =  (displayLocationObject.isNull("state_name")) ? "" : displayLocationObject.getString("state_name")+" ";
				address = address + ((displayLocationObject.isNull("zip")) ? "" : displayLocationObject.getString("zip"));
				address = (address.isEmpty()) ? address : address + ", ";
				address = address + ((displayLocationObject.isNull("country")) ? "" : displayLocationObject.getString("country"));
				
			} catch(JSONException e){
				e.printStackTrace();
			}
			mWeather.setAddressString(address);
			
			//get the current weather condition,
			try{
				// A JSON null becomes an empty string; getString also turns numbers into text, so
				// temp_f 71.5 is stored as "71.5".
				mWeather.setTemparature((currentObservationObject.isNull("temp_f")) ? "" : currentObservationObject.getString("temp_f"));
				mWeather.setPressure((currentObservationObject.isNull("pressure_in")) ? "" : currentObservationObject.getString("pressure_in"));
				mWeather.setPressureTrend((currentObservationObject.isNull("pressure_trend")) ? "" : currentObservationObject.getString("pressure_trend"));
				// These wind values are replaced below by the first hourly record when one exists.
				mWeather.setWindSpeed((currentObservationObject.isNull("wind_mph")) ? "" : currentObservationObject.getString("wind_mph"));
				mWeather.setWindDirection((currentObservationObject.isNull("wind_dir")) ? "" : currentObservationObject.getString("wind_dir"));
			}catch(JSONException e){
				e.printStackTrace();
			}
			//get todays forecast
			//get the high and low temparature for today.
			try {
				// Today's high, low and pop come from the first forecastday entry; an empty or
				// missing array leaves them unset.
				forecastJSONArray = forecastObject.getJSONObject("simpleforecast").getJSONArray("forecastday");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(forecastJSONArray != null && forecastJSONArray.length() > 0){
				JSONObject todayForecastObject = null;
				
				try {
					todayForecastObject = forecastJSONArray.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(todayForecastObject != null){
					try {
						JSONObject highTemparatureObject = todayForecastObject.getJSONObject("high");
						JSONObject lowTemparatureObject = todayForecastObject.getJSONObject("low");
						mWeather.setHighTemparature((highTemparatureObject.isNull("fahrenheit")) ? "" : highTemparatureObject.getString("fahrenheit"));
						mWeather.setLowTemparature((lowTemparatureObject.isNull("fahrenheit")) ? "" : lowTemparatureObject.getString("fahrenheit"));
						mWeather.setPop((todayForecastObject.isNull("pop")) ? "" : todayForecastObject.getString("pop"));
									
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			//get the hourly weather information.
			if(hourlyForcastJSONArray != null && hourlyForcastJSONArray.length() > 0){
				//this is the list of scentZones
				mScentZoneList = new ArrayList<ScentZone>();
				// Each hourly entry that is a JSON object becomes one ScentZone, in response
				// order. An entry missing a sub-object is still added, with those fields unset.
				for(int i=0;i < hourlyForcastJSONArray.length();i++){
					JSONObject hourlyForecastObject = null;
					try{
						//this is the scent zones.
						hourlyForecastObject = hourlyForcastJSONArray.getJSONObject(i);
					} catch(JSONException e){
						e.printStackTrace();
					}
					if(hourlyForecastObject != null){
						ScentZone weather = new ScentZone();
						try {
							JSONObject fctTimeObject = hourlyForecastObject.getJSONObject("FCTTIME");
							// Missing date parts default to "00", so a FCTTIME with none of them
							// yields "00-00-00" in month-day-year order.
							String day = (fctTimeObject.isNull("mday_padded")) ? "00" :  fctTimeObject.getString("mday_padded");
							String month = (fctTimeObject.isNull("mon_padded")) ?  "00" :  fctTimeObject.getString("mon_padded");
							String year  = (fctTimeObject.isNull("year")) ?  "00" :  fctTimeObject.getString("year");
							weather.setScentZoneDate(month + "-" + day + "-" + year);
							
							String hour = (fctTimeObject.isNull("hour_padded")) ? "00" : fctTimeObject.getString("hour_padded");
							String min  =  (fctTimeObject.isNull("min")) ? "00" : fctTimeObject.getString("min");
							
							// The time is hour:min, with "00" for any missing part.
							weather.setScentZoneTime(hour+":"+min);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try{
							JSONObject wSpdObject = hourlyForecastObject.getJSONObject("wspd");
							// A null english speed defaults to "0", while the other fields default
							// to empty.
							String windSpeed = (wSpdObject.isNull("english")) ? "0" : wSpdObject.getString("english");
							weather.setWindSpeed(windSpeed);
						} catch(JSONException e){
							e.printStackTrace();
						}
						
						try{
							JSONObject wDirObject = hourlyForecastObject.getJSONObject("wdir");
							String windDirection  = (wDirObject.isNull("dir")) ? "" : wDirObject.getString("dir");
							weather.setWindDirection(windDirection);
							
							String windDegrees = (wDirObject.isNull("degrees")) ? "" : wDirObject.getString("degrees");
							weather.setWindDegrees(windDegrees);
						} catch(JSONException e){
							e.printStackTrace();
						}
						// The first hourly entry supplies the headline wind speed and direction,
						// overwriting the current_observation values set earlier.
						if(i == 0){
							mWeather.setWindSpeed(weather.getWindSpeed());
							mWeather.setWindDirection(weather.getWindDirection());
						}
						mScentZoneList.add(weather);
					}
							
				}
				
			} 
			// Reached even when every optional section failed, so true only means that the
			// top-level structure was present.
			return true;
		}
		
	}
	
}

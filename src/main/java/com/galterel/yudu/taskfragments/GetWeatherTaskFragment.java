/*
 * Fetches current conditions, daily and hourly forecasts for a latitude/longitude over HTTP in a
 * background AsyncTask, parses the JSON reply into a caller-supplied Weather object, and reports
 * success or failure to the hosting Activity. The fragment is retained across configuration
 * changes, so a running task keeps its outer reference while onAttach and onDetach swap the
 * callback target between Activity instances. start builds a GetWeatherTask; doInBackground
 * downloads the body with getStringFromInputStream and hands it to parseResponse, and
 * onPostExecute delivers the boolean result through GetWeatherTaskCallbacks on the main thread.
 * The Weather object is filled in place, so the same instance is passed to onGetWeatherSuccess.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.datastructures.Weather.DaywiseForecast;
import com.galterel.yudu.datastructures.Weather.HourwiseForecast;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.utils.LocationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherTaskFragment extends Fragment {

	/**
	 * Callback interface through which the fragment can report the task's
	 * results back to the Activity.
	 */
	public interface GetWeatherTaskCallbacks {

		/**
		 * Receives the same Weather instance that was passed to start, after parseResponse has
		 * filled it in place.
		 */
		public void onGetWeatherSuccess(Weather weather);

		/**
		 * Called when parseResponse returns false, which includes a failed download because the
		 * empty body then fails to parse.
		 */
		public void onGetWeatherFailed();

	}

	/**
	 * Hold a reference to the parent Activity so we can report the task's
	 * results. The Android framework will pass us a reference to the newly
	 * created Activity after each configuration change.
	 */
	private GetWeatherTaskCallbacks mTaskCallbacks;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Hold a reference to the parent Activity so we can report back the
		// task's results.
		if (context instanceof GetWeatherTaskCallbacks) {
			// The type is checked first, so a host that does not implement the interface fails at
			// attach time rather than when a result arrives.
			mTaskCallbacks = (GetWeatherTaskCallbacks) context;
		} else {
			throw new IllegalStateException(
					"Activity must implement the TaskCallbacks interface.");
		}
	}

	/**
	 * Set the callback to null so we don't accidentally leak the Activity
	 * instance.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Results arriving while no Activity is attached are dropped by the null check in
		// onPostExecute, not queued.
		mTaskCallbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this Fragment across configuration changes.
		setRetainInstance(true);

	}

	/**
	 * Create and execute the {@link GetWeatherTask}.
	 */
	public void start(double lat, double lon, Weather weather) {
		// Each call starts an independent task; execute gets no params because the task carries
		// its inputs in fields.
		new GetWeatherTask(lat, lon, weather).execute();
	}

	/**
	 * Downloads the weather data for the given location, fills the
	 * {@link Weather} object and reports the result back to the Activity.
	 */
	private class GetWeatherTask extends AsyncTask<JSONObject, Void, Boolean> {

		private double mLatitude;
		private double mLongitude;
		/**
		 * Filled in place by parseResponse and handed back as the same instance to
		 * onGetWeatherSuccess.
		 */
		private Weather mWeather;

		GetWeatherTask(double latitude, double longitude, Weather weather) {
			mLatitude = latitude;
			mLongitude = longitude;
			mWeather = weather;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Stays empty if the connection throws, which makes new JSONObject fail in
			// parseResponse and the task report failure.
			String output = "";
			String url = "https://api.wunderground.com/api/YOUR_API_KEY/conditions/forecast/forecast10day/hourly10day/q/"
					+ mLatitude + "," + mLongitude + ".json";
			AppUtils.longInfo("Weather URL : " + url + " and Time : "
					+ Calendar.getInstance().getTime());

			HttpURLConnection conn = null;
			try {

				// The scheme and host of the built URL are replaced by the api_server string
				// resource, so only the path, ending with the coordinates, comes from the
				// template; e.g. lat 12.5 and lon 77.25 end the path with "12.5,77.25.json".
				URL obj = new URL(url.replaceFirst("^https?://[^/]+", AppContext.get().getString(R.string.api_server)));
				conn = (HttpURLConnection) obj
						.openConnection();
				conn.addRequestProperty("Content-Type", "application/json");
				conn.addRequestProperty("Accept", "application/json");
				// Both timeouts are 15000 ms; a timeout surfaces as an exception caught below,
				// leaving output empty.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");

				// A non-200 body is still read and parsed; it succeeds only if it happens to
				// contain the keys parseResponse requires.
				if (conn.getResponseCode() == 200) {
					output = getStringFromInputStream(conn.getInputStream());
				} else {
					output = getStringFromInputStream(conn.getErrorStream());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					// disconnect runs in finally so the connection is released both after a read
					// and after any exception.
					conn.disconnect();
				}
			}
			AppUtils.longInfo("Response : " + output + " and Time : "
					+ Calendar.getInstance().getTime());
			return parseResponse(output);
		}


        /**
         * Reads the whole stream as UTF-8 in 4096-char chunks into a StringWriter and closes the
         * reader in finally, even when a read throws; the IOException then propagates to the catch
         * in doInBackground.
         */
        public String getStringFromInputStream(InputStream stream) throws IOException {
            int n = 0;
            char[] buffer = new char[1024 * 4];
            InputStreamReader reader = new InputStreamReader(stream, "UTF8");
            try {
                StringWriter writer = new StringWriter();
                while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
                return writer.toString();
            } finally {
                reader.close();
            }
        }

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Report success or failure to the activity if it is attached.
			if (mTaskCallbacks != null) {
				// success is unboxed here; doInBackground returns the primitive result of
				// parseResponse, so it is never null.
				if (success) {
					mTaskCallbacks.onGetWeatherSuccess(mWeather);
				} else {
					mTaskCallbacks.onGetWeatherFailed();
				}
			}
		}

		/**
		 * Returns false when the top-level JSON fails to parse or current_observation,
		 * display_location or forecast is missing; problems inside the location,
		 * current-conditions and daily sections are caught in their own blocks and leave defaults,
		 * and missing hourly data still returns true.
		 */
		private boolean parseResponse(String result) {
			try {
				JSONObject resultObject = new JSONObject(result);
				JSONObject mainWeatherObj = null;
				JSONObject displayLocationObj = null;
				JSONObject forecastObj = null;
				mainWeatherObj = resultObject.getJSONObject("current_observation");
				displayLocationObj = mainWeatherObj.getJSONObject("display_location");
				forecastObj = resultObject.getJSONObject("forecast");
				
				// Coordinates are stored in their default Java string form, e.g. 12.5 becomes
				// "12.5".
				mWeather.setLatitude(mLatitude + "");
				mWeather.setLongitude(mLongitude + "");
				mWeather.setLatLongString(LocationUtils.convertToDegrees(mLatitude, mLongitude));

				// 10 days Forecast
				mWeather.getForecastDateArray().clear();

				// Location Name
				String locationString = "";
				// The address is built as "state zip, country", each piece with its separator
				// dropped when null; e.g. state X, no zip and country Y give "X Y".
				String addressString = "";
				// A JSONException here stops reading at the failing key, and whatever was read
				// before it is still stored below.
				try {
					locationString = displayLocationObj.isNull("city") ? ""
							: displayLocationObj.getString("city");
					addressString = displayLocationObj.isNull("state_name") ? ""
							: displayLocationObj.getString("state_name") + " ";
					addressString = addressString
							+ (displayLocationObj.isNull("zip") ? ""
									: displayLocationObj.getString("zip") + ", ");
					addressString = addressString
							+ (displayLocationObj.isNull("country") ? ""
									: displayLocationObj.getString("country"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mWeather.setLocationString(locationString);
				mWeather.setAddressString(addressString);
				// Temperature
				String temperatureString = "";
				// Weather
				String weatherString = "";
				// Weather icon
				String weatherIconUrlString = "";
				// Today's rain
				String forecastString = "";
				// Feels Like
				String feelsLikeString = "";
				// Pressure
				String pressureString = "";
				// Relative Humidity
				String relativeHumidityString = "";
				// Dew Point
				String dewPointString = "";
				// Wind
				String windSpeedString = "";
				String windGustsString = "";
				String windDirectionString = "";
				// Pressure Trend
				String pressureTrendString = "";

				// All current-condition values are kept as raw strings; an absent or null key
				// yields "".
				try {
					temperatureString = mainWeatherObj.isNull("temp_f") ? ""
							: mainWeatherObj.getString("temp_f");
					weatherString = mainWeatherObj.isNull("weather") ? ""
							: mainWeatherObj.getString("weather");
					weatherIconUrlString = mainWeatherObj.isNull("icon_url") ? ""
							: mainWeatherObj.getString("icon_url");
					forecastString = mainWeatherObj.isNull("precip_today_in") ? ""
							: mainWeatherObj.getString("precip_today_in");
					feelsLikeString = mainWeatherObj.isNull("feelslike_f") ? ""
							: mainWeatherObj.getString("feelslike_f");
					pressureString = mainWeatherObj.isNull("pressure_in") ? ""
							: mainWeatherObj.getString("pressure_in");
					relativeHumidityString = mainWeatherObj.isNull("relative_humidity") ? ""
							: mainWeatherObj.getString("relative_humidity");
					dewPointString = mainWeatherObj.isNull("dewpoint_f") ? ""
							: mainWeatherObj.getString("dewpoint_f");
					windSpeedString = mainWeatherObj.isNull("wind_mph") ? ""
							: mainWeatherObj.getString("wind_mph");
					windDirectionString = mainWeatherObj.isNull("wind_dir") ? ""
							: mainWeatherObj.getString("wind_dir");
					windGustsString = mainWeatherObj.isNull("wind_gust_mph") ? ""
							: mainWeatherObj.getString("wind_gust_mph");
					pressureTrendString = mainWeatherObj.isNull("pressure_trend") ? ""
							: mainWeatherObj.getString("pressure_trend");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mWeather.setTemparature(temperatureString);
				mWeather.setWeatherString(weatherString);
				mWeather.setWeatherIcon(weatherIconUrlString);
				mWeather.setTodayRainForecast(forecastString);
				mWeather.setFeelsLike(feelsLikeString);
				mWeather.setPressure(pressureString);
				mWeather.setRelativeHumidity(relativeHumidityString);
				mWeather.setDewPoint(dewPointString);
				mWeather.setWindGusts(windGustsString);
				mWeather.setWindDirection(windDirectionString);
				mWeather.setWindSpeed(windSpeedString);
				mWeather.setPressureTrend(pressureTrendString);

				JSONArray forecastDayArray;
				try {
					// A missing simpleforecast or forecastday skips the whole daily section before
					// the clear below, leaving the daily list as it was.
					forecastDayArray = forecastObj.getJSONObject(
							"simpleforecast").getJSONArray("forecastday");
					// Daywise forecasts
					ArrayList<DaywiseForecast> newDaywiseForecasts = mWeather
							.getDaywiseForecasts();
					// The list is owned by Weather and reused, so clearing it drops days from any
					// earlier fill of the same object.
					newDaywiseForecasts.clear();
					for (int i = 0; i < forecastDayArray.length(); i++) {
						JSONObject dayForecast = forecastDayArray
								.getJSONObject(i);
						// high and low are required; a day missing either throws, and the catch
						// below ends the daily loop there while keeping days already added.
						JSONObject highObj = dayForecast.getJSONObject("high");
						JSONObject lowObj = dayForecast.getJSONObject("low");

						// The first entry is treated as today and also sets the Weather-level
						// high, low, snow and pop fields.
						if (i == 0) {
							String highTemp = highObj.isNull("fahrenheit") ? ""
									: highObj.getString("fahrenheit");
							mWeather.setHighTemparature(highTemp);
							String lowTemp = lowObj.isNull("fahrenheit") ? ""
									: lowObj.getString("fahrenheit");
							mWeather.setLowTemparature(lowTemp);

							JSONObject snow_all_day = dayForecast
									.getJSONObject("snow_allday");
							// Read as a double then concatenated, so an integer 1 becomes "1.0".
							String todayInCm = snow_all_day.isNull("in") ? ""
									: snow_all_day.getDouble("in") + "";
							mWeather.setTodaysSnowForecast(todayInCm);
							// Precipitation
							mWeather.setPop(dayForecast.isNull("pop") ? ""
									: dayForecast.getString("pop"));
						}
						DaywiseForecast dayWiseForecastObj = new DaywiseForecast();
						
							JSONObject dateObject = null;
							
							// A day without a date object is still added to the list but gets no
							// day string, temperatures, conditions or icon, and no map entry.
							dateObject = dayForecast.isNull("date") ? null
									: dayForecast.getJSONObject("date");
						if (dateObject != null) {

							String epoch = null;
							String timeZone = null;
							epoch = dateObject.isNull("epoch") ? null
									: dateObject.getString("epoch");
							timeZone = dateObject.isNull("tz_long") ? null
									: dateObject.getString("tz_long");
							if (epoch != null && timeZone != null) {
								dayWiseForecastObj
										.setDayString(DateTimeUtils
												.getDateStringForEpochForDayForecast(
														epoch, timeZone));
							}
							String highTempString = highObj.isNull("fahrenheit") ? ""
									: highObj.getString("fahrenheit");
							dayWiseForecastObj.setHighTemparature(highTempString);
							String lowTempString = lowObj.isNull("fahrenheit") ? ""
									: lowObj.getString("fahrenheit");
							dayWiseForecastObj.setLowTemparature(lowTempString);
							String dayWeatherString = dayForecast.isNull("conditions") ? ""
									: dayForecast.getString("conditions");
							dayWiseForecastObj.setWeatherString(dayWeatherString);
							String dayWeatherIconUrlString = dayForecast
									.isNull("icon_url") ? "" : dayForecast
									.getString("icon_url");
							dayWiseForecastObj.setWeatherIcon(dayWeatherIconUrlString);

							// Missing parts default to 0, which the check below treats as an
							// incomplete date.
							int day = dateObject.isNull("day") ? 0 : dateObject
									.getInt("day");
							int month = dateObject.isNull("month") ? 0 : dateObject
									.getInt("month");
							int year = dateObject.isNull("year") ? 0 : dateObject
									.getInt("year");

							// Builds a zero-padded key; e.g. month 3 and day 7 give the suffix
							// "-03-07" after the year. The key indexes getDayForecastMap and is
							// added once to getForecastDateArray, which keeps dates in arrival
							// order.
							if (day != 0 && month != 0 && year != 0) {
								String dateString = year + "-";
								if (month < 10) {
									dateString += "0" + month + "-";
								} else {
									dateString += month + "-";
								}

								if (day < 10) {
									dateString += "0" + day;
								} else {
									dateString += day;
								}
								mWeather.getDayForecastMap().put(dateString,
										dayWiseForecastObj);
								if (!mWeather.getForecastDateArray().contains(
										dateString)) {
									mWeather.getForecastDateArray().add(
											dateString);
								}
							} else {
								// A forecast with an incomplete date is not added
								continue;
							}
						}
						// optJSONObject returns null instead of throwing, so avewind is optional.
						JSONObject avewindObj = dayForecast
								.optJSONObject("avewind");
						if (avewindObj != null) {
							dayWiseForecastObj
									.setWindSpeed(avewindObj.isNull("mph")?"":avewindObj.getString("mph"));
							dayWiseForecastObj.setWindDirection(avewindObj.isNull("dir")?"":avewindObj.getString("dir"));
						}
						dayWiseForecastObj
								.setPrecipitationString(dayForecast.isNull("pop") ? ""
										: dayForecast.getString("pop"));
						newDaywiseForecasts.add(dayWiseForecastObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONArray hourlyDayArray;
				try {
					// Without hourly_forecast the method reports success early, before the hourly
					// map is cleared and before the pressure averages are computed.
					hourlyDayArray = resultObject.getJSONArray("hourly_forecast");
				} catch (JSONException e) {
					return true;
				}

				if (hourlyDayArray == null || hourlyDayArray.length() == 0) {
					return true;
				}
				// Cleared only after confirming that hourly data exists.
				mWeather.getHourlyForecastMap().clear();

				for (int i = 0; i < hourlyDayArray.length(); i++) {
					// Each hour has its own try, so one bad entry is skipped while the rest are
					// still read.
					try {
						JSONObject hourlyForecast = hourlyDayArray
								.getJSONObject(i);
						// Cloud cover comes only from the first hourly entry.
						if (i == 0) {
							mWeather.setCloudCover(hourlyForecast.isNull("sky") ? ""
									: hourlyForecast.getString("sky"));
						}
						// FCTTIME is required; its absence throws and skips this hour.
						JSONObject fctTime = hourlyForecast
								.getJSONObject("FCTTIME");
						HourwiseForecast hourwiseForecastObj = new HourwiseForecast();

						JSONObject temperatureObj = hourlyForecast.isNull("temp") ? null
								: hourlyForecast.getJSONObject("temp");

						if (temperatureObj != null) {
							String temp = temperatureObj.isNull("english") ? ""
									: temperatureObj.getString("english");
							hourwiseForecastObj.setTemparatureString(temp);
							hourwiseForecastObj.setTemperature(temp);
						}

						JSONObject wspdObj = hourlyForecast.isNull("wspd") ? null
								: hourlyForecast.getJSONObject("wspd");

						if (wspdObj != null) {
							String wspd = wspdObj.isNull("english") ? ""
									: wspdObj.getString("english");
							hourwiseForecastObj.setWindSpeed(wspd);
						}

						JSONObject wdirObj = hourlyForecast.isNull("wdir") ? null
								: hourlyForecast.getJSONObject("wdir");

						if (wdirObj != null) {
							String dir = wdirObj.isNull("dir") ? ""
									: wdirObj.getString("dir");
							hourwiseForecastObj.setWindDirection(dir);
						}

						JSONObject mslpObj = hourlyForecast.isNull("mslp") ? null
								: hourlyForecast.getJSONObject("mslp");
						if (mslpObj != null) {
							String mslpString = mslpObj.isNull("english") ? ""
									: mslpObj.getString("english");
							hourwiseForecastObj
									.setMeanSeaLevelPressureString(mslpString);
							// A missing value stores 0.0, and that hour still counts toward the
							// day's hour count in the average below.
							double mslpValue = mslpObj.isNull("english") ? 0.0
									: mslpObj.getDouble("english");
							hourwiseForecastObj.setMeanSeaLevelPressure(mslpValue);
						}

						String hourPaddedString = fctTime.isNull("hour_padded") ? null
								: fctTime.getString("hour_padded");
						// hourPaddedString may be null here; the hour string is set only when the
						// helper returns non-null, while the AM/PM value is set as returned.
						String amPmValue = DateTimeUtils
								.getAmPmStringForHourwiseForecast(hourPaddedString);
						String hourValue = DateTimeUtils
								.getHourStringForHourwiseForecast(hourPaddedString);
						if (hourValue != null) {
							hourwiseForecastObj.setHourString(hourValue);
						}
						hourwiseForecastObj.setHourAmPmValue(amPmValue);

						// Hourly icon
						hourwiseForecastObj.setWeatherIcon(hourlyForecast
								.isNull("icon_url") ? "" : hourlyForecast
								.getString("icon_url"));

						// Precipitation
						String popString = hourlyForecast.isNull("pop") ? ""
								: hourlyForecast.getString("pop");
						hourwiseForecastObj.setPrecipitation(popString);
						hourwiseForecastObj.setPrecipitationString(popString);

						String mdayPadded = fctTime.isNull("mday_padded") ? null
								: fctTime.getString("mday_padded");
						String monPadded = fctTime.isNull("mon_padded") ? null
								: fctTime.getString("mon_padded");
						String year = fctTime.isNull("year") ? null : fctTime
								.getString("year");
						// The hourly key has the same "year-MM-DD" shape as the daily key, taken
						// from the padded fields, so matching days line up; hours whose date is
						// not in the daily forecast are dropped.
						if (mdayPadded != null && monPadded != null && year != null) {

							String dateString = year + "-" + monPadded + "-"
									+ mdayPadded;
							if (mWeather.getForecastDateArray().contains(dateString)) {
								ArrayList<HourwiseForecast> existingHourlyForecastArray = mWeather
										.getHourlyForecastMap().get(dateString);
								ArrayList<HourwiseForecast> newHoulrlyForecastArray;
								// Creates the per-date list on first use, so hours are grouped per
								// day in arrival order.
								if (existingHourlyForecastArray == null) {
									newHoulrlyForecastArray = new ArrayList<HourwiseForecast>();
									mWeather.getHourlyForecastMap().put(dateString,
											newHoulrlyForecastArray);
								} else {
									newHoulrlyForecastArray = existingHourlyForecastArray;
								}

								newHoulrlyForecastArray.add(hourwiseForecastObj);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Calculate daywise mean sea level pressure value
				ArrayList<String> forecastDateArray = mWeather.getForecastDateArray();
				// Averages each date's hourly pressure; e.g. three hours at 30.0, 30.1 and 29.9
				// sum to 90.0 and give 30.0, which AppUtils rounds and which is stored on the
				// daily forecast at the same index as the date.
				if (forecastDateArray != null && forecastDateArray.size() > 0) {
					for (int i = 0; i < forecastDateArray.size(); i++) {
						String dateString = forecastDateArray.get(i);
						ArrayList<HourwiseForecast> hourlyForecasts = mWeather
								.getHourlyForecastMap().get(dateString);
						if (hourlyForecasts != null && hourlyForecasts.size() > 0) {
							double totalMeanSeaLevelPressure = 0.0;
							for (int j = 0; j < hourlyForecasts.size(); j++) {
								if (hourlyForecasts.get(j) != null) {
									totalMeanSeaLevelPressure += hourlyForecasts
											.get(j).getMeanSeaLevelPressure();
								}
							}
							// A zero sum is kept as 0.0 without dividing.
							if (totalMeanSeaLevelPressure != 0) {
								totalMeanSeaLevelPressure = totalMeanSeaLevelPressure
										/ hourlyForecasts.size();
							}
							if (mWeather.getDaywiseForecasts().get(i) != null) {
								mWeather.getDaywiseForecasts()
										.get(i)
										.setMeanSeaLevelPressureValue(
												AppUtils.getRoundedDoubleValue(totalMeanSeaLevelPressure));
							}
						}
					}
				}
			} catch (JSONException e) {
				// Reaching here means a required top-level object or the response itself failed to
				// parse, so the task reports failure.
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}

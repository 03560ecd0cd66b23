/*
 * Shows weather and solunar details for a location passed in the launching intent, with two tabs
 * that swap between a current and a forecast fragment. On creation it reads the location name,
 * coordinates and optional wind values from the intent. If both coordinates are present and
 * isConnected(true) reports a connection, it starts two headless task fragments, one for weather
 * and one for solunar data, which call back into this activity. Both success callbacks update the
 * shared mWeather object, then refresh the header texts and whichever tab fragment is selected. A
 * missing coordinate or a failed weather request replaces the details with a no-data message, and
 * after a weather failure later solunar results no longer redraw the details.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.fragments.WeatherCurrentFragment;
import com.galterel.yudu.fragments.WeatherForecastFragment;
import com.galterel.yudu.taskfragments.GetSolunarForecastTaskFragment;
import com.galterel.yudu.taskfragments.GetWeatherTaskFragment;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.HashMap;

public class WeatherDetailsActivity extends BaseActivity implements GetWeatherTaskFragment.GetWeatherTaskCallbacks , GetSolunarForecastTaskFragment.GetSolunarForecastTaskCallback {

    /**
     * Tags under which the task fragments are registered, so initializeTaskFragments reuses an
     * instance the fragment manager already holds instead of adding a second one.
     */
    private static final String GET_WEATHER_TASK_FRAGMENT = "get_weather_task_fragment";
    private static final String GET_SOLUNAR_FORECAST_TASK_FRAGMENT = "get_solunar_forecast_task_fragment";

    private CustomTextView mNoResultsText;
    private LinearLayout mDetailsLayout;
    private CustomTextView mLocationText;
    private CustomTextView mCoordinatesText;
    private CustomTextView mCurrentButton;
    private CustomTextView mForecastButton;

    private GetWeatherTaskFragment mGetWeatherTaskFragment;
    private GetSolunarForecastTaskFragment mGetSolunarForecastTaskFragment;

    /**
     * Single Weather instance created in initializeActivity, passed to the weather task and
     * updated by both success callbacks.
     */
    public Weather mWeather;

    private double mLatitude,mLongitude;
    private String mLocationName;
    private String mWindSpeed, mWindDirection;
    /**
     * Set only by onGetWeatherFailed; once true, solunar successes stop calling populateViews so
     * the error view stays in place.
     */
    private boolean mWeatherFailed;

    @Override
    protected void onCreate( Bundle paramBundle ) {
        super.onCreate( paramBundle );
        setContentView( R.layout.activity_weather_details );

        // When the AppContext flag is false, the layout is set but no views are bound and no
        // requests are sent.
        if ((AppContext.get().mFlagSetFromActivity)==false) { return; }

        initializeActivity();
    }

    private void initializeActivity() {

        mNoResultsText = (CustomTextView) findViewById(R.id.id_no_results_textview);
        mDetailsLayout = (LinearLayout) findViewById(R.id.id_details_layout);
        mLocationText = (CustomTextView) findViewById(R.id.id_location_text);
        mCoordinatesText = (CustomTextView) findViewById(R.id.id_coordinates_text);
        mCurrentButton = (CustomTextView) findViewById(R.id.id_current_tab_btn);
        mForecastButton = (CustomTextView) findViewById(R.id.id_forecast_tab_btn);
        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_progressbar_container);

        setupToolbar(getResources().getString(R.string.weather_title), false, false);

        // The task fragments must exist before the requests further down call start on them.
        initializeTaskFragments();
        // Created before the weather request because the same object is handed to the task and
        // read by populateViews.
        mWeather = new Weather();

        // -777777 marks a missing coordinate
        mLocationName = getIntent().getStringExtra("intent_location_name");
        // A missing extra yields -777777.0, which the check below treats as no coordinate.
        mLatitude = getIntent().getDoubleExtra("intent_latitude_tag",-777777.0);
        mLongitude = getIntent().getDoubleExtra("intent_longitude_tag",-777777.0);

        mWindSpeed = getIntent().getStringExtra("intent_location_wind_speed");
        mWindDirection = getIntent().getStringExtra("intent_location_wind_dir");

        mCurrentButton.setOnClickListener(tabListener);
        mForecastButton.setOnClickListener(tabListener);

        // Details stay hidden until the first populateViews call makes them visible.
        mDetailsLayout.setVisibility(View.GONE);

        // The int cast makes the sentinel test exact: a missing value gives (int) -777777.0 =
        // -777777, while a real latitude such as 12.5 casts to 12 and never matches. When not
        // connected, neither branch runs and no request is sent.
        if (((int)mLatitude==-777777)||((int)mLongitude==-777777)) {
            hideEverythingAndShowError();
        } else if (isConnected(true)) {
            showProgressBar();
            sendRequestToGetWeatherDetails();
            sendRequestToGetSolunarDetails();
        }

        // Runs on every path, including the error path, so the current tab is selected and its
        // fragment pushed; that selection also decides which fragment populateViews refreshes.
        mCurrentButton.performClick();
    }

    private void initializeTaskFragments() {

        FragmentManager fm = getSupportFragmentManager();
        mGetWeatherTaskFragment = (GetWeatherTaskFragment) fm.findFragmentByTag(GET_WEATHER_TASK_FRAGMENT);
        if (mGetWeatherTaskFragment == null) {
            mGetWeatherTaskFragment = new GetWeatherTaskFragment();
            // The new instance is kept in the field immediately, so start can be called on it even
            // though commit only schedules the add.
            fm.beginTransaction().add(mGetWeatherTaskFragment, GET_WEATHER_TASK_FRAGMENT).commit();
        }

        mGetSolunarForecastTaskFragment = (GetSolunarForecastTaskFragment) fm.findFragmentByTag(GET_SOLUNAR_FORECAST_TASK_FRAGMENT);
        if (mGetSolunarForecastTaskFragment ==null){
            mGetSolunarForecastTaskFragment = new GetSolunarForecastTaskFragment();
            fm.beginTransaction().add(mGetSolunarForecastTaskFragment, GET_SOLUNAR_FORECAST_TASK_FRAGMENT).commit();
        }
    }

    private void sendRequestToGetWeatherDetails() {
        mGetWeatherTaskFragment.start(mLatitude,mLongitude,mWeather);
    }

    private void sendRequestToGetSolunarDetails() {

        // The coordinates are sent as text, e.g. 40.5 becomes "40.5"; the date and time zone come
        // from DateTimeUtils.
        mGetSolunarForecastTaskFragment.start(DateTimeUtils.getCurrentDateForSolunar(),DateTimeUtils.getTimeZoneForSolunar() ,  String.valueOf(mLatitude) ,  String.valueOf(mLongitude));

    }

    /**
     * Wind values from the intent replace mWeather's wind only when both are non-empty; speed "10"
     * with a null direction leaves both unchanged. Only this success path hides the progress bar.
     */
    @Override
    public void onGetWeatherSuccess(Weather weather) {

        //Override wind data here...
        if ((mWindSpeed != null && !mWindSpeed.isEmpty())&&
                (mWindDirection != null && !mWindDirection.isEmpty())){
            mWeather.setWindSpeed(mWindSpeed);
            mWeather.setWindDirection(mWindDirection);
        }

        populateViews();
        hideProgressBar();
    }

    //SOLUNAR DATA
    @Override
    public void onGetSolunarForecastSuccess(HashMap<String, Solunar> data) {

        // Clearing first makes the map hold only the latest result's keys rather than a mix with
        // earlier ones.
        mWeather.getSolunarDataMap().clear();
        mWeather.getSolunarDataMap().putAll(data);
        // Solunar data may arrive before or after the weather result; unless the weather request
        // failed, the views are redrawn either way.
        if (!mWeatherFailed) {
            populateViews();
        }

    }
    @Override
    public void onGetSolunarForecastFailed(WebResponse webResponse) {

        // Only a session-out response produces a visible reaction; any other solunar failure
        // leaves the screen as it is.
        if (webResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {
            showSessionOutError(webResponse.getMessage());
        }

    }


    @Override
    public void onGetWeatherFailed() {

        mWeatherFailed = true;
        hideProgressBar();
        hideEverythingAndShowError();

    }

    /**
     * Any view that is not the current button is handled as the forecast tab.
     */
    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId()==mCurrentButton.getId()) {
                mCurrentButton.setSelected(true);
                mForecastButton.setSelected(false);
                pushFragment("fragment_tag_weather_current");
            } else {
                mCurrentButton.setSelected(false);
                mForecastButton.setSelected(true);
                pushFragment("fragment_tag_weather_forecast");
            }

        }
    };

    /**
     * Reuses a fragment already registered under the tag, otherwise creates one; only the two tab
     * tags are handled. replace keeps a single tab fragment in the container, registered under its
     * tag so populateViews can find it.
     */
    private void pushFragment(String fragmentTag) {

        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            if (fragmentTag.equals("fragment_tag_weather_current")) {
                fragment = WeatherCurrentFragment.newInstance();
            } else if(fragmentTag.equals("fragment_tag_weather_forecast")) {
                fragment = WeatherForecastFragment.newInstance();
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.id_tab_fragment_layout, fragment, fragmentTag);
        ft.commit();
    }

    private void populateViews() {

        if (mWeather==null) {
            hideEverythingAndShowError(); return;
        }

        mDetailsLayout.setVisibility(View.VISIBLE);

        // A non-empty name from the intent wins; otherwise the location string from the weather
        // data is shown.
        if (mLocationName!=null && mLocationName.isEmpty()==false) {
            mLocationText.setText(mLocationName);
        } else {
            mLocationText.setText(mWeather.getLocationString());
        }
        mCoordinatesText.setText( mWeather.getAddressString() );

        FragmentManager fm = getSupportFragmentManager();
        // Only the selected tab's fragment is refreshed, and it is skipped when no fragment is
        // registered under its tag yet.
        if (mCurrentButton.isSelected()==true) {
            WeatherCurrentFragment fragment = (WeatherCurrentFragment) fm.findFragmentByTag("fragment_tag_weather_current");
            if (fragment != null) {
                fragment.populateViews();
            }
        } else if ((mForecastButton.isSelected())==true) {
            WeatherForecastFragment fragment = (WeatherForecastFragment) fm.findFragmentByTag("fragment_tag_weather_forecast");
            if (fragment != null) {
                fragment.populateViews();
            }
        }

    }

    /**
     * Also hides the progress bar, so it serves both the missing-coordinate path and the failure
     * callback.
     */
    private void hideEverythingAndShowError() {
        mNoResultsText.setText(getResources().getString(R.string.weather_no_data));
        mNoResultsText.setVisibility(View.VISIBLE);
        mDetailsLayout.setVisibility(View.GONE);
        hideProgressBar();
    }

}

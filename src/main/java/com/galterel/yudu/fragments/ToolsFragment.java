/*
 * Shows a map screen where one location marker drives a popup of weather details, a browsable list
 * of scent zones with wind arrows, and an animated radar tile overlay. The map state (center,
 * zoom, map type, layer, chosen location, its weather, scent zones and radar valid times) is held
 * on the host HomeActivity's ActivityMap, so it outlives this fragment's views. Two child task
 * fragments are started to fetch a location forecast and radar valid times, and the public success
 * methods take such results to refresh the popup and the radar. The map is only usable after
 * onMapReady assigns mGoogleMap, which then places the current-location marker and opens the
 * popup. Radar playback is a Handler loop that steps a progress bar index and swaps tile overlays
 * to match.
 */
package com.galterel.yudu.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.galterel.yudu.R;
import com.galterel.yudu.activities.ActivitySearchActivity;
import com.galterel.yudu.activities.AddNewLocationActivity;
import com.galterel.yudu.activities.HomeActivity;
import com.galterel.yudu.activities.SolunarDetailsActivity;
import com.galterel.yudu.activities.ToolsLocationListActivity;
import com.galterel.yudu.activities.WeatherDetailsActivity;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.datastructures.ActivityMap;
import com.galterel.yudu.datastructures.ScentZone;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.taskfragments.GetLocationForecastTaskFragment;
import com.galterel.yudu.taskfragments.GetWeatherLayerValidTimesTaskFragment;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.LocationUtils;
import com.galterel.yudu.widgets.CachingUrlTileProvider;
import com.galterel.yudu.widgets.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ToolsFragment extends BaseFragment
{
    /**
     * Tags let initializeTaskFragments find an existing task fragment in the child FragmentManager
     * instead of adding a duplicate.
     */
    private static final String GET_WEATHER_LAYER_FRAGMENT_TAG = "get_weather_layer_fragment_tag";
    private static final String GET_LOCATION_FORECAST_FRAGMENT_TAG = "get_location_forecast_fragment_tag";
    /**
     * Milliseconds between radar animation frames, used both for the first post and each repost of
     * radarRunnable.
     */
    private static final int RADAR_LAYER_DELAY = 1000;

    /**
     * Shared map state owned by HomeActivity; every handler here reads and writes through it
     * rather than keeping its own copies.
     */
    private ActivityMap mActivityMap;

    /**
     * Radar overlays currently on the map, oldest first; the reload methods trim it so at most
     * three stay at once.
     */
    private ArrayList<TileOverlay> mTileOverlays;
    private GetWeatherLayerValidTimesTaskFragment mGetWeatherLayerTaskFragment;

    private CustomTextView mTitleText;
    /**
     * The single marker on the map; addLocationMarker removes the previous one before adding a new
     * one, and navigation methods treat null as no location chosen.
     */
    private Marker mLocationMarker;
    /**
     * Null until onMapReady runs, so code reached before the map is ready must check it.
     */
    private GoogleMap mGoogleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without attaching, as onCreateView requires; the returned view is
        // attached by the framework.
        View view = inflater.inflate(R.layout.fragment_tools, container, false);

        FrameLayout toolbarLayout = view.findViewById(R.id.id_toolbar_container);

        // Requires the hosting activity to be HomeActivity, since the shared ActivityMap is read
        // from it.
        mActivityMap = ((HomeActivity) mActivity).mActivityMap;
        mTileOverlays = new ArrayList<>();

        mTitleText = view.findViewById(R.id.id_title_text);
        CustomTextView searchText = view.findViewById(R.id.id_search_text);
        ImageView groupIcon = view.findViewById(R.id.id_group_icon);
        ImageView chatIcon = view.findViewById(R.id.id_chat_icon);
        ImageView searchIcon = view.findViewById(R.id.id_search_icon);
        CustomTextView locationText = view.findViewById(R.id.id_my_location_text);

        mProgressBarContainer = view.findViewById(R.id.id_progressbar_container);

        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.id_map_fragment);
        ImageView mapSelectIcon = view.findViewById(R.id.id_map_select_icon);
        ImageView currentLocationIcon = view.findViewById(R.id.id_cur_location_icon);

        mLocationPopupLayout = view.findViewById(R.id.id_location_popup_layout);
        mPopupLocationNameText = view.findViewById(R.id.id_loc_name_text);
        mPopupAddressText = view.findViewById(R.id.id_loc_address_text);
        ImageView popupCloseIcon = view.findViewById(R.id.id_popup_close_btn);
        mPopupSaveButton = view.findViewById(R.id.id_loc_save_btn);
        mPopupInfoImage = view.findViewById(R.id.id_info_icon);
        mPopupDetailsLayout = view.findViewById(R.id.id_loc_popup_details_layout);
        mPopupDetailsProgress = view.findViewById(R.id.id_loc_popup_progress);
        mPopupTempText = view.findViewById(R.id.id_loc_details_temp_text);
        mPopupMaxTempText = view.findViewById(R.id.id_loc_details_max_temp_text);
        mPopupMinTempText = view.findViewById(R.id.id_loc_details_min_temp_text);
        mPopupWindText = view.findViewById(R.id.id_loc_details_wind_text);
        mPopupPrecText = view.findViewById(R.id.id_loc_details_prec_text);
        mPopupPressureText = view.findViewById(R.id.id_loc_details_pressure_text);
        mPopupButtonLayout = view.findViewById(R.id.id_popup_button_layout);
        CustomTextView popupWeatherButton = view.findViewById(R.id.id_weather_btn);
        CustomTextView popupSolunarButton = view.findViewById(R.id.id_solunar_btn);
        mPopupScentZoneButton = view.findViewById(R.id.id_scentzone_btn);
        mPopupScentZoneLayout = view.findViewById(R.id.id_scentzone_layout);
        mScentZoneLeftArrowImage = view.findViewById(R.id.id_left_arrow_icon);
        mScentZoneRightArrowImage = view.findViewById(R.id.id_right_arrow_icon);
        mScentZoneSelectText = view.findViewById(R.id.id_scent_select_btn);
        mScentZoneWindText = view.findViewById(R.id.id_scent_wind_dir_text);

        mForecastLaunchIcon = view.findViewById(R.id.id_tools_play_icon);
        mForecastProgress = view.findViewById(R.id.id_forecast_progress);
        mForecastLayout = view.findViewById(R.id.id_forecast_layout);
        mForecastTimeLayout = view.findViewById(R.id.id_forecast_time_layout);
        mForecastPlayPauseIcon = view.findViewById(R.id.id_tools_radar_play_icon);
        mForecastTimeText = view.findViewById(R.id.id_forecast_time_text);
        mForecastTimeProgress = view.findViewById(R.id.id_tools_forecast_progress);

        // Toolbar and title setup: search, group and chat items are hidden and the title is
        // centered.
        setToolbarheight(toolbarLayout);
        searchText.setVisibility(View.GONE);
        groupIcon.setVisibility(View.GONE);
        chatIcon.setVisibility(View.GONE);
        mTitleText.setText(getResources().getString(R.string.activity_title));
        mTitleText.setGravity(Gravity.CENTER_HORIZONTAL);

        // The popup and the forecast panel start hidden; showLocationPopup and forecastListener
        // decide later when they appear.
        mLocationPopupLayout.setVisibility(View.GONE);

        mForecastLayout.setVisibility(View.GONE);
        mForecastLaunchIcon.setSelected(false);

        // Task fragments are set up before any request is sent below, because
        // sendRequestToGetValidTimes uses mGetWeatherLayerTaskFragment.
        initializeTaskFragments();
        // Created on the thread running onCreateView, so radarRunnable posts run on the main
        // thread and may touch views.
        radarHandler = new Handler();
        mScentZoneSelected = 0;

        searchIcon.setOnClickListener(searchListener);
        locationText.setOnClickListener(locationIconListener);
        mapSelectIcon.setOnClickListener(mapListener);
        currentLocationIcon.setOnClickListener(curLocListener);
        mTitleText.setOnClickListener(backListener);
        mPopupSaveButton.setOnClickListener(popupSaveListener);
        mPopupInfoImage.setOnClickListener(popupInfoListener);
        popupCloseIcon.setOnClickListener(popupCloseListener);
        popupWeatherButton.setOnClickListener(popupWeatherListener);
        popupSolunarButton.setOnClickListener(popupSolunarListener);
        mPopupScentZoneButton.setOnClickListener(popupScentZoneListner);
        mScentZoneLeftArrowImage.setOnClickListener(scentZoneLeftListener);
        mScentZoneRightArrowImage.setOnClickListener(scentZoneRightListener);
        mScentZoneSelectText.setOnClickListener(scentZoneSelectListener);
        mForecastLaunchIcon.setOnClickListener(forecastListener);
        mForecastPlayPauseIcon.setOnClickListener(forecastPlayPauseListener);

        // Listeners are wired before the map is requested, so the map callback can rely on the
        // popup views being ready.
        if (mapFragment != null)
            mapFragment.getMapAsync(mapReadyCallback);

        // The flag must be set before the request goes out, so that its result is handled as the
        // initial load showing only the latest radar frame rather than starting playback.
        mIsInitialRadarLoad = true;
        mActivityMap.setMapLayer(Constants.MapLayer.radar);
        sendRequestToGetValidTimes();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops radar playback while the screen is not visible; onResume restarts it when the
        // forecast is still playing.
        radarHandler.removeCallbacks(radarRunnable);

        // Saves the camera so the shared map state keeps the view; zoom is truncated to int, so a
        // zoom of 7.6 is stored as 7.
        if (mGoogleMap != null && mGoogleMap.getCameraPosition() != null)
        {
            mActivityMap.setCenterLatLong(mGoogleMap.getCameraPosition().target);
            mActivityMap.setZoom((int) mGoogleMap.getCameraPosition().zoom);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Removing first avoids a second pending post if one is still queued, which would double
        // the frame rate.
        radarHandler.removeCallbacks(radarRunnable);
        // Playback resumes only when the forecast panel is on, the play/pause icon is in its
        // playing state and the time bar is showing.
        if (mForecastLaunchIcon.isSelected() && mForecastPlayPauseIcon.isSelected() &&
            mForecastTimeLayout.getVisibility() == View.VISIBLE)
            radarHandler.postDelayed(radarRunnable, RADAR_LAYER_DELAY);
    }

    /**
     * Looks each task fragment up by tag before creating one, so recreating this fragment reuses a
     * child already in the manager instead of adding a second with the same tag.
     */
    private void initializeTaskFragments()
    {
        FragmentManager fm = getChildFragmentManager();
        mGetWeatherLayerTaskFragment = (GetWeatherLayerValidTimesTaskFragment) fm.findFragmentByTag(GET_WEATHER_LAYER_FRAGMENT_TAG);
        if (mGetWeatherLayerTaskFragment == null)
        {
            mGetWeatherLayerTaskFragment = new GetWeatherLayerValidTimesTaskFragment();
            fm.beginTransaction().add(mGetWeatherLayerTaskFragment, GET_WEATHER_LAYER_FRAGMENT_TAG).commit();
        }

        mGetLocationForecastTaskFragment = (GetLocationForecastTaskFragment) fm.findFragmentByTag(GET_LOCATION_FORECAST_FRAGMENT_TAG);
        if (mGetLocationForecastTaskFragment == null)
        {
            mGetLocationForecastTaskFragment = new GetLocationForecastTaskFragment();
            fm.beginTransaction().add(mGetLocationForecastTaskFragment, GET_LOCATION_FORECAST_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Places the marker at the remembered marker position if one exists, otherwise at the device
     * coordinates in AppContext, then opens the popup for that point.
     */
    private void addCurrentLocationMarker()
    {
        // Bails out unless the activity, the map and both coordinate strings are present; the
        // strings are parsed with Double.valueOf below, so empty values are rejected here.
        if (mActivity == null || mGoogleMap == null ||
            AppContext.mLatitude == null || AppContext.mLatitude.isEmpty() ||
            AppContext.mLongitude == null || AppContext.mLongitude.isEmpty())
            return;

        LatLng latLng = mActivityMap.getMarkerLatLong() != null ? mActivityMap.getMarkerLatLong() :
                        new LatLng(Double.valueOf(AppContext.mLatitude), Double.valueOf(AppContext.mLongitude));
        // Only fills in the center when none is stored, so a saved camera center from onPause is
        // kept.
        if (mActivityMap.getCenterLatLong() == null)
            mActivityMap.setCenterLatLong(latLng);

        addLocationMarker(latLng, 7.6f);

        // A fresh location with only coordinates set, so showLocationPopup sees no weather and
        // starts a forecast fetch.
        ActivityLocation location = new ActivityLocation();
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        mActivityMap.setSearchLocation(location);

        showLocationPopup();
    }

    /**
     * Replaces the marker with one at latLng using the default tools icon, records the position on
     * the shared state and animates the camera to it at the given zoom level.
     */
    private void addLocationMarker(LatLng latLng, float zoom)
    {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.tools_map_icon);
        MarkerOptions marOpts = new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .rotation(0.0f);

        if (mLocationMarker != null)
            mLocationMarker.remove();

        mLocationMarker = mGoogleMap.addMarker(marOpts);
        mActivityMap.setMarkerLatLong(latLng);
        // The camera target is read back from the shared state, which was just set to latLng.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mActivityMap.getMarkerLatLong(), zoom));
    }

    /**
     * Called with a location chosen from search; it wipes the map, drops cached weather and scent
     * zones, then shows the new point close up at zoom 18.
     */
    public void addSearchLocationMarker(ActivityLocation location)
    {
        // clear removes every marker and overlay on the map, so the radar overlay is put back
        // right after by reloadLayerOnMapOnInitialLoad.
        mGoogleMap.clear();
        mLocationPopupLayout.setVisibility(View.GONE);

        mActivityMap.setSearchLocation(location);
        mActivityMap.setSearchLocationWeather(null);
        mActivityMap.getScentZoneList().clear();
        mPopupScentZoneButton.setSelected(false);
        // Redraws the latest radar frame after the map was cleared.
        reloadLayerOnMapOnInitialLoad();

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        addLocationMarker(latLng, 18.0f);

        // Opens the popup, which starts a forecast fetch because weather was just set to null.
        if (mActivityMap.getSearchLocation() != null)
            showLocationPopup();
    }

    /**
     * Shows a saved location, keeping any cached weather only when it belongs to the same
     * coordinates.
     */
    public void addSavedLocation(ActivityLocation location)
    {
        mLocationPopupLayout.setVisibility(View.GONE);

        mActivityMap.setSearchLocation(location);
        // Coordinates are compared as strings: a latitude of 45.5 matches a stored "45.5", but a
        // stored "45.50" would not and the weather would be fetched again.
        if (mActivityMap.getSearchLocationWeather() != null &&
            (!String.valueOf(mActivityMap.getSearchLocation().getLatitude()).equals(mActivityMap.getSearchLocationWeather().getLatitude()) ||
             !String.valueOf(mActivityMap.getSearchLocation().getLongitude()).equals(mActivityMap.getSearchLocationWeather().getLongitude())))
        {
            mActivityMap.setSearchLocationWeather(null);
        }
        mPopupScentZoneButton.setSelected(false);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        addLocationMarker(latLng, 7.6f);

        if (mActivityMap.getSearchLocation() != null)
            showLocationPopup();
    }

    /**
     * Moves the marker back to the device position by clearing the stored marker and center first,
     * which makes addCurrentLocationMarker fall back to AppContext coordinates.
     */
    public void updateLocationPopupToCurrentLocation()
    {
        mLocationPopupLayout.setVisibility(View.GONE);
        mActivityMap.setMarkerLatLong(null);
        mActivityMap.setCenterLatLong(null);
        addCurrentLocationMarker();

        // This second animation replaces the one to zoom 7.6 started inside addLocationMarker, so
        // the camera ends at the stored zoom.
        if (mActivityMap.getCenterLatLong() != null)
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mActivityMap.getCenterLatLong(),
                    mActivityMap.getZoom()));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Location Forecast stuff
    ///////////////////////////////////////////////////////////////////////////////////////////

    private GetLocationForecastTaskFragment mGetLocationForecastTaskFragment;
    private LinearLayout mLocationPopupLayout;
    private CustomTextView mPopupLocationNameText;
    private CustomTextView mPopupAddressText;
    private CustomTextView mPopupSaveButton;
    private ImageView mPopupInfoImage;
    private LinearLayout mPopupDetailsLayout;
    private ProgressBar mPopupDetailsProgress;
    private LinearLayout mPopupButtonLayout;
    private LinearLayout mPopupScentZoneLayout;
    private ImageView mScentZoneLeftArrowImage;
    private ImageView mScentZoneRightArrowImage;
    private CustomTextView mScentZoneSelectText;
    private CustomTextView mScentZoneWindText;
    /**
     * Index into the shared scent zone list; reset to 0 whenever the list is refilled or the
     * location changes.
     */
    private int mScentZoneSelected;
    private CustomTextView mPopupTempText;
    private CustomTextView mPopupMaxTempText;
    private CustomTextView mPopupMinTempText;
    private CustomTextView mPopupWindText;
    private CustomTextView mPopupPrecText;
    private CustomTextView mPopupPressureText;
    private CustomTextView mPopupScentZoneButton;

    private View.OnClickListener searchListener = view ->
    {
        navigateToSearch();
    };

    private View.OnClickListener locationIconListener = view ->
    {
        navigateToLocationList();
    };

    /**
     * Stores fetched weather and scent zones on the shared state and redraws the popup; because
     * weather is now set, showLocationPopup fills the details instead of starting another fetch.
     */
    public void onGetLocationForecastSuccess(Weather weather, ArrayList<ScentZone> scentZones)
    {
        mActivityMap.setSearchLocationWeather(weather);
        mActivityMap.getScentZoneList().clear();
        mScentZoneSelected = 0;
        // A null zone list leaves the list empty, which later turns the scent zone button and
        // views into no-ops.
        if (scentZones != null)
            mActivityMap.getScentZoneList().addAll(scentZones);
        showLocationPopup();
    }

    /**
     * Runs once the map is ready: applies the stored map type, hides built-in controls, hooks
     * long-press and marker taps, then places the current-location marker.
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback()
    {
        @Override
        public void onMapReady(GoogleMap googleMap)
        {
            mGoogleMap = googleMap;
            mGoogleMap.setMapType(mActivityMap.getMapType());

            // Hide the map toolbar and the "My Location" button.
            UiSettings uiSettings = mGoogleMap.getUiSettings();
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            // Enable "My Location" layer in Google Map with a blue dot.
            if (mActivity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                mGoogleMap.setMyLocationEnabled(true);

            mGoogleMap.setOnMapLongClickListener(mapClickListener);
            mGoogleMap.setOnMarkerClickListener(markerClickListener);

            mLocationPopupLayout.setVisibility(View.GONE);
            addCurrentLocationMarker();
        }
    };

    /**
     * A long press picks an arbitrary point: all per-location data and scent zone mode are reset,
     * the marker moves there at the current zoom, and a new coordinates-only location triggers a
     * forecast fetch through the popup.
     */
    private GoogleMap.OnMapLongClickListener mapClickListener = new GoogleMap.OnMapLongClickListener()
    {
        @Override
        public void onMapLongClick(LatLng latLng)
        {
            mActivityMap.setSearchLocation(null);
            mActivityMap.setSearchLocationWeather(null);
            mActivityMap.getScentZoneList().clear();
            mPopupScentZoneButton.setSelected(false);
            mScentZoneSelected = 0;
            addLocationMarker(latLng, mGoogleMap.getCameraPosition().zoom);

            ActivityLocation location = new ActivityLocation();
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            mActivityMap.setSearchLocation(location);

            showLocationPopup();
        }
    };

    /**
     * Tapping the marker reopens the popup for the current search location; returning true
     * consumes the tap so the map does not apply its default marker behavior.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener()
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            if (mActivity == null)
                return false;

            if (mActivityMap.getSearchLocation() != null)
                showLocationPopup();

            return true;
        }
    };

    /**
     * The title shows a back arrow only in scent zone mode; tapping it then goes through the scent
     * zone button's own toggle to leave that mode.
     */
    private View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mPopupScentZoneButton.isSelected())
                mPopupScentZoneButton.performClick();
        }
    };

    private View.OnClickListener popupInfoListener = view ->
    {
        navigateToAddNewLocation();
    };

    private View.OnClickListener popupSaveListener = view ->
    {
        navigateToAddNewLocation();
    };

    /**
     * Closing the popup also removes the back arrow set on the title by populateScentzoneViews.
     */
    private View.OnClickListener popupCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mLocationPopupLayout.setVisibility(View.GONE);
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    };

    private View.OnClickListener popupWeatherListener = view ->
    {
        navigateToWeatherDetails();
    };

    private View.OnClickListener popupSolunarListener = view ->
    {
        navigateToSolunarDetails();
    };

    /**
     * Toggles scent zone mode, which swaps the weather details and buttons for the scent zone
     * panel; it does nothing while no scent zones are loaded.
     */
    private View.OnClickListener popupScentZoneListner = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (mActivityMap.getScentZoneList() == null || mActivityMap.getScentZoneList().isEmpty())
                return;

            mPopupScentZoneButton.setSelected(!mPopupScentZoneButton.isSelected());
            if (mPopupScentZoneButton.isSelected())
            {
                mPopupDetailsLayout.setVisibility(View.GONE);
                mPopupButtonLayout.setVisibility(View.GONE);
                populateScentzoneViews();

                LatLng markerLatLng = mActivityMap.getMarkerLatLong();
                // Zooms in to 18 on the marker so the wind arrow drawn on it can be seen.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,18.0f));
            }
            else
            {
                mPopupDetailsLayout.setVisibility(View.VISIBLE);
                mPopupButtonLayout.setVisibility(View.VISIBLE);
                mPopupScentZoneLayout.setVisibility(View.GONE);
                mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // Leaving the mode restores the plain marker icon and clears the wind-arrow
                // rotation.
                if (mLocationMarker != null)
                {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.tools_map_icon);
                    mLocationMarker.setIcon(icon);
                    mLocationMarker.setRotation(0);
                }
            }
        }
    };

    /**
     * Steps to the previous zone, clamped at index 0.
     */
    private View.OnClickListener scentZoneLeftListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mScentZoneSelected--;

            if (mScentZoneSelected < 0)
                mScentZoneSelected = 0;

            populateScentzoneViews();
        }
    };

    /**
     * Steps to the next zone, clamped at the last index; with 4 zones, index 3 stays 3.
     */
    private View.OnClickListener scentZoneRightListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mScentZoneSelected++;

            if (mScentZoneSelected > mActivityMap.getScentZoneList().size() - 1)
                mScentZoneSelected = mActivityMap.getScentZoneList().size() - 1;

            populateScentzoneViews();
        }
    };

    private View.OnClickListener scentZoneSelectListener = view ->
    {
        showScentZoneList();
    };

    /**
     * Draws the popup for the current search location in one of two modes (scent zones or weather
     * details), then fills it from cached weather or starts a fetch when none is cached.
     */
    private void showLocationPopup()
    {
        mLocationPopupLayout.setVisibility(View.VISIBLE);
        // The progress spinner shows until weather is available; details use INVISIBLE rather than
        // GONE so the popup keeps its size while loading.
        mPopupDetailsProgress.setVisibility(View.VISIBLE);

        if (mPopupScentZoneButton.isSelected())
        {
            mPopupDetailsLayout.setVisibility(View.GONE);
            mPopupButtonLayout.setVisibility(View.GONE);
            populateScentzoneViews();
        }
        else
        {
            mPopupDetailsLayout.setVisibility(View.INVISIBLE);
            mPopupButtonLayout.setVisibility(View.VISIBLE);
            mPopupScentZoneLayout.setVisibility(View.GONE);
            mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Reads the saved flag directly, so a search location must already be set; saved locations
        // get the info icon, others the save button.
        if (mActivityMap.getSearchLocation().isSavedLocation())
        {
            mPopupInfoImage.setVisibility(View.VISIBLE);
            mPopupSaveButton.setVisibility(View.GONE);
        }
        else
        {
            mPopupInfoImage.setVisibility(View.GONE);
            mPopupSaveButton.setVisibility(View.VISIBLE);
        }

        if (mActivityMap.getSearchLocationWeather() != null)
        {
            mPopupDetailsProgress.setVisibility(View.GONE);
            if (!mPopupScentZoneButton.isSelected())
                mPopupDetailsLayout.setVisibility(View.VISIBLE);

            Weather weather = mActivityMap.getSearchLocationWeather();

            // A stored name or address wins; otherwise the text built from the weather result is
            // shown.
            if (mActivityMap.getSearchLocation() != null &&
                mActivityMap.getSearchLocation().getLocationName() != null &&
                !mActivityMap.getSearchLocation().getLocationName().isEmpty())
            {
                mPopupLocationNameText.setText(mActivityMap.getSearchLocation().getLocationName());
            }
            else
            {
                mPopupLocationNameText.setText(weather.getLocationString());
            }

            if (mActivityMap.getSearchLocation() != null &&
                mActivityMap.getSearchLocation().getAddress() != null &&
                !mActivityMap.getSearchLocation().getAddress().isEmpty())
            {
                mPopupAddressText.setText(mActivityMap.getSearchLocation().getAddress());
            }
            else
            {
                mPopupAddressText.setText(weather.getAddressString());
            }

            mPopupTempText.setText(weather.getTemparature());
            mPopupMaxTempText.setText(weather.getHighTemparature());
            mPopupMinTempText.setText(weather.getLowTemparature());

            // Spans of scale 1.0 keep speed and direction at normal size, joined with a space.
            SpannableString windSpeedString = new SpannableString(weather.getWindSpeed());
            SpannableString windDirStr = new SpannableString(weather.getWindDirection());
            windSpeedString.setSpan(new RelativeSizeSpan(1.0f), 0, windSpeedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            windDirStr.setSpan(new RelativeSizeSpan(1.0f), 0, windDirStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence wind = TextUtils.concat(windSpeedString, " ", windDirStr);
            mPopupWindText.setText(wind);

            SpannableString precText = new SpannableString(weather.getPop());
            SpannableString percentText = new SpannableString(getResources().getString(R.string.loc_popup_prec_unit));
            precText.setSpan(new RelativeSizeSpan(1.0f), 0, precText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The unit string is drawn at 55% size after the value, so a value of 30 reads as a
            // full-size 30 followed by a small unit.
            percentText.setSpan(new RelativeSizeSpan(0.55f), 0, percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence prec = TextUtils.concat(precText, percentText);
            mPopupPrecText.setText(prec);

            mPopupPressureText.setText(weather.getPressure());
            // The pressure trend icon is placed at the end side of the pressure text.
            Drawable pressureImg = AppUtils.getPressureTrendIcon(mActivity, weather.getPressureTrend());
            mPopupPressureText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, pressureImg, null);
        }
        else
        {
            // Without weather, the popup shows the location name and its coordinates in degrees,
            // and a forecast fetch is started for those coordinates.
            ActivityLocation activityLocation = mActivityMap.getSearchLocation();
            if (activityLocation != null)
            {
                mPopupLocationNameText.setText(activityLocation.getLocationName());
                mPopupAddressText.setText(LocationUtils.convertToDegrees(activityLocation.getLatitude(), activityLocation.getLongitude()));
                mGetLocationForecastTaskFragment.start(activityLocation.getLatitude(), activityLocation.getLongitude(), new Weather());
            }
        }
    }

    /**
     * Fills the scent zone panel for mScentZoneSelected, turns the marker into a wind arrow, and
     * shows a back arrow on the title that backListener uses to leave the mode.
     */
    private void populateScentzoneViews()
    {
        if (mActivityMap.getScentZoneList() == null || mActivityMap.getScentZoneList().isEmpty())
            return;

        mTitleText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mActivity, R.drawable.back_btn), null, null, null);
        mPopupScentZoneLayout.setVisibility(View.VISIBLE);
        mScentZoneLeftArrowImage.setAlpha(1.0f);
        mScentZoneRightArrowImage.setAlpha(1.0f);
        // Arrows are drawn at full strength, then dimmed at the first or last index to show the
        // end of the list.
        if (mScentZoneSelected == 0)
            mScentZoneLeftArrowImage.setAlpha(0.7f);
        else if (mScentZoneSelected == mActivityMap.getScentZoneList().size() - 1)
            mScentZoneRightArrowImage.setAlpha(0.7f);

        ScentZone scentZone = mActivityMap.getScentZoneList().get(mScentZoneSelected);
        mScentZoneSelectText.setText(scentZone.getScentZoneString());

        if (mLocationMarker != null)
        {
            mLocationMarker.setIcon(AppUtils.getWindDirectionImage(scentZone.getWindSpeed()));
            // The arrow is turned by 180 degrees plus the wind bearing, so a bearing of 90 gives a
            // rotation of 270.
            mLocationMarker.setRotation(180 + Float.valueOf(scentZone.getWindDegrees()));
        }

        SpannableString windSpeedString = new SpannableString(scentZone.getWindSpeed());
        SpannableString windDirStr = new SpannableString(scentZone.getWindDirection());
        windSpeedString.setSpan(new RelativeSizeSpan(1.0f), 0, windSpeedString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windDirStr.setSpan(new RelativeSizeSpan(1.0f), 0, windDirStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence wind = TextUtils.concat(windSpeedString, " ", windDirStr);
        mScentZoneWindText.setText(wind);
    }

    /**
     * Lists every scent zone's label in a dialog; picking one jumps straight to that index.
     */
    private void showScentZoneList()
    {
        if (mActivityMap.getScentZoneList() == null || mActivityMap.getScentZoneList().isEmpty())
            return;

        ArrayList<String> scentZoneList = new ArrayList<>();
        for (ScentZone scentZone : mActivityMap.getScentZoneList())
            scentZoneList.add(scentZone.getScentZoneString());

        String[] scentZones = scentZoneList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(scentZones, (dialog, pos) ->
        {
            mScentZoneSelected = pos;
            populateScentzoneViews();
        });

        builder.show();
    }

    /**
     * The map type picker needs the map to read the current type, so it is not shown before
     * onMapReady.
     */
    private View.OnClickListener mapListener = view ->
    {
        if (mGoogleMap != null)
            showMapSelectPopup(view);
    };

    /**
     * Builds a four-choice map type picker (hybrid, roads, satellite, terrain) above the anchor
     * view, highlighting the map's current type.
     */
    private void showMapSelectPopup(View view)
    {
        PopupWindow popupWindow = new PopupWindow(mActivity);

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View popupView = layoutInflater.inflate(R.layout.activity_tab_map_select_popup_layout, null);

        // Measuring with UNSPECIFIED gives the popup's natural height before it is shown, which
        // the position offset below needs.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        ImageView hybridImage = popupView.findViewById(R.id.id_hybrid_image);
        ImageView roadsImage = popupView.findViewById(R.id.id_roads_image);
        ImageView satelliteImage = popupView.findViewById(R.id.id_satellite_image);
        ImageView terrainImage = popupView.findViewById(R.id.id_terrain_image);

        CustomTextView hybridText = popupView.findViewById(R.id.id_hybrid_text);
        CustomTextView roadsText = popupView.findViewById(R.id.id_roads_text);
        CustomTextView satelliteText = popupView.findViewById(R.id.id_satellite_text);
        CustomTextView terrainText = popupView.findViewById(R.id.id_terrain_text);

        hybridImage.setSelected(false);
        hybridText.setSelected(false);
        roadsImage.setSelected(false);
        roadsText.setSelected(false);
        satelliteImage.setSelected(false);
        satelliteText.setSelected(false);
        terrainImage.setSelected(false);
        terrainText.setSelected(false);

        // Exactly one pair is highlighted for the four known types; any other type leaves none
        // selected.
        if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
        {
            hybridImage.setSelected(true);
            hybridText.setSelected(true);
        }
        else if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
        {
            roadsImage.setSelected(true);
            roadsText.setSelected(true);
        }
        else if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
        {
            satelliteImage.setSelected(true);
            satelliteText.setSelected(true);
        }
        else if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN)
        {
            terrainImage.setSelected(true);
            terrainText.setSelected(true);
        }

        // Each icon selects its own pair, saves the type on the shared state so onMapReady
        // reapplies it later, and switches the live map.
        hybridImage.setOnClickListener(v ->
        {
            hybridImage.setSelected(true);
            hybridText.setSelected(true);
            roadsImage.setSelected(false);
            roadsText.setSelected(false);
            satelliteImage.setSelected(false);
            satelliteText.setSelected(false);
            terrainImage.setSelected(false);
            terrainText.setSelected(false);

            mActivityMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        });

        satelliteImage.setOnClickListener(v ->
        {
            hybridImage.setSelected(false);
            hybridText.setSelected(false);
            roadsImage.setSelected(false);
            roadsText.setSelected(false);
            satelliteImage.setSelected(true);
            satelliteText.setSelected(true);
            terrainImage.setSelected(false);
            terrainText.setSelected(false);

            mActivityMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });

        terrainImage.setOnClickListener(v ->
        {
            hybridImage.setSelected(false);
            hybridText.setSelected(false);
            roadsImage.setSelected(false);
            roadsText.setSelected(false);
            satelliteImage.setSelected(false);
            satelliteText.setSelected(false);
            terrainImage.setSelected(true);
            terrainText.setSelected(true);

            mActivityMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        });

        roadsImage.setOnClickListener(v ->
        {
            hybridImage.setSelected(false);
            hybridText.setSelected(false);
            roadsImage.setSelected(true);
            roadsText.setSelected(true);
            satelliteImage.setSelected(false);
            satelliteText.setSelected(false);
            terrainImage.setSelected(false);
            terrainText.setSelected(false);

            mActivityMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            if (mGoogleMap != null)
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        });

        // Labels share one listener built from all eight views and this fragment.
        MapSelectClickListener textListener = new MapSelectClickListener(this, hybridImage, hybridText,
                roadsImage, roadsText, satelliteImage, satelliteText, terrainImage, terrainText);
        hybridText.setOnClickListener(textListener);
        roadsText.setOnClickListener(textListener);
        satelliteText.setOnClickListener(textListener);
        terrainText.setOnClickListener(textListener);

        // Focusable with a transparent background and outside touches enabled, so tapping outside
        // closes the popup.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        // The y offset moves the popup up by the anchor's height plus its own, so its bottom meets
        // the anchor's top; with a 40 px anchor and a 200 px popup the offset is -240.
        popupWindow.showAsDropDown(view, 0, -(view.getHeight() + popupView.getMeasuredHeight()));
    }

    /**
     * A tap on a label picks the map type of the icon beside it.
     */
    void selectMapTypeOfLabel(ImageView firstIcon, CustomTextView firstText, ImageView secondIcon,
            CustomTextView secondText, ImageView thirdIcon, CustomTextView thirdText, ImageView fourthIcon,
            CustomTextView fourthText, View view) {
        (view == firstText ? firstIcon : view == secondText ? secondIcon : view == thirdText ? thirdIcon : fourthIcon).performClick();
    }

    /**
     * Returns to the device location: checks permission and known coordinates, stops radar
     * playback, wipes the map and all per-location state, redraws the latest radar frame and
     * places the current-location marker.
     */
    private View.OnClickListener curLocListener = new View.OnClickListener()
    {
        @SuppressLint("MissingPermission")
        public void onClick(View v)
        {
            if (mActivity == null)
                return;

            // Missing permission shows an alert with a shortcut to this app's settings page.
            if (!mActivity.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                showPermissionDeniedAlert();
                return;
            }

            // Permission but no coordinates yet is treated as location services being off.
            if (AppContext.mLatitude == null || AppContext.mLatitude.isEmpty() ||
                AppContext.mLongitude == null || AppContext.mLongitude.isEmpty())
            {
                showLocationDisabledAlert();
                return;
            }

            // Clicking the forecast button while it is on turns playback off through its normal
            // path.
            if (mForecastLaunchIcon.isSelected())
                mForecastLaunchIcon.performClick();

            mGoogleMap.clear();
            mLocationPopupLayout.setVisibility(View.GONE);
            mActivityMap.setMarkerLatLong(null);
            mActivityMap.setSearchLocation(null);
            mActivityMap.setSearchLocationWeather(null);
            mActivityMap.getScentZoneList().clear();
            mPopupScentZoneButton.setSelected(false);
            reloadLayerOnMapOnInitialLoad();
            addCurrentLocationMarker();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Radar Layer stuff
    ///////////////////////////////////////////////////////////////////////////////////////////

    private boolean mIsInitialRadarLoad;
    private ImageView mForecastLaunchIcon;
    private FrameLayout mForecastLayout;
    private LinearLayout mForecastTimeLayout;
    private ImageView mForecastPlayPauseIcon;
    private CustomTextView mForecastTimeText;
    private ProgressBar mForecastTimeProgress;
    private ProgressBar mForecastProgress;
    private Handler radarHandler;

    /**
     * Turns radar playback on or off; any tap here also ends the initial-load handling, so later
     * valid-times results start playback.
     */
    private View.OnClickListener forecastListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mIsInitialRadarLoad = false;
            mForecastLaunchIcon.setSelected(!mForecastLaunchIcon.isSelected());
            if (mForecastLaunchIcon.isSelected())
            {
                mForecastLaunchIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tools_stop_icon));

                // Zooms the camera out to level 7.6 for the radar view and shows a spinner until
                // valid times arrive.
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(7.6f);
                mGoogleMap.animateCamera(zoom);

                mActivityMap.setMapLayer(Constants.MapLayer.radar);
                mForecastLayout.setVisibility(View.VISIBLE);
                mForecastTimeLayout.setVisibility(View.GONE);
                mForecastProgress.setVisibility(View.VISIBLE);
                sendRequestToGetValidTimes();
            }
            else
            {
                mForecastLayout.setVisibility(View.GONE);
                mForecastTimeLayout.setVisibility(View.GONE);
                mForecastProgress.setVisibility(View.GONE);
                mForecastLaunchIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tools_play_icon));
                // Turning off resets the time bar, stops the frame loop and leaves the latest
                // frame on the map.
                mForecastTimeProgress.setProgress(0);
                mForecastTimeProgress.setMax(0);
                radarHandler.removeCallbacks(radarRunnable);
                reloadLayerOnMapOnInitialLoad();
            }
        }
    };

    /**
     * Nothing is requested when no layer is chosen; otherwise the layer's string form is passed to
     * the task.
     */
    private void sendRequestToGetValidTimes()
    {
        if (mActivityMap.getMapLayer().equals(Constants.MapLayer.noLayer))
            return;

        mGetWeatherLayerTaskFragment.start(mActivityMap.getMapLayer().toString());
    }

    /**
     * Stores the fetched valid times; on the initial load it only draws the latest frame,
     * otherwise it sets up the time bar and starts playback at index 0.
     */
    public void onGetWeatherLayerValidTimesSuccess(ArrayList<String> validTimes)
    {
        if (mIsInitialRadarLoad)
        {
            mActivityMap.getValidTimes().clear();
            mActivityMap.getValidTimes().addAll(validTimes);
            reloadLayerOnMapOnInitialLoad();
        }
        else
        {
            // Results that arrive after the user turned the forecast off are dropped.
            if (!mForecastLaunchIcon.isSelected())
                return;

            mForecastLayout.setVisibility(View.VISIBLE);
            mForecastTimeLayout.setVisibility(View.VISIBLE);
            mForecastProgress.setVisibility(View.GONE);

            mActivityMap.getValidTimes().clear();
            mActivityMap.getValidTimes().addAll(validTimes);
            mForecastTimeText.setText("");
            mForecastTimeProgress.setProgress(0);
            // Progress runs over list indices, so 5 valid times give a maximum of 4.
            mForecastTimeProgress.setMax(validTimes.size() - 1);
            mForecastPlayPauseIcon.setSelected(true);
            mForecastPlayPauseIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tools_forecast_pause));
            reloadLayerOnMap();
            radarHandler.postDelayed(radarRunnable, RADAR_LAYER_DELAY);
        }
    }

    /**
     * Draws the last valid time's frame as an opaque 512 by 512 tile overlay; it waits silently
     * until times, the map and the overlay list all exist.
     */
    private void reloadLayerOnMapOnInitialLoad()
    {
        if (!mActivityMap.getValidTimes().isEmpty() && mGoogleMap!= null && mTileOverlays != null)
        {
            int position = mActivityMap.getValidTimes().size() - 1;
            String validTime = mActivityMap.getValidTimes().get(position);

            // Dropping the oldest overlay when more than two exist keeps at most three: 3 overlays
            // become 2, then the new one makes 3 again.
            if (mTileOverlays.size() > 2)
            {
                mTileOverlays.get(0).remove();
                mTileOverlays.remove(0);
            }

            CachingUrlTileProvider provider = new CachingUrlTileProvider(this.getActivity(),512,512);
            provider.setTime(validTime);
            TileOverlay overlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider).transparency(0.0f));
            mTileOverlays.add(overlay);
        }
    }

    /**
     * Draws the frame at the time bar's current index and updates the time label; the same
     * three-overlay cap applies.
     */
    private void reloadLayerOnMap()
    {
        if (mActivityMap.getValidTimes().isEmpty())
            return;

        int position = mForecastTimeProgress.getProgress();
        String validTime = mActivityMap.getValidTimes().get(position);

        mForecastTimeText.setText(getForecastTime(validTime));

        if (mTileOverlays.size() > 2)
        {
            mTileOverlays.get(0).remove();
            mTileOverlays.remove(0);
        }

        CachingUrlTileProvider provider = new CachingUrlTileProvider(this.getActivity(),512,512);
        provider.setTime(validTime);
        if (mGoogleMap != null)
        {
            TileOverlay overlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider).transparency(0.0f));
            mTileOverlays.add(overlay);
        }
    }

    /**
     * Parses a UTC timestamp and formats it as a 12-hour clock time in the device time zone; a
     * value ending in T18:30:00 shows as 06:30 PM when the device is on UTC.
     */
    private String getForecastTime(String validTimeString)
    {
        Date date = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = inputFormat.parse(validTimeString);
        }
        catch (ParseException e)
        {
            // On a parse failure date keeps its initial value, so the label shows the current
            // time.
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return outputFormat.format(date);
    }

    /**
     * Pauses or resumes playback while the forecast panel is open, swapping the icon to match.
     */
    private View.OnClickListener forecastPlayPauseListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            mForecastPlayPauseIcon.setSelected(!mForecastPlayPauseIcon.isSelected());
            if (mForecastPlayPauseIcon.isSelected())
            {
                mForecastPlayPauseIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tools_forecast_pause));
                radarHandler.postDelayed(radarRunnable, RADAR_LAYER_DELAY);
            }
            else
            {
                mForecastPlayPauseIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.tools_forecast_play));
                radarHandler.removeCallbacks(radarRunnable);
            }
        }
    };

    /**
     * One animation frame: advances the time bar, wrapping from the last index to 0, draws that
     * frame and reposts itself; with 5 times the index runs 0, 1, 2, 3, 4, 0.
     */
    private Runnable radarRunnable = new Runnable()
    {
        public void run()
        {
            if (mForecastTimeProgress.getProgress() >= mActivityMap.getValidTimes().size() - 1)
                mForecastTimeProgress.setProgress(0);
            else
                mForecastTimeProgress.setProgress(mForecastTimeProgress.getProgress() + 1);

            reloadLayerOnMap();
            radarHandler.postDelayed(this, RADAR_LAYER_DELAY);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Alerts
    ///////////////////////////////////////////////////////////////////////////////////////////

    private void showNoLocationAlert()
    {
        // Offers a shortcut to the system location source settings.
        Resources r = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setTitle(r.getString(R.string.app_name));
        alertDialog.setMessage(r.getString(R.string.activity_no_location_alert));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, r.getString(R.string.activity_alert_cancel_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(R.string.activity_alert_settings_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(viewIntent, 0);
                });
        alertDialog.show();
    }

    private void showPermissionDeniedAlert()
    {
        // Opens this app's details page in system settings, where the permission can be granted.
        Resources r = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setTitle(r.getString(R.string.app_name));
        alertDialog.setMessage(r.getString(R.string.activity_permission_denied_alert));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, r.getString(R.string.activity_alert_cancel_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(R.string.activity_alert_settings_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                    Intent viewIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:com.galterel.yudu"));
                    startActivity(viewIntent);
                });
        alertDialog.show();
    }

    private void showLocationDisabledAlert()
    {
        // Same choices as the no-location alert, with a message about location being disabled.
        Resources r = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setTitle(r.getString(R.string.app_name));
        alertDialog.setMessage(r.getString(R.string.activity_location_disabled_alert));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, r.getString(R.string.activity_alert_cancel_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, r.getString(R.string.activity_alert_settings_btn),
                (dialog, which) ->
                {
                    dialog.dismiss();
                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(viewIntent, 0);
                });
        alertDialog.show();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Navigation
    ///////////////////////////////////////////////////////////////////////////////////////////

    private void navigateToSearch()
    {
        // Each navigation method stops radar playback before leaving so no frame loop keeps
        // running.
        if (mActivity == null)
            return;

        if (mForecastLaunchIcon.isSelected())
            mForecastLaunchIcon.performClick();

        Intent intent = new Intent(mActivity, ActivitySearchActivity.class);
        // The request code goes to the activity's startActivityForResult, so the activity, not
        // this fragment, receives the result.
        mActivity.startActivityForResult(intent, 709);
    }

    private void navigateToLocationList()
    {
        if (mActivity == null)
            return;

        // This and the detail screens need a marker; without one a no-location alert is shown
        // instead.
        if (mLocationMarker == null)
        {
            showNoLocationAlert();
            return;
        }

        if (mForecastLaunchIcon.isSelected())
            mForecastLaunchIcon.performClick();

        Intent intent = new Intent(mActivity, ToolsLocationListActivity.class);
        mActivity.startActivityForResult(intent, 710);
    }

    private void navigateToSolunarDetails()
    {
        if (mActivity == null)
            return;

        if (mLocationMarker == null)
        {
            showNoLocationAlert();
            return;
        }

        if (mForecastLaunchIcon.isSelected())
            mForecastLaunchIcon.performClick();

        Intent intent = new Intent(mActivity, SolunarDetailsActivity.class);
        // The marker's position, not the search location, is what the detail screens receive.
        intent.putExtra("intent_latitude_tag", mLocationMarker.getPosition().latitude);
        intent.putExtra("intent_longitude_tag", mLocationMarker.getPosition().longitude);
        mActivity.startActivity(intent);
    }

    private void navigateToWeatherDetails()
    {
        if (mActivity == null)
            return;

        if (mLocationMarker == null)
        {
            showNoLocationAlert();
            return;
        }

        if (mForecastLaunchIcon.isSelected())
            mForecastLaunchIcon.performClick();

        Intent intent = new Intent(mActivity, WeatherDetailsActivity.class);

        // The name is passed only when the search location's coordinates equal the marker's
        // exactly, as compared with double ==.
        if (mActivityMap.getSearchLocation() != null &&
            mActivityMap.getSearchLocation().getLatitude() == mLocationMarker.getPosition().latitude &&
            mActivityMap.getSearchLocation().getLongitude() == mLocationMarker.getPosition().longitude)
        {
            intent.putExtra("intent_location_name", mActivityMap.getSearchLocation().getLocationName());
        }

        // Cached wind speed and direction are passed along when weather was already fetched.
        if (mActivityMap.getSearchLocationWeather() != null)
        {
            intent.putExtra("intent_location_wind_speed", mActivityMap.getSearchLocationWeather().getWindSpeed());
            intent.putExtra("intent_location_wind_dir", mActivityMap.getSearchLocationWeather().getWindDirection());
        }

        intent.putExtra("intent_latitude_tag", mLocationMarker.getPosition().latitude);
        intent.putExtra("intent_longitude_tag", mLocationMarker.getPosition().longitude);

        mActivity.startActivity(intent);
    }

    private void navigateToAddNewLocation()
    {
        if (mActivity == null)
            return;

        if (mLocationMarker == null)
        {
            showNoLocationAlert();
            return;
        }

        if (mForecastLaunchIcon.isSelected())
            mForecastLaunchIcon.performClick();

        // A saved search location opens the screen in edit mode, with that location placed on the
        // AppContext instance and the flag passed as an extra.
        boolean isLocationEdit = false;
        if (mActivityMap.getSearchLocation() != null && mActivityMap.getSearchLocation().isSavedLocation())
            isLocationEdit = true;

        if (isLocationEdit)
            AppContext.get().setActivityLocation(mActivityMap.getSearchLocation());

        Intent intent = new Intent(mActivity, AddNewLocationActivity.class);
        intent.putExtra("intent_latitude_tag", mLocationMarker.getPosition().latitude);
        intent.putExtra("intent_longitude_tag", mLocationMarker.getPosition().longitude);
        intent.putExtra("intent_location_edit", isLocationEdit);
        mActivity.startActivityForResult(intent, 711);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ToolsFragment newInstance()
    {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Lists the forecast days in a vertical RecyclerView, using the Weather object held by the host
 * WeatherDetailsActivity. onCreateView builds the adapter, attaches the listener and calls
 * populateViews, which passes the activity's weather to the adapter and redraws the whole list.
 * When a day's hourly section is toggled, the listener finds that day through the adapter's
 * weather, sets its expanded flag and redraws only that row.
 */
package com.galterel.yudu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.WeatherDetailsActivity;
import com.galterel.yudu.adapters.WeatherForecastAdapter;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Weather;

public class WeatherForecastFragment extends BaseFragment {

    /**
     * Created in onCreateView, so populateViews and the listener must not run before the view
     * exists.
     */
    private WeatherForecastAdapter mAdapter;

    public static WeatherForecastFragment newInstance() {

        WeatherForecastFragment fragment = new WeatherForecastFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public WeatherForecastFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weather_forecast, container, false);

        // Initialise widgets
        RecyclerView recyclerView = view.findViewById(R.id.id_recyclerview);
        mAdapter = new WeatherForecastAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The listener field is set up when the fragment is built, so it already exists here.
        mAdapter.setAdapterListener(mAdapterListener);

        populateViews();

        return view;
    }

    /**
     * Public so the activity can call it again after mWeather changes; it does nothing when there
     * is no weather yet.
     */
    public void populateViews() {

        if (((WeatherDetailsActivity) mActivity).mWeather == null)
            return;

        Weather weather = ((WeatherDetailsActivity) mActivity).mWeather;
        mAdapter.setWeather(weather);
        // Redraws the whole list, because the weather object may have been replaced entirely.
        mAdapter.notifyDataSetChanged();
    }

    WeatherForecastAdapter.AdapterListener mAdapterListener = new WeatherForecastAdapter.AdapterListener() {
        @Override
        public void onHourlyCLicked(boolean expand, int position) {
            // The adapter position is used directly as an index into the date array, so row order
            // must match that array. It also assumes a weather has been set and that each date has
            // an entry in the day map.
            String key = mAdapter.getWeather().getForecastDateArray().get(position);
            Weather.DaywiseForecast dayForecast = mAdapter.getWeather().getDayForecastMap().get(key);
            // The expanded state lives on the forecast object, not in the adapter, and
            // notifyItemChanged redraws only that row.
            dayForecast.setExpanded(expand);
            mAdapter.notifyItemChanged(position);
        }
    };
}

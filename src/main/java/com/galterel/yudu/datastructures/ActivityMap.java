package com.galterel.yudu.datastructures;

import com.galterel.yudu.core.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * State of the tools map, kept by the home screen so that it outlives the map fragment: camera,
 * marker, the searched location with its weather and scent zones, map type and weather layer with
 * its valid times (oldest first).
 */
public class ActivityMap {
    private LatLng mCenterLatLong;
    private int mZoom = 7;
    private LatLng mMarkerLatLong;
    private ActivityLocation mSearchLocation;
    private Weather mSearchLocationWeather;
    private ArrayList<ScentZone> mScentZoneList = new ArrayList<>();
    private int mMapType = GoogleMap.MAP_TYPE_HYBRID;
    private Constants.MapLayer mMapLayer = Constants.MapLayer.noLayer;
    private ArrayList<String> mValidTimes = new ArrayList<>();

    public LatLng getCenterLatLong() {
        return mCenterLatLong;
    }

    public void setCenterLatLong(LatLng centerLatLong) {
        this.mCenterLatLong = centerLatLong;
    }

    public int getZoom() {
        return mZoom;
    }

    public void setZoom(int zoom) {
        this.mZoom = zoom;
    }

    public LatLng getMarkerLatLong() {
        return mMarkerLatLong;
    }

    public void setMarkerLatLong(LatLng markerLatLong) {
        this.mMarkerLatLong = markerLatLong;
    }

    public ActivityLocation getSearchLocation() {
        return mSearchLocation;
    }

    public void setSearchLocation(ActivityLocation searchLocation) {
        this.mSearchLocation = searchLocation;
    }

    public Weather getSearchLocationWeather() {
        return mSearchLocationWeather;
    }

    public void setSearchLocationWeather(Weather searchLocationWeather) {
        this.mSearchLocationWeather = searchLocationWeather;
    }

    public ArrayList<ScentZone> getScentZoneList() {
        return mScentZoneList;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int mapType) {
        this.mMapType = mapType;
    }

    public Constants.MapLayer getMapLayer() {
        return mMapLayer;
    }

    public void setMapLayer(Constants.MapLayer mapLayer) {
        this.mMapLayer = mapLayer;
    }

    public ArrayList<String> getValidTimes() {
        return mValidTimes;
    }
}

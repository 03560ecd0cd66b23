// Stand-in for the Places SDK's PlacesClient: searches and fetches from a short list of real places.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Locale;

/**
 * In the Places SDK, PlacesClient is an interface obtained from Places.createClient; this stub is
 * a class built directly, with no context or API key.
 */
public final class PlacesClient {

    /**
     * Status code of a place id that is not known.
     */
    private static final int NOT_FOUND = 9013;

    /**
     * Each row: id, name, address, latitude, longitude, type.
     */
    private static final String[][] PLACES = {
            {"yellowstone", "Yellowstone National Park", "Wyoming, USA", "44.4280", "-110.5885", "ESTABLISHMENT"},
            {"grand_canyon", "Grand Canyon National Park", "Arizona, USA", "36.1069", "-112.1129", "ESTABLISHMENT"},
            {"yosemite", "Yosemite National Park", "California, USA", "37.8651", "-119.5383", "ESTABLISHMENT"},
            {"everglades", "Everglades National Park", "Florida, USA", "25.2866", "-80.8987", "ESTABLISHMENT"},
            {"smoky_mountains", "Great Smoky Mountains National Park", "Tennessee, USA", "35.6118", "-83.4895", "ESTABLISHMENT"},
            {"central_park", "Central Park", "New York, NY, USA", "40.7829", "-73.9654", "ESTABLISHMENT"},
            {"lake_tahoe", "Lake Tahoe", "California, USA", "39.0968", "-120.0324", "NATURAL_FEATURE"},
            {"mount_rainier", "Mount Rainier", "Washington, USA", "46.8523", "-121.7603", "NATURAL_FEATURE"},
            {"pennsylvania_ave", "1600 Pennsylvania Avenue NW", "Washington, DC 20500, USA", "38.8977", "-77.0365", "ADDRESS"},
            {"fifth_ave", "350 5th Avenue", "New York, NY 10118, USA", "40.7484", "-73.9857", "ADDRESS"},
            {"montgomery_st", "600 Montgomery Street", "San Francisco, CA 94111, USA", "37.7952", "-122.4028", "ADDRESS"},
            {"baker_st", "221B Baker Street", "London NW1 6XE, UK", "51.5238", "-0.1586", "ADDRESS"},
    };

    public PlacesClient() {
    }

    /**
     * Predicts the places whose name or address contains the query, ignoring case.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.mQuery == null ? "" : request.mQuery.trim().toLowerCase(Locale.ROOT);
        ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] place : PLACES) {
            // The Places SDK queries the Places service, but this stub only looks for the trimmed,
            // lower-cased query inside name plus address in its fixed table. It gives no
            // predictions for an empty query.
            if (!query.isEmpty() && (place[1] + ", " + place[2]).toLowerCase(Locale.ROOT).contains(query) &&
                    (request.mTypeFilter == null || request.mTypeFilter.name().equals(place[5])))
                predictions.add(new AutocompletePrediction(place[0], place[1], place[2]));
        }
        return new Task<>(new FindAutocompletePredictionsResponse(predictions), null);
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (String[] place : PLACES) {
            if (place[0].equals(request.mPlaceId)) {
                String address = request.mPlaceFields.contains(Place.Field.ADDRESS) ? place[1] + ", " + place[2] : null;
                LatLng latLng = request.mPlaceFields.contains(Place.Field.LAT_LNG) ?
                        new LatLng(Double.parseDouble(place[3]), Double.parseDouble(place[4])) : null;
                return new Task<>(new FetchPlaceResponse(new Place(address, latLng)), null);
            }
        }
        return new Task<>(null, new ApiException(NOT_FOUND, "Place not found: " + request.mPlaceId));
    }
}

// Stand-in for the Places SDK's Places: creates clients once initialized with an API key.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static String mApiKey;

    public static void initialize(Context context, String apiKey) {
        mApiKey = apiKey;
    }

    public static PlacesClient createClient(Context context) {
        if (mApiKey == null)
            throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient();
    }
}

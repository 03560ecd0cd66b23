// Stand-in for the Places SDK's FindAutocompletePredictionsRequest: query text and optional type filter.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {

    final String mQuery;
    final TypeFilter mTypeFilter;

    private FindAutocompletePredictionsRequest(String query, TypeFilter typeFilter) {
        mQuery = query;
        mTypeFilter = typeFilter;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unlike the Places SDK builder, this one has no location bias, countries or session token
     * setters.
     */
    public static final class Builder {

        private String mQuery;
        private TypeFilter mTypeFilter;

        public Builder setQuery(String query) {
            mQuery = query;
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            mTypeFilter = typeFilter;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(mQuery, mTypeFilter);
        }
    }
}

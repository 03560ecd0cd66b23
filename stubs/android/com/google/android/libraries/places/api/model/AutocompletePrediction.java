// Stand-in for the Places SDK's AutocompletePrediction: a matched place's id, name and address.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

    private final String mPlaceId;
    private final String mPrimaryText;
    private final String mSecondaryText;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        mPlaceId = placeId;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * The style is not applied to the matched parts.
     */
    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(mPrimaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(mSecondaryText);
    }
}

package com.galterel.yudu.datastructures;

import org.json.JSONObject;

/**
 * A country's dialling code, e.g. "+1", from the countries list.
 */
public class CountryCode {
    private long mId;
    private String mIsdCode;

    /**
     * Fills countryCode from {id, isd_code}; a missing id gives -1 and a missing code "".
     */
    public static void parseCountryCode(JSONObject jsonObject, CountryCode countryCode) {
        countryCode.mId = jsonObject.isNull("id") ? -1 : jsonObject.optLong("id");
        countryCode.mIsdCode = jsonObject.isNull("isd_code") ? "" : jsonObject.optString("isd_code");
    }

    public long getId() {
        return mId;
    }

    public String getIsdCode() {
        return mIsdCode;
    }
}

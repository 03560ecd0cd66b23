/*
 * Holds one service offered by a page, parsed from JSON by parseMainServiceObject, plus per-item
 * display state: collapsed and expanded text and heights, and whether the item was last shown
 * expanded. PageServices calls the parser for each array element. Parsing leaves the display
 * fields untouched; they are only read and written through their accessors.
 */
package com.galterel.yudu.datastructures;

import android.text.SpannableStringBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Services {
    private long mServiceId;
    private long mServicePageId;
    private String mServiceName;
    private String mServiceDesc;
    private String mServicePrice;
    private String mCoverUrl;
    private long mServiceDuration;
    private boolean mServiceStatus;
    private String mServiceCreatedDate;
    private String mServiceUpdatedDate;
    private String mServiceDeletedDate;
    /**
     * Both heights start at -1 until a setter stores a value.
     */
    private int mCollapsedHeight = -1;
    private int mExpandedHeight = -1;
    private SpannableStringBuilder mCollapsedText;
    private SpannableStringBuilder mExpandedText;

    /**
     * A boxed Boolean that starts false. The setter stores null if given null, and getLastExpanded
     * then returns null.
     */
    private Boolean mLastExpanded = false;

    /**
     * Never returns null. Absent or null keys give -1 ids, empty strings, 0 duration and false
     * status, so {"id":5,"price":"20"} yields id 5, page id -1, price "20" and name "". A
     * JSONException from a mistyped value stops at that key, leaving it and all later fields at
     * null, 0 or false in the returned object.
     */
    public static Services parseMainServiceObject(JSONObject mainServiceObject) {
        Services mServices = null;
        try {
            mServices = new Services();
            mServices.setServiceId(mainServiceObject.isNull("id")? -1 :mainServiceObject.getLong("id"));
            mServices.setServicePageId(mainServiceObject.isNull("page_id")? -1 :mainServiceObject.getLong("page_id"));
            mServices.setServiceName(mainServiceObject.isNull("service_name")? "" :mainServiceObject.getString("service_name"));
            // The price is kept as text, with no numeric parsing.
            mServices.setServicePrice(mainServiceObject.isNull("price")? "" :mainServiceObject.getString("price"));
            mServices.setServiceDesc(mainServiceObject.isNull("description")? "" :mainServiceObject.getString("description"));
            mServices.setServiceDuration(mainServiceObject.isNull("duration")? 0 :mainServiceObject.getLong("duration"));
            // An absent, null or false value all give false.
            mServices.setServiceStatus(!mainServiceObject.isNull("service_status") && mainServiceObject.getBoolean("service_status"));
            mServices.setServiceCreatedDate(mainServiceObject.isNull("created_at")? "" :mainServiceObject.getString("created_at"));
            mServices.setServiceUpdatedDate(mainServiceObject.isNull("updated_at")? "" :mainServiceObject.getString("updated_at"));
            mServices.setServiceDeletedDate(mainServiceObject.isNull("deleted_at")? "" :mainServiceObject.getString("deleted_at"));
            mServices.setCoverUrl(!mainServiceObject.isNull("image_url") ? mainServiceObject.getString("image_url") : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mServices;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    public String getServiceDesc() {
        return mServiceDesc;
    }

    public void setServiceDesc(String mServiceDesc) {
        this.mServiceDesc = mServiceDesc;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public String getServicePrice() {
        return mServicePrice;
    }

    public void setServicePrice(String mServicePrice) {
        this.mServicePrice = mServicePrice;
    }

    public long getServiceId() {
        return mServiceId;
    }

    public void setServiceId(long mServiceId) {
        this.mServiceId = mServiceId;
    }

    public long getServicePageId() {
        return mServicePageId;
    }

    public void setServicePageId(long mServicePageId) {
        this.mServicePageId = mServicePageId;
    }

    public long getServiceDuration() {
        return mServiceDuration;
    }

    public void setServiceDuration(long mServiceDuration) {
        this.mServiceDuration = mServiceDuration;
    }

    public boolean getServiceStatus() {
        return mServiceStatus;
    }

    public void setServiceStatus(boolean mServiceStatus) {
        this.mServiceStatus = mServiceStatus;
    }

    public String getServiceCreatedDate() {
        return mServiceCreatedDate;
    }

    public void setServiceCreatedDate(String mServiceCreatedDate) {
        this.mServiceCreatedDate = mServiceCreatedDate;
    }

    public String getServiceUpdatedDate() {
        return mServiceUpdatedDate;
    }

    public void setServiceUpdatedDate(String mServiceUpdatedDate) {
        this.mServiceUpdatedDate = mServiceUpdatedDate;
    }

    public String getServiceDeletedDate() {
        return mServiceDeletedDate;
    }

    public void setServiceDeletedDate(String mServiceDeletedDate) {
        this.mServiceDeletedDate = mServiceDeletedDate;
    }

    public SpannableStringBuilder getCollapsedText() {
        return mCollapsedText;
    }

    public void setCollapsedText(SpannableStringBuilder collapsedText) {
        this.mCollapsedText = collapsedText;
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }

    public void setExpandedHeight(int expandedHeight) {
        this.mExpandedHeight = expandedHeight;
    }

    public int getCollapsedHeight() {
        return mCollapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.mCollapsedHeight = collapsedHeight;
    }

    public SpannableStringBuilder getExpandedText() {
        return mExpandedText;
    }

    public void setExpandedText(SpannableStringBuilder expandedText) {
        this.mExpandedText = expandedText;
    }

    public Boolean getLastExpanded() {
        return mLastExpanded;
    }

    public void setLastExpanded(Boolean lastExpanded) {
        this.mLastExpanded = lastExpanded;
    }
}

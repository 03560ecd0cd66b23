package com.galterel.yudu.datastructures;

import android.text.TextUtils;

/**
 * A phone contact offered for an invite; mSelected is its tick in the list.
 */
public class Contact {
    private String mDisplayName;
    private String mEmail;
    private String mPhone;
    private String mContactUrl;
    private boolean mSelected;

    public Contact(String displayName, String email, String contactUrl) {
        mDisplayName = displayName;
        mEmail = email;
        mContactUrl = contactUrl;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The display name up to its first space.
     */
    public String getFirstName() {
        return mDisplayName == null ? "" : mDisplayName.split(" ", 2)[0];
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * The contact's photo URI, or null.
     */
    public String getContactUrl() {
        return mContactUrl;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    /**
     * Only a contact with an e-mail address can be invited.
     */
    public boolean canSelect() {
        return !TextUtils.isEmpty(mEmail);
    }
}

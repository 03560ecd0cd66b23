/*
 * Shows a business page's description and contact details as a full-width card for a RecyclerView,
 * and sends edited values back through the listener returned by getBusinessPageListener. The
 * holder's constructor binds the fields and attaches a TextWatcher that reformats the phone number
 * on every change. populateForBusinessPage fills the fields from a Page. The category and
 * country-code rows pass their clicks on to the listener. The save click trims every field,
 * requires a valid email, and then forwards all values together.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageCategory;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;

public class BusinessSettingsPageInfoLayout extends CardView {

    public BusinessSettingsPageInfoLayout(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.business_settings_page_info_layout, this);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    public BusinessPageHolder initViews() {
        BusinessPageHolder holder = new BusinessPageHolder(this);
        return holder;
    }

    public static class BusinessPageHolder extends BaseViewHolder {
        private CustomEditText mDescriptionText;
        private CustomTextView mCategoriesText;
        private CustomTextView mCountryCodeText;
        private CustomEditText mPhoneNumberText;
        private CustomEditText mWebsiteText;
        private CustomEditText mEmailText;
        private CustomEditText mAddressText;
        private CustomEditText mCityText;
        private CustomEditText mZipText;
        private CustomEditText mPrivacyPolicyText;

        BusinessPageHolder(View itemView) {
            super(itemView);

            mDescriptionText = itemView.findViewById(R.id.id_description_text);
            // The category and country-code rows are needed only to attach click listeners, so
            // they stay local; their text views are fields because populateForBusinessPage writes
            // to them.
            LinearLayout mCategoriesLayout = itemView.findViewById(R.id.id_categories_layout);
            mCategoriesText = itemView.findViewById(R.id.id_categories_text);
            LinearLayout mCountryCodeLayout = itemView.findViewById(R.id.id_phone_country_code_layout);
            mCountryCodeText = itemView.findViewById(R.id.id_phone_country_code_text);
            mPhoneNumberText = itemView.findViewById(R.id.id_phone_no_text);
            mWebsiteText = itemView.findViewById(R.id.id_website_text);
            mEmailText = itemView.findViewById(R.id.id_email_text);
            mAddressText = itemView.findViewById(R.id.id_address_text);
            mCityText = itemView.findViewById(R.id.id_city_text);
            mZipText = itemView.findViewById(R.id.id_zip_text);
            mPrivacyPolicyText = itemView.findViewById(R.id.id_privacy_policy_text);
            CustomTextView mSaveText = itemView.findViewById(R.id.id_save_text);

            // The watcher is attached before populateForBusinessPage runs, so the phone number set
            // there also goes through the formatter.
            mPhoneNumberText.addTextChangedListener(mWatcher);

            mCategoriesLayout.setOnClickListener(categoryListener);
            mCountryCodeLayout.setOnClickListener(codeListener);
            mSaveText.setOnClickListener(saveListener);
        }

        /**
         * Like the listeners, this field initializer runs before the constructor body, so mWatcher
         * is not null when it is attached.
         */
        TextWatcher mWatcher = new TextWatcher() {
            // Guards against re-entry, since setText below triggers this watcher again
            private boolean isInAfterTextChanged;

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                if (!isInAfterTextChanged) {
                    isInAfterTextChanged = true;
                    // The formatted text replaces the whole content and the cursor is moved to its
                    // end, so an edit in the middle of the number puts the cursor back at the end.
                    String ss = AppUtils.returnUSFormattedPhoneNumber(s.toString());
                    mPhoneNumberText.setText(ss);
                    mPhoneNumberText.setSelection(ss.length());
                    // Clearing the flag lets the next change made by the user be formatted again.
                    isInAfterTextChanged = false;
                }
            }
        };

        /**
         * The holder does not write the chosen category here; mCategoriesText changes only when
         * populateForBusinessPage runs again.
         */
        private View.OnClickListener categoryListener = clickedView -> {
            if (getBusinessPageListener() != null)
                getBusinessPageListener().onCategorySelectClicked(clickedView);
        };

        private View.OnClickListener codeListener = clickedView -> {
            if (getBusinessPageListener() != null)
                getBusinessPageListener().onCountryCodeSelectClicked(clickedView);
        };

        private View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each value is trimmed, and a null Editable becomes an empty string, so the
                // listener never receives null.
                String description = (mDescriptionText.getText() != null) ? mDescriptionText.getText().toString().trim() : "";
                // The phone number is sent exactly as shown, in the formatted form produced by the
                // watcher.
                String phoneNumber = (mPhoneNumberText.getText() != null) ? mPhoneNumberText.getText().toString().trim() : "";
                String website = (mWebsiteText.getText() != null) ? mWebsiteText.getText().toString().trim() : "";
                String email = (mEmailText.getText() != null) ? mEmailText.getText().toString().trim() : "";
                String address = (mAddressText.getText() != null) ? mAddressText.getText().toString().trim() : "";
                String city = (mCityText.getText() != null) ? mCityText.getText().toString().trim() : "";
                String zip = (mZipText.getText() != null) ? mZipText.getText().toString().trim() : "";
                String privacyPolicy = (mPrivacyPolicyText.getText() != null) ? mPrivacyPolicyText.getText().toString().trim() : "";

                // Email is the only field that is checked: an empty or invalid address shows the
                // error, and nothing is saved.
                if (TextUtils.isEmpty(email) || !AppUtils.isValidEmailAddress(email)) {
                    if (getBusinessPageListener() != null) {
                        getBusinessPageListener().onShowError("Please enter a valid Email");
                    }
                    // The method returns even when no listener is set, so an invalid email never
                    // reaches the save call.
                    return;
                }

                if (getBusinessPageListener() != null) {
                    getBusinessPageListener().onPageInfoSaveClicked(description, phoneNumber, website, email, address, city, zip, privacyPolicy);
                }
            }
        };

        @Override
        public void populateForBusinessPage(Page page) {
            super.populateForBusinessPage(page);
            if (page == null)
                return;

            mDescriptionText.setText(page.getAbout());
            // Let the description field scroll on its own instead of the parent list
            mDescriptionText.setOnTouchListener((v, event) -> {
                // The parent is told not to intercept touches for the whole gesture and is
                // released on ACTION_UP; masking with ACTION_MASK removes the pointer-index bits.
                // Returning false lets the EditText handle the event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            });

            // Looks for the category whose id matches the selected id. If the list is empty or
            // nothing matches, the category text is left as it was.
            if (page.getCategoryList() != null && !page.getCategoryList().isEmpty()) {
                for (PageCategory category : page.getCategoryList()) {
                    if (category.getCategoryId() == page.getSelCategoryId()) {
                        mCategoriesText.setText(category.getCategoryName());
                        break;
                    }
                }
            }
            mCountryCodeText.setText(page.getSelCountryCode());
            // The stored number is formatted here, and because the watcher also runs on this
            // setText, the text is formatted a second time.
            mPhoneNumberText.setText(AppUtils.returnUSFormattedPhoneNumber(page.getPhoneNumber()));
            mWebsiteText.setText(page.getWebsiteUrl());
            mEmailText.setText(page.getEmailAddress());
            mAddressText.setText(page.getAddress());
            mCityText.setText(page.getCity());
            mZipText.setText(page.getZip());
            mPrivacyPolicyText.setText(page.getPolicyUrl());


        }
    }
}

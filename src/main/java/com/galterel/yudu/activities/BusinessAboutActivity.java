/*
 * Shows one business page's header, about text and contact details, and lets an editor change the
 * about and contact sections in place. onCreate reads the timeline id from the launching intent
 * and binds the views. initViews registers an observer on viewModel.mPage, and getBusinessDetails
 * fetches the page and posts the Page into mPage, which fills every view. Each section's edit
 * button toggles by its label between entering edit mode and validating then saving. Saves,
 * cancels, like and report requests all read or change the same Page held in mPage, so it is the
 * one copy that fields are restored from.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.viewmodel.business.BusinessAboutViewModel;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

/**
 * Most screen state lives in the view model's mPage; the view fields only cache views found once
 * in onCreate.
 */
public class BusinessAboutActivity extends BaseActivity {

    private LinearLayout mMainLayout;
    private CustomTextView mBusinessNameText;
    private QImageView mBusinessCoverImageView, mBusinessProfileImageView;
    private FrameLayout mFirstButtonLayout, mSecondButtonLayout, mThirdButtonLayout, mFourthButtonLayout;
    private CustomTextView mFirstButton, mSecondButton, mThirdButton, mFourthButton;
    private CustomEditText mBusinessAboutText, mBusinessContactPhoneText, mBusinessContactMailText, mBusinessContactWebSiteText, mBusinessContactLocationText;
    private CustomTextView editAboutButton, cancelEditAboutButton, editContactsButton, cancelEditContactsButton;
    private View cancelAboutDivider, cancelContactDivider;
    /**
     * Stays at the Java default of 0 when the intent has no extras, and is -1 when extras exist
     * without the key; every fetch and edit request sends it.
     */
    private long mTimelineId;
    BusinessAboutViewModel viewModel;

    /**
     * Reformats the phone field as it is typed; it is attached only while contact editing is
     * active and removed on save, cancel and in initViews.
     */
    TextWatcher mWatcher = new TextWatcher() {
        // Guards against re-entry, because the setText below fires afterTextChanged on this same
        // watcher again and would recurse without it.
        boolean isInAfterTextChanged = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!isInAfterTextChanged) {
                isInAfterTextChanged = true;
                String display_text = AppUtils.returnUSFormattedPhoneNumber(s.toString());
                mBusinessContactPhoneText.setText(display_text);
                // setText resets the caret, so it is moved to the end; an edit in the middle of
                // the number therefore leaves the cursor at the end.
                mBusinessContactPhoneText.setSelection(display_text.length());
                isInAfterTextChanged = false;
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch anywhere hides the soft keyboard while some view has focus; the event is still
        // passed on to normal dispatch afterwards.
        if (getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_business_about);

        // When the AppContext flag is not set, onCreate stops after inflating the layout: no views
        // are bound, no view model is created and nothing is fetched.
        if (!AppContext.get().mFlagSetFromActivity)
            return;

        mMainLayout = findViewById(R.id.id_main_layout);
        // The progress container field is not declared in this class; it is an inherited field
        // that hideProgressBar and showProgressBar rely on.
        mProgressBarContainer = findViewById(R.id.id_business_progressBar);
        mBusinessNameText = findViewById(R.id.id_business_name_textView);

        mBusinessCoverImageView = findViewById(R.id.id_business_about_header_imageView);
        mBusinessProfileImageView = findViewById(R.id.id_business_profile_imageView);

        CustomTextView bioTextView = findViewById(R.id.id_page_bio_textview);
        ImageView businessDropDownButton = findViewById(R.id.id_business_title_drop_down_btn);
        View pageBioDivider = findViewById(R.id.id_bio_divider);

        mFirstButtonLayout = findViewById(R.id.id_first_btn_layout);
        mSecondButtonLayout = findViewById(R.id.id_second_btn_layout);
        mThirdButtonLayout = findViewById(R.id.id_third_btn_layout);
        mFourthButtonLayout = findViewById(R.id.id_fourth_btn_layout);

        mFirstButton = findViewById(R.id.id_profile_first_button);
        mSecondButton = findViewById(R.id.id_profile_second_button);
        mThirdButton = findViewById(R.id.id_profile_third_button);
        mFourthButton = findViewById(R.id.id_profile_fourth_button);
        mBusinessAboutText = findViewById(R.id.id_business_about_content_textView);
        editAboutButton = findViewById(R.id.id_business_about_edit_textView);
        cancelEditAboutButton = findViewById(R.id.id_cancel_service_about_button);
        cancelAboutDivider = findViewById(R.id.about_edit_divider);

        mBusinessContactPhoneText = findViewById(R.id.id_business_contact_phone_textView);
        mBusinessContactMailText = findViewById(R.id.id_business_contact_mail_textView);
        mBusinessContactWebSiteText = findViewById(R.id.id_business_contact_website_textView);
        mBusinessContactLocationText = findViewById(R.id.id_business_contact_location_textView);
        editContactsButton = findViewById(R.id.id_business_contact_edit_textView);
        cancelEditContactsButton = findViewById(R.id.id_cancel_service_contact_button);
        cancelContactDivider = findViewById(R.id.contact_edit_divider);

        ImageView backImage = findViewById(R.id.id_page_back_icon);
        ImageView moreButton = findViewById(R.id.id_business_more_btn);
        backImage.setOnClickListener(businessClickListener);
        moreButton.setOnClickListener(businessClickListener);
        businessDropDownButton.setOnClickListener(businessClickListener);


        // Bio text, title drop-down and bio divider are hidden for this screen; the drop-down
        // still gets the shared click listener.
        bioTextView.setVisibility(View.GONE);
        businessDropDownButton.setVisibility(View.GONE);
        pageBioDivider.setVisibility(View.GONE);

        // The view model is scoped to this activity through ViewModelProviders, so it outlives
        // configuration changes such as rotation.
        viewModel = ViewModelProviders.of(this).get(BusinessAboutViewModel.class);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mTimelineId = bundle.getLong("intent_timeline_id", -1L);
        }

        // The content stays hidden until the fetch returns a Page; getBusinessDetails makes it
        // visible.
        mMainLayout.setVisibility(View.GONE);
        // initViews registers the mPage observer that turns the Page posted by getBusinessDetails
        // into filled views.
        initViews();
        getBusinessDetails();
    }

    /**
     * Puts both sections into read-only mode with the Edit label, hides the cancel controls, and
     * hooks the page observer.
     */
    private void initViews() {
        // header buttons start hidden and are shown once page data arrives
        mFirstButtonLayout.setVisibility(View.GONE);
        mSecondButtonLayout.setVisibility(View.GONE);
        mThirdButtonLayout.setVisibility(View.GONE);
        mFourthButtonLayout.setVisibility(View.GONE);

        editAboutButton.setOnClickListener(businessClickListener);
        editContactsButton.setOnClickListener(businessClickListener);
        cancelEditAboutButton.setOnClickListener(businessClickListener);
        cancelEditContactsButton.setOnClickListener(businessClickListener);

        editAboutButton.setText(getText(R.string.edit_button));
        editContactsButton.setText(getText(R.string.edit_button));
        cancelEditAboutButton.setVisibility(View.GONE);
        cancelEditContactsButton.setVisibility(View.GONE);
        cancelAboutDivider.setVisibility(View.GONE);
        cancelContactDivider.setVisibility(View.GONE);

        mBusinessContactPhoneText.setmEditMode(false);
        mBusinessContactPhoneText.removeTextChangedListener(mWatcher);
        mBusinessContactMailText.setmEditMode(false);
        mBusinessContactWebSiteText.setmEditMode(false);
        mBusinessContactLocationText.setmEditMode(false);
        mBusinessAboutText.setmEditMode(false);

        // Every post to mPage redraws the header and all text fields.
        viewModel.mPage.observe(BusinessAboutActivity.this, page -> {
            populateAboutForBusinessPage(page);
        });
    }

    /**
     * Fills the screen from a Page, overwriting any text the user was typing. For pages that are
     * not editable, the edit and cancel controls are hidden and their listeners removed, so taps
     * on them do nothing.
     */
    private void populateAboutForBusinessPage(Page page) {

        // For editable pages nothing is changed here, so the edit controls keep the state
        // initViews or an edit session gave them.
        if (!page.isEditable()) {
            editContactsButton.setVisibility(View.GONE);
            editAboutButton.setVisibility(View.GONE);
            cancelEditContactsButton.setVisibility(View.GONE);
            cancelEditAboutButton.setVisibility(View.GONE);
            cancelContactDivider.setVisibility(View.GONE);
            cancelAboutDivider.setVisibility(View.GONE);
            editAboutButton.setOnClickListener(null);
            editContactsButton.setOnClickListener(null);
            cancelEditAboutButton.setOnClickListener(null);
            cancelEditContactsButton.setOnClickListener(null);
        }

        populateHeaderViews(page);
        mBusinessAboutText.setText(page.getAbout());
        // The phone number is shown through the same formatter the watcher uses, so stored and
        // typed numbers look alike.
        mBusinessContactPhoneText.setText(AppUtils.returnUSFormattedPhoneNumber(page.getPhoneNumber()));
        mBusinessContactMailText.setText(page.getEmailAddress());
        mBusinessContactWebSiteText.setText(page.getWebsiteUrl());
        mBusinessContactLocationText.setText(page.getAddress());

        // Hides the progress bar only; the progress dialog from the fetch is closed by the fetch
        // callback itself.
        hideProgressBar();
    }


    /**
     * One listener shared by several views, dispatched by view id; ids not matched here, such as
     * the more and drop-down buttons, fall through and do nothing.
     */
    View.OnClickListener businessClickListener = view -> {

        if (view.getId() == R.id.id_page_back_icon) {
            onBackPressed();
        } else if (view.getId() == R.id.id_business_about_edit_textView) {
            startAboutDetailsEdit();
        } else if (view.getId() == R.id.id_cancel_service_about_button) {
            finishAboutDetailsEdit();
        } else if (view.getId() == R.id.id_business_contact_edit_textView) {
            startContactDetailsEdit();
        } else if (view.getId() == R.id.id_cancel_service_contact_button) {
            finishContactDetailsEdit();
        }

    };

    /**
     * Rebuilds the header from a Page. It is called on every populate and again after a like or
     * report succeeds, so each call resets text, colour, icon and listeners. The third button is
     * never made visible here.
     */
    private void populateHeaderViews(Page page) {
        Resources resources = getResources();
        mBusinessNameText.setText(page.getName());
        mBusinessCoverImageView.showImage(page.getCoverURL());
        mBusinessProfileImageView.showImage(page.getAvatarURL());
        
            /*
             *Set likes and And button click listener,
             * */
        mFirstButtonLayout.setVisibility(View.VISIBLE);
        // The label follows isLikeStatus; sendPageLikeRequest flips that flag and calls back here
        // to redraw it.
        if (page.isLikeStatus()) {
            mFirstButton.setText(resources.getString(R.string.profile_page_liked));
        } else {
            mFirstButton.setText(resources.getString(R.string.profile_page_like));
        }
        mFirstButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.profile_page_like);
        mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mFirstButtonLayout.setOnClickListener(mPageLikeListener);

            /*
             * Set button state for Page,report for non admin and ADD for admin
             * */
        mSecondButtonLayout.setVisibility(View.VISIBLE);
        // Admins get an Add button that opens the invite screen; everyone else gets Report or
        // Reported. A reported page gets no new report listener here, and one attached earlier
        // returns early in handelReportButtonCLicked because the page is reported.
        if (page.getMemberRole().equals(Profile.MemberRole.admin)) {
            mSecondButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mSecondButton.setText(resources.getString(R.string.add));
            Drawable addIcon = ContextCompat.getDrawable(this, R.drawable.profile_group_join);
            mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, addIcon, null);
            mSecondButton.setOnClickListener(mPageAddListener);
        } else {
            mSecondButton.setTextColor(ContextCompat.getColor(this, R.color.profile_friends_button_textcolor));
            if (page.isReported()) {
                mSecondButton.setText(resources.getString(R.string.profile_reported));
            } else {
                mSecondButton.setText(resources.getString(R.string.profile_report));
                mSecondButtonLayout.setOnClickListener(mPageReportListener);
            }
            Drawable reportIcon = ContextCompat.getDrawable(this, R.drawable.profile_group_report);
            mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, reportIcon, null);
        }

            /*
             * Set more options button if data present on more options
             * */
        if (page.getMoreDetails() != null && !page.getMoreDetails().isEmpty()) {
            mFourthButtonLayout.setVisibility(View.VISIBLE);
            mFourthButton.setText(resources.getString(R.string.profile_more));
            mFourthButton.setTextColor(ContextCompat.getColor(this, R.color.profile_friends_button_textcolor));
            Drawable moreIcon = ContextCompat.getDrawable(this, R.drawable.profile_group_more);
            mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null, null, moreIcon, null);
            mFourthButtonLayout.setOnClickListener(mMoreClickListener);
        }
    }

    /**
     * Fetches the page behind a progress dialog. On success with a Page object, the content is
     * shown and the Page posted. On success with any other object, only the dialog closes and the
     * content stays hidden. Any other code goes to handleError.
     */
    private void getBusinessDetails() {
        showProgressDialog();
        viewModel.getBusinessAbout(mTimelineId).observe(this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (response.getResponseObject() instanceof Page) {
                    mMainLayout.setVisibility(View.VISIBLE);
                    // postValue delivers on the main thread at a later point, and the observer
                    // from initViews then calls populateAboutForBusinessPage.
                    viewModel.mPage.postValue((Page) response.getResponseObject());
                }
                hideProgressDialog();
            } else {
                hideProgressDialog();
                handleError(response);
            }

        });
    }

    /**
     * Sends the four contact values, doing nothing when isConnected fails. On success the local
     * Page takes the exact strings sent, including the formatted phone text, and
     * finishContactDetailsEdit reloads the fields from it. On failure the same call restores the
     * old values, discarding what was typed.
     */
    private void editContactContent(String phoneNumber, String emailAddress, String websiteURL, String address) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        viewModel.editBusinessContact(mTimelineId, phoneNumber, emailAddress, websiteURL, address).observe(this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                // With no Page loaded, neither the local copy nor the success alert is updated,
                // but the fields are still reset below.
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setPhoneNumber(phoneNumber);
                    viewModel.mPage.getValue().setEmailAddress(emailAddress);
                    viewModel.mPage.getValue().setWebsiteUrl(websiteURL);
                    viewModel.mPage.getValue().setAddress(address);
                    showDismissiveAlerts(response.getMessage());
                }
            } else {
                handleError(response);
            }
            // Runs after success and after failure alike, so the section always ends in read mode
            // showing the Page's values.
            finishContactDetailsEdit();
            hideProgressDialog();
        });

    }

    /**
     * Sends the about text the same way as contact edits: nothing happens offline; on success the
     * local Page is updated and the field reloaded, and on failure the old text comes back.
     */
    private void editAboutContent(String about) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        viewModel.editBusinessAbout(mTimelineId, about).observe(this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setAbout(about);
                    showDismissiveAlerts(response.getMessage());
                }
            } else {
                handleError(response);
            }
            finishAboutDetailsEdit();
            hideProgressDialog();
        });

    }

    /**
     * A null response code is ignored, and codes other than error and sessionOut, success
     * included, show nothing.
     */
    void handleError(WebResponse tWebResponse) {
        if (tWebResponse.getResponseCode() == null) {
            return;
        }
        if (tWebResponse.getResponseCode() == WebResponse.ResponseCode.error) {
            showDismissiveAlerts(tWebResponse.getMessage());
        } else if (tWebResponse.getResponseCode() == WebResponse.ResponseCode.sessionOut) {
            showSessionOutError(tWebResponse.getMessage());
        }
    }

    /**
     * One button both starts and saves, chosen by its current label. In the save branch, all four
     * texts must be non-null and pass validateContactFields. On a validation failure an alert
     * shows and nothing changes, so the user stays in edit mode.
     */
    private void startContactDetailsEdit() {
        if (editContactsButton.getText() == getText(R.string.edit_button)) {
            editContactsButton.setText(getText(R.string.save_button));
            cancelEditContactsButton.setVisibility(View.VISIBLE);
            cancelContactDivider.setVisibility(View.VISIBLE);

            // The watcher is added only for editing, so values loaded from the Page are not
            // reformatted by it.
            mBusinessContactPhoneText.addTextChangedListener(mWatcher);
            mBusinessContactPhoneText.setmEditMode(true);
            mBusinessContactMailText.setmEditMode(true);
            mBusinessContactWebSiteText.setmEditMode(true);
            mBusinessContactLocationText.setmEditMode(true);

        } else if (mBusinessContactPhoneText.getText() != null && mBusinessContactMailText.getText() != null
                && mBusinessContactLocationText.getText() != null && mBusinessContactWebSiteText.getText() != null
                && validateContactFields(mBusinessContactPhoneText.getText(), mBusinessContactMailText.getText()
                , mBusinessContactWebSiteText.getText(), mBusinessContactLocationText.getText())) {

            editContactsButton.setText(getText(R.string.edit_button));
            cancelEditContactsButton.setVisibility(View.GONE);
            cancelContactDivider.setVisibility(View.GONE);

            // The UI returns to read mode before the request; the request callback then calls
            // finishContactDetailsEdit, which reloads the fields from mPage.
            mBusinessContactPhoneText.removeTextChangedListener(mWatcher);
            mBusinessContactPhoneText.setmEditMode(false);
            mBusinessContactMailText.setmEditMode(false);
            mBusinessContactWebSiteText.setmEditMode(false);
            mBusinessContactLocationText.setmEditMode(false);
            editContactContent(mBusinessContactPhoneText.getText().toString(), mBusinessContactMailText.getText().toString(), mBusinessContactWebSiteText.getText().toString(), mBusinessContactLocationText.getText().toString());
        }
    }

    /**
     * Ends contact editing, used by cancel and after a save attempt. It restores read mode and
     * reloads the four fields from mPage. When no Page is loaded, the fields keep their current
     * text.
     */
    private void finishContactDetailsEdit() {
        editContactsButton.setText(getText(R.string.edit_button));
        cancelEditContactsButton.setVisibility(View.GONE);
        cancelContactDivider.setVisibility(View.GONE);
        mBusinessContactPhoneText.removeTextChangedListener(mWatcher);
        mBusinessContactPhoneText.setmEditMode(false);
        mBusinessContactMailText.setmEditMode(false);
        mBusinessContactWebSiteText.setmEditMode(false);
        mBusinessContactLocationText.setmEditMode(false);

        if (viewModel.mPage.getValue() != null) {
            mBusinessContactPhoneText.setText(AppUtils.returnUSFormattedPhoneNumber(viewModel.mPage.getValue().getPhoneNumber()));
            mBusinessContactMailText.setText(viewModel.mPage.getValue().getEmailAddress());
            mBusinessContactWebSiteText.setText(viewModel.mPage.getValue().getWebsiteUrl());
            mBusinessContactLocationText.setText(viewModel.mPage.getValue().getAddress());
        }
    }

    /**
     * Same label-driven toggle as the contact section, for the single about field; saving needs
     * non-null text that passes validateAboutText.
     */
    private void startAboutDetailsEdit() {
        if (editAboutButton.getText() == getText(R.string.edit_button)) {
            editAboutButton.setText(getText(R.string.save_button));
            cancelEditAboutButton.setVisibility(View.VISIBLE);
            cancelAboutDivider.setVisibility(View.VISIBLE);
            mBusinessAboutText.setmEditMode(true);

        } else if (mBusinessAboutText.getText() != null && validateAboutText(mBusinessAboutText.getText())) {
            editAboutButton.setText(getText(R.string.edit_button));
            cancelEditAboutButton.setVisibility(View.GONE);
            cancelAboutDivider.setVisibility(View.GONE);
            mBusinessAboutText.setmEditMode(false);

            editAboutContent(mBusinessAboutText.getText().toString());
        }
    }

    /**
     * Rejects about text that is empty or only whitespace, showing an alert; for example "   "
     * trims to length 0 and returns false.
     */
    private boolean validateAboutText(Editable text) {
        String about = text.toString();
        if (about.isEmpty() || about.trim().length() == 0) {
            showDismissiveAlerts(getString(R.string.about_empty_alert));
            return false;
        }
        return true;
    }

    /**
     * Checks the fields in order phone, email, website, address, and stops at the first failure
     * with one alert. Email must also pass AppUtils.isValidEmailAddress. For example, phone "555"
     * with an empty email fails on email, and website and address are never checked.
     */
    private boolean validateContactFields(Editable phoneNumber, Editable emailAddress,
                                          Editable websiteURL, Editable address) {
        String phoneText = phoneNumber.toString();
        String emailText = emailAddress.toString();
        String websiteText = websiteURL.toString();
        String addressText = address.toString();
        if (phoneText.trim().length() == 0) {
            showDismissiveAlerts(getString(R.string.phone_empty_alert));
            return false;
        }
        if (emailText.trim().length() == 0 || !AppUtils.isValidEmailAddress(emailText)) {
            showDismissiveAlerts(getString(R.string.validation_email_empty));
            return false;
        }
        if (websiteText.trim().length() == 0) {
            showDismissiveAlerts(getString(R.string.website_empty_alert));
            return false;
        }
        if (addressText.trim().length() == 0) {
            showDismissiveAlerts(getString(R.string.address_empty_alert));
            return false;
        }
        return true;
    }

    /**
     * Ends about editing: label back to Edit, cancel controls hidden, field read-only and reloaded
     * from mPage when a Page is loaded.
     */
    private void finishAboutDetailsEdit() {
        editAboutButton.setText(getText(R.string.edit_button));
        cancelEditAboutButton.setVisibility(View.GONE);
        cancelAboutDivider.setVisibility(View.GONE);
        mBusinessAboutText.setmEditMode(false);
        if (viewModel.mPage.getValue() != null) {
            mBusinessAboutText.setText(viewModel.mPage.getValue().getAbout());
        }
    }

    /**
     * Attached to the first button layout by populateHeaderViews.
     */
    private View.OnClickListener mPageLikeListener = v -> {
        sendPageLikeRequest();
    };

    /**
     * Opens the invite screen for the loaded page, passing -1 as the group id; nothing happens
     * offline or before a Page is loaded.
     */
    private View.OnClickListener mPageAddListener = v -> {
        if (isConnected(true)) {
            if (viewModel.mPage != null && viewModel.mPage.getValue() != null) {
                navigateToInviteFriends(1004, -1, viewModel.mPage.getValue().getPageID());
            }
        }
    };

    /**
     * Used both by the header report button and by the report entry in the more menu.
     */
    private View.OnClickListener mPageReportListener = v -> {
        handelReportButtonCLicked();
    };

    private View.OnClickListener mMoreClickListener = v -> {
        showMoreDetails(v);
    };

    /**
     * Toggles the like, and returns without a request when offline, before a Page is loaded, or
     * once the page is reported. It uses the progress bar rather than the dialog.
     */
    private void sendPageLikeRequest() {
        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported())
            return;
        showProgressBar();
        viewModel.sendPageLikeRequest(page.getTimeLineID()).observe(BusinessAboutActivity.this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    // The like flag is flipped only after the server confirms. Only the header is
                    // re-rendered so the like label is redrawn without touching edited fields.
                    viewModel.mPage.getValue().setLikeStatus(!viewModel.mPage.getValue().isLikeStatus());
                    populateHeaderViews(viewModel.mPage.getValue());
                }
            } else {
                handleError(response);
            }
            hideProgressBar();
        });
    }

    /**
     * Builds a popup from the Page's more details, and each item id is its index in that list so
     * the click handler can map it back. block_status shows its display name, report_status shows
     * Report or Reported from the Page, and every other entry shows count then name, for example
     * count 12 and name "Followers" gives "12 Followers".
     */
    private void showMoreDetails(View mFourthButton) {
        ArrayList<Profile.ProfileMore> mMoreDetails;
        if (viewModel.mPage.getValue() != null) {
            mMoreDetails = viewModel.mPage.getValue().getMoreDetails();
        } else {
            mMoreDetails = null;
        }
        if (mMoreDetails == null || mMoreDetails.isEmpty()) {
            return;
        }

        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu mPopUpmenu = new PopupMenu(wrapper, mFourthButton);
        for (int i = 0; i < mMoreDetails.size(); i++) {
            Profile.ProfileMore more = mMoreDetails.get(i);
            if (more.getMoreName().equals(Profile.MoreName.block_status)) {
                mPopUpmenu.getMenu().add(0, i, 0, more.getDisplayName());
            } else if (more.getMoreName().equals(Profile.MoreName.report_status)) {
                String reportText = "";
                // The Page cannot be null here, since an empty or missing list already returned
                // above and the list came from a non-null Page.
                if (viewModel.mPage.getValue().isReported()) {
                    reportText = getString(R.string.profile_reported);
                } else {
                    reportText = getString(R.string.profile_report);
                }
                mPopUpmenu.getMenu().add(0, i, 0, reportText);
            } else {
                mPopUpmenu.getMenu().add(0, i, 0, more.getCount() + " " + more.getDisplayName());
            }
        }

        mPopUpmenu.setOnMenuItemClickListener(item -> {

            // The item id is the loop index i, so it picks the same ProfileMore the item was built
            // from; the list is captured when the menu is built.
            Profile.ProfileMore selectedOptionData = mMoreDetails.get(item.getItemId());
            // The four count kinds open the list screen and report_status sends a report;
            // selecting block_status or any other kind only closes the menu.
            if (selectedOptionData.getMoreName().equals(Profile.MoreName.followers_count)
                    || selectedOptionData.getMoreName().equals(Profile.MoreName.following_count)
                    || selectedOptionData.getMoreName().equals(Profile.MoreName.admins_count)
                    || selectedOptionData.getMoreName().equals(Profile.MoreName.members_count)) {
                navigateToMoreList(selectedOptionData.getMoreName());
            } else if (selectedOptionData.getMoreName().equals(Profile.MoreName.report_status)
            ) {
                handelReportButtonCLicked();
            }
            return true;
        });
        mPopUpmenu.show();
    }

    /**
     * Opens the list screen for one kind of more detail. The profile type and timeline id extras
     * are added only for page profiles, and the timeline id is left out when it is -1.
     */
    private void navigateToMoreList(Profile.MoreName moreType) {
        Intent intent = new Intent(BusinessAboutActivity.this, ProfileMoreListActivity.class);
        if (viewModel.mPage.getValue() != null && viewModel.mPage.getValue().getProfileType().equals(Profile.ProfileType.page)) {
            intent.putExtra("intent_profile_type", Profile.ProfileType.page.toString());
            if (viewModel.mPage.getValue().getTimeLineID() != -1) {
                intent.putExtra("intent_timeline_id", viewModel.mPage.getValue().getTimeLineID());
            }
        }
        intent.putExtra("intent_more_data_type", moreType.toString());
        startActivity(intent);
    }


    /**
     * Reports the page, returning early when offline, with no Page, or when it is already
     * reported. On success the page is marked reported and the header redrawn, so the button reads
     * Reported and the report listener is not added again.
     */
    private void handelReportButtonCLicked() {
        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported())
            return;
        showProgressBar();
        viewModel.sendPageReportRequest(page.getTimeLineID()).observe(BusinessAboutActivity.this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setReported(true);
                    populateHeaderViews(viewModel.mPage.getValue());
                }
            } else {
                handleError(response);
            }
            hideProgressBar();
        });
    }

    /**
     * Starts the invite screen with the screen type, group id and page id passed in as extras; it
     * does no checks of its own.
     */
    private void navigateToInviteFriends(int screenType, long groupID, long mPageID) {
        Intent intent = new Intent(BusinessAboutActivity.this, GroupPageInviteActivity.class);
        intent.putExtra("intent_screen_type", screenType);
        intent.putExtra("intent_group_id", groupID);
        intent.putExtra("intent_page_id", mPageID);
        startActivity(intent);
    }
}

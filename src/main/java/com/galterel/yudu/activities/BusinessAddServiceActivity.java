/*
 * Screen for adding a new service to a business page or editing an existing one, under a header
 * that shows the page's name, images, bio and like, add or report, and more buttons. onCreate
 * reads the mode from the "intent_more_data_type" extra and the page from Repo, fills the header,
 * then either prepares an empty form or fills it from Repo's current service. The form's fields
 * share state that saveServiceClicked checks before it sends anything to
 * BusinessServicesViewModel. That state is the watcher-formatted price text in current, the
 * duration in seconds from the picker dialog, and the image path from ImageSelectPopup results
 * delivered to onActivityResult. The imageChanged and imageRemoved flags decide whether an image
 * must be sent.
 */
package com.galterel.yudu.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galterel.yudu.R;
import com.galterel.yudu.Repo.Repo;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.viewmodel.business.BusinessServicesViewModel;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.AppButton;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.ImageSelectPopup;
import com.galterel.yudu.widgets.QImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BusinessAddServiceActivity extends BaseActivity implements View.OnTouchListener {
    private CustomTextView mBusinessNameText;
    private QImageView mBusinessCoverImageView, mBusinessProfileImageView;
    private CustomTextView mBusinessBioText, sectionHeaderTextView, sectionHeaderRightButton;
    private LinearLayout expandViewLayout;
    private ImageView dropDownButton;
    private FrameLayout mFirstButtonLayout, mSecondButtonLayout, mThirdButtonLayout, mFourthButtonLayout;
    private CustomTextView mFirstButton, mSecondButton, mThirdButton, mFourthButton;
    private CustomEditText serviceName, servicePrice, serviceduration, serviceDescription;
    private ImageView serviceImageCancel;
    private QImageView serviceImage;
    private RadioGroup RadioGroup;
    private RadioButton showService, hiddenService;
    private AppButton saveService;
    private BusinessServicesViewModel viewModel;
    private ImageSelectPopup mImagePopup;
    /**
     * Path of the picked image. In edit mode it starts as the existing cover URL, and null means
     * no image. Both image checks in saveServiceClicked read it.
     */
    private String mImagePath;
    /**
     * imageChanged is set true only by setImageForService and imageRemoved only by the edit-mode
     * cancel button. Together they decide whether saving demands and sends an image.
     */
    boolean imageChanged = false, imageRemoved = false;
    /**
     * Last text the price watcher wrote into the field. The watcher skips any text equal to it, so
     * its own setText does not trigger another reformat.
     */
    private String current = "";
    /**
     * Duration in seconds. -1 means none has been chosen, and saveServiceClicked rejects that.
     */
    private long duration=-1;
    private int selectedDuration;

    /**
     * Treats every digit typed as cents: it strips the dollar symbol, commas and dots, parses what
     * is left, divides by 100 and reformats. Example: "$1.23" plus a typed "4" gives "$1.234",
     * then "1234", then 12.34, then "$12.34". Deleting from "$1.23" gives "$1.2", then "12", then
     * "$0.12".
     */
    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (!charSequence.toString().equals(current)) {
                // The listener is removed before setText and re-added afterwards. Otherwise the
                // setText below would call onTextChanged again from inside itself.
                servicePrice.removeTextChangedListener(this);

                String cleanString = charSequence.toString().replaceAll(String.format("[%s,.]", NumberFormat.getCurrencyInstance(Locale.US).getCurrency().getSymbol()), "");
                // An empty string, for example after every digit is deleted, is treated as zero
                // and shows "$0.00".
                double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);

                String formatted = NumberFormat.getCurrencyInstance(Locale.US).format((parsed/100));

                current = formatted;
                servicePrice.setText(formatted);
                // Keeps the cursor at the end so the next digit is appended as the new lowest
                // cent.
                servicePrice.setSelection(formatted.length());

                servicePrice.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen hides the soft keyboard when some view has focus, then
        // dispatches the event as usual.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_add_service);
        // When this application flag is not set, the screen stops right after inflating the
        // layout, and no view is bound and no listener is attached.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }
        // Field inherited from BaseActivity, which showProgressBar and hideProgressBar act on.
        mProgressBarContainer = (LinearLayout) findViewById(R.id.id_business_progressBar);

        mBusinessNameText = (CustomTextView) findViewById(R.id.id_business_name_textView);
        mBusinessCoverImageView = (QImageView) findViewById(R.id.id_business_about_header_imageView);
        mBusinessProfileImageView = (QImageView) findViewById(R.id.id_business_profile_imageView);
        mBusinessBioText = (CustomTextView) findViewById(R.id.id_page_bio_textview);

        dropDownButton = (ImageView) findViewById(R.id.id_business_title_drop_down_btn);
        expandViewLayout = (LinearLayout) findViewById(R.id.id_expand_details_layout);
        mFirstButtonLayout = (FrameLayout) findViewById(R.id.id_first_btn_layout);
        mSecondButtonLayout = (FrameLayout) findViewById(R.id.id_second_btn_layout);
        mThirdButtonLayout = (FrameLayout) findViewById(R.id.id_third_btn_layout);
        mFourthButtonLayout = (FrameLayout) findViewById(R.id.id_fourth_btn_layout);
        mFirstButton = (CustomTextView) findViewById(R.id.id_profile_first_button);
        mSecondButton = (CustomTextView) findViewById(R.id.id_profile_second_button);
        mThirdButton = (CustomTextView) findViewById(R.id.id_profile_third_button);
        mFourthButton = (CustomTextView) findViewById(R.id.id_profile_fourth_button);
        ImageView backIcon = (ImageView) findViewById(R.id.id_addService_back_icon);
        ImageView moreButton = (ImageView) findViewById(R.id.id_business_more_btn);
        backIcon.setOnClickListener(businessClickListener);
        moreButton.setOnClickListener(businessClickListener);
        dropDownButton.setOnClickListener(businessClickListener);

        // All four header buttons start hidden, and populateHeaderViews shows only the ones that
        // apply. The third one is never made visible in this class.
        mFirstButtonLayout.setVisibility(View.GONE);
        mSecondButtonLayout.setVisibility(View.GONE);
        mThirdButtonLayout.setVisibility(View.GONE);
        mFourthButtonLayout.setVisibility(View.GONE);
        sectionHeaderTextView = (CustomTextView) findViewById(R.id.id_page_header_title_text);
        sectionHeaderRightButton = (CustomTextView) findViewById(R.id.id_see_all_text);
        sectionHeaderRightButton.setVisibility(View.GONE);


        serviceName = (CustomEditText) findViewById(R.id.id_service_name_editText);
        servicePrice = (CustomEditText) findViewById(R.id.id_service_price_editText);
        serviceduration = (CustomEditText) findViewById(R.id.id_service_duration_editText);
        serviceDescription = (CustomEditText) findViewById(R.id.id_service_description_editText);

        serviceImage = (QImageView) findViewById(R.id.service_imageView);
        serviceImageCancel = (ImageView) findViewById(R.id.Service_cancel_image_imageView);
        RadioGroup = (RadioGroup) findViewById(R.id.id_service_status_radioGroup);
        showService = (RadioButton) findViewById(R.id.id_service_Status_show_radioButton);
        hiddenService = (RadioButton) findViewById(R.id.id_service_status_hidden_radioButton);
        saveService = (AppButton) findViewById(R.id.id_service_save_button);

        // Starts collapsed, with the arrow at -90 degrees, which matches the collapsed state in
        // showDropDown.
        dropDownButton.setRotation(-90f);
        expandViewLayout.setVisibility(View.GONE);

        selectedDuration=0;

        viewModel = ViewModelProviders.of(this).get(BusinessServicesViewModel.class);

        hideProgressBar();

        // Without a current page or a valid mode extra, the form keeps no listeners, so Save and
        // the duration field do nothing.
        int dataType = getIntent().getIntExtra("intent_more_data_type", -1);
        if (Repo.getInstance().getCurrentPage() == null || dataType == -1) {
            return;
        }
        viewModel.mPage.setValue(Repo.getInstance().getCurrentPage());
        viewModel.mServiceAddType = Constants.ServiceAddType.getType(dataType);
        if (viewModel.mPage.getValue() == null) {
            return;
        }
        populateHeaderViews(viewModel.mPage.getValue());

        // Only addService and editService wire up the form. Any other mode leaves it showing the
        // header alone.
        switch (viewModel.mServiceAddType) {
            case addService:
                initViewsForAddService();
                sectionHeaderTextView.setText(getText(R.string.add_service_title));
                break;
            case editService:
                sectionHeaderTextView.setText(getText(R.string.edit_service));
                populateViewsForEdit();
                break;
        }
    }

    /**
     * Called once at startup and again after a successful report, so the labels follow the page's
     * like, role and reported flags.
     */
    private void populateHeaderViews(Page page) {
        Resources resources = getResources();
        mBusinessNameText.setText(page.getName());
        mBusinessCoverImageView.showImage(page.getCoverURL());
        mBusinessProfileImageView.showImage(page.getAvatarURL());
        mBusinessBioText.setText(page.getAbout());

        mFirstButtonLayout.setVisibility(View.VISIBLE);
        if (page.isLikeStatus()) {
            mFirstButton.setText(resources.getString(R.string.profile_page_liked));
        } else {
            mFirstButton.setText(resources.getString(R.string.profile_page_like));
        }
        mFirstButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        Drawable d = ContextCompat.getDrawable(this, R.drawable.profile_page_like);
        mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        mFirstButtonLayout.setOnClickListener(mPageLikeListener);

        mSecondButtonLayout.setVisibility(View.VISIBLE);
        // Admins get an Add button that opens the invite screen. Everyone else gets Report, or a
        // plain Reported label once the page is reported.
        if (page.getMemberRole().equals(Profile.MemberRole.admin)) {
            mSecondButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mSecondButton.setText(resources.getString(R.string.add));
            d = ContextCompat.getDrawable(this, R.drawable.profile_group_join);
            mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            mSecondButton.setOnClickListener(mPageAddListener);
        } else {
            mSecondButton.setTextColor(ContextCompat.getColor(this, R.color.profile_friends_button_textcolor));
            if (page.isReported()) {
                mSecondButton.setText(resources.getString(R.string.profile_reported));
            } else {
                mSecondButton.setText(resources.getString(R.string.profile_report));
                // This listener stays attached after a later refresh shows Reported. A further
                // click then does nothing, because handelReportButtonCLicked returns early for
                // reported pages.
                mSecondButtonLayout.setOnClickListener(mPageReportListener);
            }
            d = ContextCompat.getDrawable(this, R.drawable.profile_group_report);
            mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }

        // The More button appears only when the page has at least one more-details entry.
        if(page.getMoreDetails()!=null && !page.getMoreDetails().isEmpty()){
            mFourthButtonLayout.setVisibility(View.VISIBLE);
            mFourthButton.setText(resources.getString(R.string.profile_more));
            mFourthButton.setTextColor(ContextCompat.getColor(this, R.color.profile_friends_button_textcolor));
            d = ContextCompat.getDrawable(this, R.drawable.profile_group_more);
            mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            mFourthButtonLayout.setOnClickListener(mMoreClickListener);
        }
    }

    /**
     * Add mode: saving always requires an image, and the service object is created fresh inside
     * saveServiceClicked.
     */
    private void initViewsForAddService() {
        serviceImageCancel.setVisibility(View.GONE);
        // Clearing the preview also clears mImagePath, so a save right after this fails the image
        // check.
        serviceImageCancel.setOnClickListener(view -> {
            serviceImage.clearImage();
            serviceImageCancel.setVisibility(View.GONE);
            mImagePath = null;
        });
        serviceImage.setOnClickListener(view -> {
            checkForImagePermissions();
        });
        // The starting price is set before the watcher is attached, so it is not reformatted.
        // current is emptied so the first real edit is.
        current="";
        servicePrice.setText(AppUtils.strippedCurrency("0000"));
        servicePrice.addTextChangedListener(mTextWatcher);

        // The field shows a formatted zero, but duration stays -1 until Done is pressed in the
        // picker, so saving without choosing a duration is rejected.
        serviceduration.setText(DateTimeUtils.getFormatedDuration(0));
        serviceduration.setOnClickListener(view -> {
            showNumberPickerDialog();
        });
        saveService.setOnClickListener(view -> {
            saveServiceClicked(true,false,null);
        });
    }

    /**
     * Checks the fields in a fixed order: name, price, duration, optional description, image, then
     * status. The first failure shows an alert and returns before any request is made. Values are
     * written into the given service in edit mode, or into a new one in add mode.
     */
    private void saveServiceClicked(boolean isImageRequired,boolean isEdit,Services service1) {
        Services service = service1 == null ? new Services() : service1;

        if (serviceName.getText() == null || serviceName.getText().toString().trim().length() == 0) {
            showDismissiveAlerts(getResources().getString(R.string.enter_valid_name));
            return;
        }
        service.setServiceName(serviceName.getText().toString());

        if (servicePrice.getText() == null || servicePrice.getText().toString().trim().length() == 0) {
            showDismissiveAlerts(getResources().getString(R.string.enter_valid_price));
            return;
        }
        // Dollar signs and commas are removed before storing, so "$1,234.50" is stored as
        // "1234.50".
        service.setServicePrice(servicePrice.getText().toString().replace("$","").replace(",",""));

        if (duration == -1) {
            showDismissiveAlerts(getResources().getString(R.string.enter_valid_duration));
            return;
        }
        service.setServiceDuration(duration);

        // A blank or whitespace-only description is stored as an empty string rather than left
        // unset.
        if (serviceDescription.getText() != null && !serviceDescription.getText().toString().trim().isEmpty()) {
            service.setServiceDesc(serviceDescription.getText().toString());
        }else{
            service.setServiceDesc("");
        }

        // After an existing image has been removed in edit mode, a new image must be picked even
        // though isImageRequired is false there.
        if(imageRemoved){
            if (mImagePath == null || mImagePath.isEmpty()) {
                showDismissiveAlerts(getResources().getString(R.string.enter_valid_image));
                return;
            }
        }
        // In add mode this rejects a save with no picked image. In edit mode the flag is
        // imageChanged, which is true only after setImageForService has already set a path.
        if (mImagePath == null && isImageRequired) {
            showDismissiveAlerts(getResources().getString(R.string.enter_valid_image));
            return;
        }

        // Any checked state other than the hidden button, including none checked, saves the
        // service as shown.
        if (RadioGroup.getCheckedRadioButtonId() == R.id.id_service_status_hidden_radioButton) {
            service.setServiceStatus(false);
        }else {
            service.setServiceStatus(true);
        }

        showProgressDialog();

        if (viewModel.mPage.getValue() != null) {
            // The response is observed for this activity's lifecycle. A success shows the add or
            // edit message, and any other code goes through handleError.
            viewModel.addService(viewModel.mPage.getValue().getTimeLineID(), service, mImagePath,isEdit,isImageRequired).observe(BusinessAddServiceActivity.this, response -> {
                if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                    hideProgressDialog();
                    if(isEdit) {
                        showDismissiveAlerts(getResources().getString(R.string.edited_service_successfully), true);
                    }else {
                        showDismissiveAlerts(getResources().getString(R.string.added_service_successfully), true);
                    }
                } else {
                    hideProgressDialog();
                    handleError(response);
                }
            });
        }
    }

    /**
     * Asks for camera and storage access with request code 501. The picker popup opens immediately
     * only when checkForPermissions reports them as granted.
     */
    private void checkForImagePermissions() {
        ArrayList<String> permissionsPending = new ArrayList<>();
        permissionsPending.add(android.Manifest.permission.CAMERA);
        permissionsPending.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsPending.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isGranted = checkForPermissions(permissionsPending, 501);
        if (isGranted) {
            showImagePopup(601);
        }
    }
    private void showImagePopup(int requestCode) {
        // The popup is kept in a field because onActivityResult later asks it for the chosen path
        // and popup type.
        mImagePopup = new ImageSelectPopup(this, requestCode);
        mImagePopup.show();
    }

    /**
     * The dialog can only be closed with its two buttons, since back and outside touches are
     * disabled. Hours range from 0 to 10 and minutes from 0 to 59.
     */
    private void showNumberPickerDialog(){
        selectedDuration=0;
        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.layout_duration_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        AppButton cancelButton=dialog.findViewById(R.id.cancel_button);
        AppButton doneButton=dialog.findViewById(R.id.doneButton);
        NumberPicker hourPicker=dialog.findViewById(R.id.id_hourPicker);
        NumberPicker minutePicker=dialog.findViewById(R.id.id_minutePicker);

        hourPicker.setMaxValue(10);
        minutePicker.setMaxValue(59);

        // Cancel leaves duration and the field text as they were.
        cancelButton.setOnClickListener(view -> {
            dialog.dismiss();
        });
        doneButton.setOnClickListener(view -> {
            // duration is kept in seconds
            int hour=hourPicker.getValue()*60*60;
            int minute=minutePicker.getValue()*60;
            // Example: 2 hours and 15 minutes give 7200 + 900 = 8100 seconds, which becomes the
            // saved duration.
            selectedDuration=hour+minute;
            duration=selectedDuration;
            serviceduration.setText(DateTimeUtils.getFormatedDuration(selectedDuration));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Edit mode: fills the form from Repo's current service. Both flags are reset, so an untouched
     * form saves without asking for an image.
     */
    private void populateViewsForEdit() {
        imageChanged = false;
        imageRemoved = false;
        Services service = Repo.getInstance().getCurrentService();
        if (service == null) {
            // With no current service, an alert saying "error" is shown and the form keeps no
            // listeners.
            showDismissiveAlerts("error", true);
            return;
        }
        serviceName.setText(service.getServiceName());
        serviceDescription.setText(service.getServiceDesc());
        serviceduration.setText(DateTimeUtils.getFormatedDuration(service.getServiceDuration()));
        duration=service.getServiceDuration();
        // The stored price gets a "$" prefix, and current is set to that same text before the
        // watcher is attached, so this text is not reformatted. Example: "12.50" shows as
        // "$12.50", and typing "0" then gives "$125.00".
        String price = "$" + service.getServicePrice();
        servicePrice.setText(price);
        if(servicePrice.getText()!=null){
            current = servicePrice.getText().toString();
        }
        servicePrice.addTextChangedListener(mTextWatcher);
        serviceImage.showImage(service.getCoverUrl());
        // Holding the existing cover URL here lets both image checks in saveServiceClicked pass
        // without a new pick.
        mImagePath = service.getCoverUrl();
        if (service.getServiceStatus()) {
            showService.setChecked(true);
            hiddenService.setChecked(false);
        } else {
            showService.setChecked(false);
            hiddenService.setChecked(true);
        }
        serviceImageCancel.setVisibility(View.VISIBLE);
        // Removing the image sets imageRemoved, which makes saveServiceClicked demand a new image
        // before saving.
        serviceImageCancel.setOnClickListener(view -> {
            serviceImage.clearImage();
            serviceImageCancel.setVisibility(View.GONE);
            mImagePath = null;
            imageChanged = false;
            imageRemoved = true;
        });
        // imageChanged is cleared on tap and set again only when onActivityResult delivers a new
        // path through setImageForService.
        serviceImage.setOnClickListener(view -> {
            imageChanged = false;
            checkForImagePermissions();
        });
        serviceduration.setOnClickListener(view -> {
            showNumberPickerDialog();
        });
        saveService.setOnClickListener(view -> {
            // saveServiceClicked later replaces this value with the field text stripped of "$" and
            // ",".
            service.setServicePrice(current);
            // The same Services object from Repo is edited in place, and isImageRequired is true
            // only when a new image was picked.
            saveServiceClicked(imageChanged,true,service);
        });
    }
    /**
     * Skipped when offline, when there is no page, or when the page is reported. On success the
     * like flag is toggled locally and the page is posted back to mPage.
     */
    private void sendPageLikeRequest() {
        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported()) {
            return;
        }
        showProgressBar();
        viewModel.sendPageLikeRequest(page.getTimeLineID()).observe(BusinessAddServiceActivity.this, response -> {
            if (response.getResponseCode() == WebResponse.ResponseCode.success) {
                if (viewModel.mPage.getValue() != null) {
                    viewModel.mPage.getValue().setLikeStatus(!viewModel.mPage.getValue().isLikeStatus());
                    viewModel.mPage.postValue(viewModel.mPage.getValue());
                }
            } else {
                handleError(response);
            }
            hideProgressBar();
        });
    }

    private View.OnClickListener mMoreClickListener=view -> showMoreDetails(view);

    /**
     * Each menu item's id is its index in moreDetails, which lets the click handler map a chosen
     * item back to its entry. Count entries show as count and name, for example "12 Followers",
     * and the report entry shows Report or Reported.
     */
    private void showMoreDetails(View v){
        ArrayList<Profile.ProfileMore> moreDetails;
        if (viewModel.mPage.getValue() != null) {
            moreDetails=viewModel.mPage.getValue().getMoreDetails();
        } else {
            moreDetails=null;
        }
        if(moreDetails==null || moreDetails.isEmpty()){
            return;
        }
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(ctw, v);
        for(int i=0;i<moreDetails.size();i++){
            Profile.ProfileMore menuItem = moreDetails.get(i);
            if(menuItem.getMoreName().equals(Profile.MoreName.block_status)){
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuItem.getDisplayName());
            }else if(menuItem.getMoreName().equals(Profile.MoreName.report_status)){
                String title=viewModel.mPage.getValue().isReported()?getString(R.string.profile_reported):getString(R.string.profile_report);
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, title);
            } else {
                String menuString=menuItem.getCount()+" "+menuItem.getDisplayName();
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuString);
            }
        }
        // The four count entries open the matching list, and report_status sends a report. Every
        // other entry just closes the menu.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            Profile.ProfileMore moreItem =moreDetails.get(menuItem.getItemId());
            if(moreItem.getMoreName().equals(Profile.MoreName.followers_count) ||
                    moreItem.getMoreName().equals(Profile.MoreName.following_count)||
                    moreItem.getMoreName().equals(Profile.MoreName.admins_count)||
                    moreItem.getMoreName().equals(Profile.MoreName.members_count)){
                navigateToMoreList(moreItem.getMoreName());
            }else if(moreItem.getMoreName().equals(Profile.MoreName.report_status)){
                handelReportButtonCLicked();
            }
            return true;
        });
        popupMenu.show();
    }
    private View.OnClickListener mPageLikeListener = view -> {
        sendPageLikeRequest();
    };

    private View.OnClickListener mPageAddListener = view -> {
        // Opens the invite screen for this page with screen type 1004 and group id -1.
        if (!isConnected(true) || viewModel.mPage == null || viewModel.mPage.getValue() == null) {
            return;
        }
        navigateToInviteFriends(1004, -1, viewModel.mPage.getValue().getPageID());
    };

    private View.OnClickListener mPageReportListener = view -> {
        handelReportButtonCLicked();
    };

    /**
     * The profile type and timeline extras are added only when the page's profile type is page,
     * and the timeline id is left out when it is -1.
     */
    private void navigateToMoreList(Profile.MoreName dataType) {
        Intent intent = new Intent(this, ProfileMoreListActivity.class);
        if (viewModel.mPage.getValue() != null && viewModel.mPage.getValue().getProfileType().equals(Profile.ProfileType.page)) {
            intent.putExtra("intent_profile_type", Profile.ProfileType.page.toString());
            if (viewModel.mPage.getValue().getTimeLineID() != -1) {
                intent.putExtra("intent_timeline_id", viewModel.mPage.getValue().getTimeLineID());
            }
        }
        intent.putExtra("intent_more_data_type", dataType.toString());
        startActivity(intent);
    }

    /**
     * Same guards as the like request. On success the page is marked reported and the header is
     * rebuilt so the second button reads Reported.
     */
    private void handelReportButtonCLicked() {
        Page page = viewModel.mPage.getValue();
        if (!isConnected(true) || page == null || page.isReported()) {
            return;
        }
        showProgressBar();
        viewModel.sendPageReportRequest(page.getTimeLineID()).observe(BusinessAddServiceActivity.this, response -> {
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
     * One shared listener for the back, more and drop-down buttons, chosen by view id.
     */
    View.OnClickListener businessClickListener = view -> {
        if (view.getId() == R.id.id_addService_back_icon) {
            navigateBack();
        }else if (view.getId() == R.id.id_business_more_btn) {
            showDetails();
        } else if (view.getId() == R.id.id_business_title_drop_down_btn) {
            showDropDown();
        }
    };

    private void showDetails() {
    }

    /**
     * Toggles the details section and turns the arrow to 0 degrees when expanded and -90 degrees
     * when collapsed.
     */
    private void showDropDown() {
        if(expandViewLayout.getVisibility() == View.VISIBLE) {
            expandViewLayout.setVisibility(View.GONE);
            dropDownButton.setRotation(-90f);
        } else {
            expandViewLayout.setVisibility(View.VISIBLE);
            dropDownButton.setRotation(0f);
        }
    }

    private void navigateBack() {
        finish();
    }

    /**
     * A null response code is ignored, and codes other than error and sessionOut show nothing.
     */
    void handleError(WebResponse response) {
        if (response.getResponseCode() == null) {
            return;
        }
        if (response.getResponseCode() == WebResponse.ResponseCode.error) {
            showDismissiveAlerts(response.getMessage());
        } else if (response.getResponseCode() == WebResponse.ResponseCode.sessionOut) {
            showSessionOutError(response.getMessage());
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before any popup was opened, or not marked OK, are ignored.
        if (mImagePopup == null || resultCode != RESULT_OK) {
            return;
        }
        String imagePath = null;
        if (requestCode == 705) {
            // image taken with the camera
            imagePath = mImagePopup.getImagePath(requestCode, null);
        } else if (requestCode == 704) {
            // image picked from a content uri
            imagePath = mImagePopup.getImagePath(requestCode, data.getData());

            // When the popup cannot turn the content URI into a path, Glide decodes the bitmap
            // instead. It shows the bitmap at once and asks the popup for a path made from it, and
            // only a non-null path is stored.
            if (imagePath == null && data.getData() != null) {
                Glide.with(this)
                        .asBitmap()
                        .load(data.getData())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // A failed load returns false and leaves both the preview and
                                // mImagePath unchanged.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if(resource!=null) {
                                    serviceImage.setImageBitmap(resource);
                                    String path = mImagePopup.getImagePathForGooglePhotos(resource);
                                    if (path != null) {
                                        setImageForService(path, mImagePopup.getPopupType());
                                    }
                                }
                                // Returning true tells Glide the result has been handled here.
                                // preload has no visible target anyway.
                                return true;
                            }
                        }).preload();
            }
        }
        // Only direct paths are applied here. The Glide fallback stores its path later, from
        // onResourceReady.
        if (imagePath != null) {
            setImageForService(imagePath, mImagePopup.getPopupType());
        }
    }

    /**
     * Every picked image goes through here. It shows the cancel button, stores the path for saving
     * and sets imageChanged, so an edit save then requires and sends the image.
     */
    private void setImageForService(String imagePath, int requestType) {
        serviceImageCancel.setVisibility(View.VISIBLE);
        this.mImagePath = imagePath;
        imageChanged = true;
        serviceImage.setImageBitmap(imagePath);
    }
    private void navigateToInviteFriends(int screen_type, long groupID, long pageID) {
        // Opens the invite screen with the screen type, group id and page id as extras.
        Intent intent = new Intent(this, GroupPageInviteActivity.class);
        intent.putExtra("intent_screen_type", screen_type);
        intent.putExtra("intent_group_id", groupID);
        intent.putExtra("intent_page_id", pageID);
        startActivity(intent);
    }
}

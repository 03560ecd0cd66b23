/*
 * Loads a business page's settings by timeline id, shows them in a single RecyclerView driven by
 * BusinessSettingsAdapter, and sends the user's edits back through BusinessSettingsViewModel. On
 * start, and again after a role assignment returns OK, the code chains three requests in order:
 * page details, then member roles, then country codes. Each result is stored in the view model's
 * mPage or mCountryCodesList LiveData, and the mPage observer rebinds the whole adapter. Adapter
 * callbacks arrive through mAdapterListener and lead to popups, confirmation dialogs or edit
 * requests. On success, each edit updates the shared Page object in place and refreshes only the
 * affected adapter rows, while failures go to handleError.
 */
package com.galterel.yudu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.Repo.Repo;
import com.galterel.yudu.adapters.BusinessSettingsAdapter;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.CountryCode;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageCategory;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.viewmodel.business.BusinessSettingsViewModel;
import com.galterel.yudu.webservice.WebResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSettingsActivity extends BaseActivity {
    private View.OnClickListener backListener = view -> onBackPressed();
    /**
     * When true, the next page-details response replaces mPage and then triggers the roles and
     * country-code loads. Both callers of getBusinessDetails set it to true first, and
     * getPageRoles sets it back to false once the members have been filled in.
     */
    private boolean loadEditors; // If true, it will load members lists and Category/Country codes also

    private BusinessSettingsViewModel mViewModel;
    private BusinessSettingsAdapter mAdapter;
    /**
     * Read from the "intent_timeline_id" extra, falling back to -1 when the key is absent; it
     * stays 0 if there is no intent or no extras. Only the details, roles and delete-role requests
     * use this field, while the other edits use the loaded page's own getTimeLineID().
     */
    private long mTimelineId;

    /**
     * Connects every adapter callback to a method of this activity. It is attached to the adapter
     * at the end of onCreate, after the first load has started.
     */
    BusinessSettingsAdapter.BusinessSettingsListener mAdapterListener = new BusinessSettingsAdapter.BusinessSettingsListener() {
        @Override
        public void onPageLikeClicked() {
            sendPageLikeRequest();
        }

        @Override
        public void onPageAddClicked() {
            // Invite requires a loaded page; the fixed screen type 1004 and group id -1 are passed
            // to the invite screen as they are, together with the page id.
            if(isConnected(true) && mViewModel.mPage != null && mViewModel.mPage.getValue() != null) {
                Page activePage = mViewModel.mPage.getValue();
                navigateToInviteFriends(1004, -1, activePage.getPageID());
            }
        }

        @Override
        public void onPageReportClicked() {
            handelReportButtonCLicked();
        }

        @Override
        public void onMoreClicked(View view) {
            showMoreDetails(view);
        }

        @Override
        public void onSectionRightBtnClicked(Constants.SectionHeaderType headerType) {
            // Only the page-role section header reacts to its right button; every other header
            // type is ignored.
            if (headerType == Constants.SectionHeaderType.business_settings_page_role) {
                navigateToAssignRole();
            }
        }

        @Override
        public void onGeneralSaveClicked(boolean isPublishEnabled, boolean isVisitorPostEnabled, boolean isVisitorPhotoEnabled, boolean isVisitorReviewEnabled) {
            sendGeneralInfoRequest(isPublishEnabled, isVisitorPostEnabled, isVisitorPhotoEnabled, isVisitorReviewEnabled);
        }

        @Override
        public void onCategorySelectClicked(View view) {
            showCategoriesPopup(view);
        }

        @Override
        public void onCountryCodeSelectClicked(View view) {
            showCountryCodesPopup(view);
        }

        @Override
        public void onPageInfoSaveClicked(String aboutText, String phoneNumber, String websiteUrl, String emailAddress, String address, String cityName, String zipCode, String privacyPolicyUrl) {
            sendPageInfoRequest(aboutText, phoneNumber, websiteUrl, emailAddress, address, cityName, zipCode, privacyPolicyUrl);
        }

        @Override
        public void onUserRoleDeleted(User userDeleted) {
            showDeleteConfirmation(userDeleted);
        }

        @Override
        public void onUserRoleSaveClicked(User clickedUser) {
            updatePageRoleAPI(clickedUser);
        }

        @Override
        public void onRoleItemClicked(View view, User clickedUser) {
            showRolesPopup(view, clickedUser);
        }

        @Override
        public void onShowError(String errorString) {
            showDismissiveAlerts(errorString);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_settings);

        ImageView backBtn = findViewById(R.id.id_back_btn);

        RecyclerView recyclerView = findViewById(R.id.id_settings_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new BusinessSettingsAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // ViewModelProviders scopes the view model to this activity, so mPage and
        // mCountryCodesList are shared by all requests and observers below.
        mViewModel = ViewModelProviders.of(this).get(BusinessSettingsViewModel.class);
        // Get Timeline ID
        if (getIntent() != null && getIntent().getExtras() != null) {
            mTimelineId = getIntent().getExtras().getLong("intent_timeline_id", -1);
        }

        // The flag must be set before getBusinessDetails, so that the first details response goes
        // on to load roles and country codes. The mPage observer is registered right after the
        // request starts; LiveData delivers the posted value to it once it is observed.
        loadEditors = true;
        getBusinessDetails();
        setupObserver();

        backBtn.setOnClickListener(backListener);
        mAdapter.setSettingsListener(mAdapterListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 715 is the request code used by navigateToAssignRole. Only a RESULT_OK return reloads
        // everything, including members, because loadEditors is set to true again.
        if (requestCode == 715 && resultCode == RESULT_OK) {
            loadEditors = true;
            getBusinessDetails();
        }
    }

    /**
     * From here, we are getting the business information
     */
    private void getBusinessDetails() {
        // When offline, the dialog is hidden as well as the method returning, because this method
        // can also be reached while a progress dialog is showing.
        if (!isConnected(true)) {
            hideProgressDialog();
            return;
        }
        showProgressDialog();
        // Each call observes a new LiveData returned by the view model, with this activity as
        // lifecycle owner. A response that is not a Page is ignored without hiding the dialog.
        mViewModel.getBusinessAbout(mTimelineId).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                if (webResponse.getResponseObject() instanceof Page) {
                    if (loadEditors) {
                        // The page must be posted before getPageRoles runs, because the roles
                        // callback reads mPage.getValue() and adds the members to that same
                        // object.
                        mViewModel.mPage.postValue((Page) webResponse.getResponseObject());
                        getPageRoles();
                    } else {
                        // Need to preserve members role List
                        ArrayList<User> memberRoles = mViewModel.mPage.getValue().getMembersList();
                        ((Page) webResponse.getResponseObject()).setMembersList(memberRoles);
                        mViewModel.mPage.postValue((Page) webResponse.getResponseObject());
                        hideProgressDialog();
                    }
                }
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }


    private void handleError(WebResponse response) {
        // A null response code returns without any alert. Codes other than error and sessionOut
        // also fall through silently.
        if (response.getResponseCode() == null) {
            return;
        }
        if (response.getResponseCode() == WebResponse.ResponseCode.error) {
            showDismissiveAlerts(response.getMessage());
        } else if (response.getResponseCode() == WebResponse.ResponseCode.sessionOut) {
            showSessionOutError(response.getMessage());
        }
    }

    /**
     * Once Business details are loaded, we will get the member roles and then the country codes
     */
    private void getPageRoles() {
        if (!isConnected(true)) {
            hideProgressDialog();
            return;
        }
        showProgressDialog();
        // Second step of the load chain; on success it moves on to country codes, and the progress
        // dialog is hidden only at the end of that last step or on an error.
        mViewModel.getPageRoles(mTimelineId).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                if (mViewModel.mPage.getValue() != null && webResponse.getResponseObject() instanceof ArrayList) {
                    // The member list is cleared and refilled in place rather than replaced, so
                    // the Page object the adapter already holds sees the new members. Re-posting
                    // the same object then fires the observer, which rebinds the adapter.
                    mViewModel.mPage.getValue().getMembersList().clear();
                    mViewModel.mPage.getValue().getMembersList().addAll((ArrayList<User>) webResponse.getResponseObject());
                    mViewModel.mPage.postValue(mViewModel.mPage.getValue());
                    // Cleared here, after the members exist, and before the country-code load.
                    loadEditors = false;
                    getCountryCodesAPI();
                }
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    /**
     * This method is used to get the countries code to populate this under Country code Drop Down
     */
    private void getCountryCodesAPI() {
        if (!isConnected(true)) {
            hideProgressDialog();
            return;
        }
        showProgressDialog();
        mViewModel.getCountryCodes().observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                // Stored for showCountryCodesPopup, which reads the list directly when the popup
                // opens; the popup does nothing until this value is set.
                mViewModel.mCountryCodesList.postValue((ArrayList<CountryCode>) webResponse.getResponseObject());
                hideProgressDialog();
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    private void setupObserver() {
        // Page Details Live Data Updates
        mViewModel.mPage.observe(this, page -> {
            // Every page change, including in-place edits that are re-posted, rebinds the full
            // adapter from the current mPage value.
            mAdapter.setBusinessPage(mViewModel.mPage.getValue());
            mAdapter.notifyDataSetChanged();
        });
        // Country Codes Live Data Updates
        mViewModel.mCountryCodesList.observe(this, pageCountryCodes -> {});
    }

    /**
     * This is used to perform Page Like Action
     */
    private void sendPageLikeRequest() {
        Page activePage = mViewModel.mPage.getValue();
        // A reported page blocks both liking and reporting again, and a page that has not loaded
        // yet blocks both too.
        if (!isConnected(true) || activePage == null || activePage.isReported()) {
            return; // If page is reported, we are disabling click for like button
        }
        // Uses the progress bar rather than the dialog; it is hidden after either outcome because
        // hideProgressBar sits outside the if/else.
        showProgressBar();
        mViewModel.sendPageLikeRequest(activePage.getTimeLineID()).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                if (mViewModel.mPage.getValue() != null) {
                    // The like status is flipped locally instead of being read from the response;
                    // for example, a liked page (true) becomes false after success.
                    mViewModel.mPage.getValue().setLikeStatus(!mViewModel.mPage.getValue().isLikeStatus());
                    mViewModel.mPage.postValue(mViewModel.mPage.getValue());
                }
            } else {
                this.handleError(webResponse);
            }
            hideProgressBar();
        });
    }

    /**
     * This method is used to send report request for this page
     * Once reported, we don't allow the user to report this same page again
     */
    private void handelReportButtonCLicked() {
        Page activePage = mViewModel.mPage.getValue();
        if (!isConnected(true) || activePage == null || activePage.isReported()) {
            return;
        }
        showProgressBar();
        mViewModel.sendPageReportRequest(activePage.getTimeLineID()).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                if (mViewModel.mPage.getValue() != null) {
                    // Marks the local page as reported, so later taps on report or like return
                    // early at the isReported check.
                    mViewModel.mPage.getValue().setReported(true);
                    mViewModel.mPage.postValue(mViewModel.mPage.getValue());
                }
            } else {
                this.handleError(webResponse);
            }
            hideProgressBar();
        });
    }

    /**
     * When user clicks more button, we need to open a popup menu with all the more details
     */
    private void showMoreDetails(View view) {
        // Empty or missing details mean no popup is shown at all.
        ArrayList<Profile.ProfileMore> mProfileMoreDetails = mViewModel.mPage.getValue() != null ? mViewModel.mPage.getValue().getMoreDetails() : null;
        if (mProfileMoreDetails == null || mProfileMoreDetails.isEmpty()) {
            return;
        }

        // For Making Popup Menu Dynamically, we need to apply custom style to Context Wrapper
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // The menu item id is the list index i, which lets the click listener map an item back
        // with mProfileMoreDetails.get(item.getItemId()).
        for (int i = 0; i < mProfileMoreDetails.size(); i++) {
            Profile.ProfileMore model = mProfileMoreDetails.get(i);
            // block_status shows only its display name, report_status shows a reported or report
            // label, and every other entry shows count plus name; for example, count 12 with name
            // "Followers" becomes "12 Followers".
            if (model.getMoreName().equals(Profile.MoreName.block_status)) {
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, model.getDisplayName());
            } else if (model.getMoreName().equals(Profile.MoreName.report_status)) {
                String reportString = mViewModel.mPage.getValue().isReported() ? getString(R.string.profile_reported) : getString(R.string.profile_report);
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, reportString);
            } else {
                String menuString = model.getCount() + " " + model.getDisplayName();
                popupMenu.getMenu().add(Menu.NONE, i, Menu.NONE, menuString);
            }
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            Profile.ProfileMore profileMore = mProfileMoreDetails.get(item.getItemId());
            // Only the four count entries open the list screen. report_status runs the report flow
            // again, which returns early if the page is already reported, and any other entry does
            // nothing but still consumes the click.
            if (profileMore.getMoreName().equals(Profile.MoreName.followers_count) || profileMore.getMoreName().equals(Profile.MoreName.following_count)
                    || profileMore.getMoreName().equals(Profile.MoreName.admins_count) || profileMore.getMoreName().equals(Profile.MoreName.members_count)) {
                navigateToMoreList(profileMore.getMoreName());
            } else if (profileMore.getMoreName().equals(Profile.MoreName.report_status)) {
                handelReportButtonCLicked();
            }
            return true;
        });
        popupMenu.show();
    }

    // ********************* GENERAL Area ********************************
    private void sendGeneralInfoRequest(boolean isPublishEnabled, boolean isVisitorPostEnabled, boolean isVisitorPhotoEnabled, boolean isVisitorReviewEnabled) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        JSONObject generalJson = new JSONObject();
        try {
            // Each boolean is turned into the server's string values. The photo and review keys
            // are sent only when visitor posts are allowed; with posts disabled, the body holds
            // just visibility and visitor_post set to "disable".
            generalJson.put("visibility", isPublishEnabled ? "publish" : "unpublished");
            generalJson.put("visitor_post", isVisitorPostEnabled ? "allow" : "disable");
            if (isVisitorPostEnabled) {
                generalJson.put("allow_photo_videos", isVisitorPhotoEnabled ? "yes" : "no");
                generalJson.put("review_post", isVisitorReviewEnabled ?  "yes" : "no");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Assumes mPage already holds a page, because getValue() is dereferenced without a check.
        mViewModel.editGeneralInfo(mViewModel.mPage.getValue().getTimeLineID(), generalJson).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                showDismissiveAlerts(webResponse.getMessage());
                // The local page is updated from the same four arguments the user saved, so the
                // adapter shows the saved state without reloading.
                mViewModel.mPage.getValue().setPublishStatus(isPublishEnabled ? "publish" : "unpublished");
                mViewModel.mPage.getValue().setVisitorPostStatus(isVisitorPostEnabled ? "allow" : "disable");
                mViewModel.mPage.getValue().setAllowPhotos(isVisitorPhotoEnabled);
                mViewModel.mPage.getValue().setAllowReviews(isVisitorReviewEnabled);
                // Only adapter position 3 is refreshed after a general-settings save.
                mAdapter.notifyItemChanged(3);
                hideProgressDialog();
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    // ********************* PAGE INFO Area ********************************
    private void showCategoriesPopup(View view) {
        if (mViewModel.mPage == null || mViewModel.mPage.getValue() == null) {
            return;
        }

        // For Making Popup Menu Dynamically, we need to apply custom style to Context Wrapper
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Each menu item id is the category id cast to int. Choosing one only stores the selected
        // category id; it is sent later, by the page-info save.
        for (PageCategory pageCategory : mViewModel.mPage.getValue().getCategoryList()) {
            popupMenu.getMenu().add(Menu.NONE, (int) pageCategory.getCategoryId(), Menu.NONE, pageCategory.getCategoryName());
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            mViewModel.mPage.getValue().setSelCategoryId(item.getItemId());
            mAdapter.notifyDataSetChanged();
            return true;
        });
        popupMenu.show();
    }

    private void showCountryCodesPopup(View view) {
        if (mViewModel.mCountryCodesList == null || mViewModel.mCountryCodesList.getValue() == null) {
            return;
        }
        // For Making Popup Menu Dynamically, we need to apply custom style to Context Wrapper
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Item ids are country code ids cast to int, and the labels are ISD codes.
        for (CountryCode countryCode : mViewModel.mCountryCodesList.getValue()) {
            popupMenu.getMenu().add(Menu.NONE, (int) countryCode.getId(), Menu.NONE, countryCode.getIsdCode());
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // Finds the code whose id equals the clicked item id and stores its ISD code as the
            // page's selected country code; if none matches, the selection stays as it was.
            for (CountryCode countryCode : mViewModel.mCountryCodesList.getValue()) {
                if (countryCode.getId() == item.getItemId()) {
                    mViewModel.mPage.getValue().setSelCountryCode(countryCode.getIsdCode());
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            return false;
        });
        popupMenu.show();
    }

    private void sendPageInfoRequest(String aboutText, String phoneNumber, String websiteUrl, String emailAddress, String address, String cityName, String zipCode, String privacyPolicyUrl) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        JSONObject pageInfoJson = new JSONObject();
        try {
            // About is sent only when non-empty, while every other field is put as given. The
            // category and country code come from the current selections, not from method
            // arguments.
            if (!TextUtils.isEmpty(aboutText)) {
                pageInfoJson.put("about", aboutText);
            }
            pageInfoJson.put("category_id", mViewModel.mPage.getValue().getSelCategoryId());
            pageInfoJson.put("country_code", mViewModel.mPage.getValue().getSelCountryCode());
            // The phone number is sent in unformatted form through AppUtils, and the same
            // unformatted value is stored locally on success.
            pageInfoJson.put("phone", AppUtils.returnUnformattedNumber(phoneNumber));
            pageInfoJson.put("website", websiteUrl);
            pageInfoJson.put("email", emailAddress);
            pageInfoJson.put("address", address);
            pageInfoJson.put("city", cityName);
            pageInfoJson.put("zip", zipCode);
            pageInfoJson.put("privacy_policy_url", privacyPolicyUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mViewModel.editPageInfo(mViewModel.mPage.getValue().getTimeLineID(), pageInfoJson).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                // On success the selected category and country code become the page's committed
                // values, and the other fields are copied from the arguments, including an empty
                // about text.
                mViewModel.mPage.getValue().setAbout(aboutText);
                mViewModel.mPage.getValue().setCategoryId(mViewModel.mPage.getValue().getSelCategoryId());
                mViewModel.mPage.getValue().setCountryCode(mViewModel.mPage.getValue().getSelCountryCode());
                mViewModel.mPage.getValue().setPhoneNumber(AppUtils.returnUnformattedNumber(phoneNumber));
                mViewModel.mPage.getValue().setWebsiteUrl(websiteUrl);
                mViewModel.mPage.getValue().setEmailAddress(emailAddress);
                mViewModel.mPage.getValue().setAddress(address);
                mViewModel.mPage.getValue().setCity(cityName);
                mViewModel.mPage.getValue().setZip(zipCode);
                mViewModel.mPage.getValue().setPolicyUrl(privacyPolicyUrl);
                // Only adapter position 6 is refreshed after a page-info save.
                mAdapter.notifyItemChanged(6);
                hideProgressDialog();
                showDismissiveAlerts(webResponse.getMessage());
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    // ****************** PAGE ROLES AREA ************************************
    private void showRolesPopup(View view, User userModel) {
        if (mViewModel.mPage == null || mViewModel.mPage.getValue() == null) {
            return;
        }

        // For Making Popup Menu Dynamically, we need to apply custom style to Context Wrapper
        Context wrapper = new ContextThemeWrapper(this, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        // Menu item ids are role ids cast to int, and the labels come from each role's
        // getMemberRole().toString().
        for (Page.PageRole pageCategory : mViewModel.mPage.getValue().getPageRolesList()) {
            popupMenu.getMenu().add(Menu.NONE, (int) pageCategory.getRoleId(), Menu.NONE, pageCategory.getMemberRole().toString());
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // Only the user's selected role changes here; nothing is sent until the row's save
            // callback runs updatePageRoleAPI.
            userModel.setSelRoleId(item.getItemId());
            mAdapter.notifyDataSetChanged();
            return true;
        });
        popupMenu.show();
    }

    private void updatePageRoleAPI(User clickedUser) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        // Sends the user id with the selected, not yet committed, role id for the page's own
        // timeline id.
        mViewModel.updatePageRoles(mViewModel.mPage.getValue().getTimeLineID(), clickedUser.getUserID(), clickedUser.getSelRoleId()).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                showDismissiveAlerts(webResponse.getMessage());
                for (int i = 0; i < mViewModel.mPage.getValue().getMembersList().size(); i++) {
                    User model = mViewModel.mPage.getValue().getMembersList().get(i);
                    // Members are matched by timeline id. The selected role becomes the committed
                    // roleId, and the row is refreshed at its adapter position; for example, the
                    // member at list index 2 is at position 11.
                    if (model.getTimeLineID() == clickedUser.getTimeLineID()) {
                        model.setSelRoleId(clickedUser.getSelRoleId());
                        model.setRoleId(clickedUser.getSelRoleId());
                        // Member rows start after the first 9 adapter items
                        mAdapter.notifyItemChanged(9 + i);
                        break;
                    }
                }
                hideProgressDialog();
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    private void showDeleteConfirmation(User clickedUser) {
        Resources resources = getResources();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(resources.getString(R.string.business_settings_role_delete_alert));
        // Only the positive button starts the deletion; the negative button just closes the
        // dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.settings_signout_yes), (dialog, which) -> deletePageRoleAPI(clickedUser));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.settings_signout_no), (dialog, which) -> {});
        alertDialog.show();
    }

    private void deletePageRoleAPI(User clickedUser) {
        if (!isConnected(true)) {
            return;
        }
        showProgressDialog();
        // Deletion uses the activity's mTimelineId, unlike updatePageRoleAPI, which uses the
        // loaded page's timeline id.
        mViewModel.deletePageRole(mTimelineId, clickedUser.getUserID()).observe(this, webResponse -> {
            if (webResponse.getResponseCode() == WebResponse.ResponseCode.success) {
                for (int i = 0; i < mViewModel.mPage.getValue().getMembersList().size(); i++) {
                    User model = mViewModel.mPage.getValue().getMembersList().get(i);
                    if (model.getTimeLineID() == clickedUser.getTimeLineID()) {
                        // The member is removed inside the index loop, so the loop must break at
                        // once; continuing would skip the next item because every later index
                        // shifts down by one.
                        mViewModel.mPage.getValue().getMembersList().remove(model);
                        // Member rows start after the first 9 adapter items
                        mAdapter.notifyItemRemoved(9 + i);
                        break;
                    }
                }
                hideProgressDialog();
                showDismissiveAlerts(webResponse.getMessage());
            } else {
                hideProgressDialog();
                this.handleError(webResponse);
            }
        });
    }

    /**
     * When user taps Invite, we need to move to next screen to send invite for this page
     */
    private void navigateToInviteFriends(int screenType, long groupId, long pageId) {
        Intent intent = new Intent(this, GroupPageInviteActivity.class);
        intent.putExtra("intent_screen_type", screenType);
        intent.putExtra("intent_group_id", groupId);
        intent.putExtra("intent_page_id", pageId);
        startActivity(intent);
    }

    /**
     * From here, we are shifting to Page Follows or Page Members List
     */
    private void navigateToMoreList(Profile.MoreName moreName) {
        Intent intent = new Intent(this, ProfileMoreListActivity.class);
        // The profile type and timeline id are added only for a page profile, and the timeline id
        // is skipped when it is -1; the more-data type is always sent.
        if (mViewModel.mPage.getValue() != null && mViewModel.mPage.getValue().getProfileType().equals(Profile.ProfileType.page)) {
            intent.putExtra("intent_profile_type",  Profile.ProfileType.page.toString());
            if (mViewModel.mPage.getValue().getTimeLineID() != -1) {
                intent.putExtra("intent_timeline_id", mViewModel.mPage.getValue().getTimeLineID());
            }
        }
        intent.putExtra("intent_more_data_type", moreName.toString());
        startActivity(intent);
    }

    private void navigateToAssignRole() {
        // The page's role list reaches the assign screen through the Repo singleton rather than
        // the intent, and must be set before the screen starts. Request code 715 is what makes
        // onActivityResult reload on return.
        Repo.getInstance().setPageRoles(mViewModel.mPage.getValue().getPageRolesList());
        Intent intent = new Intent(this, BusinessAssignRoleActivity.class);
        intent.putExtra("intent_timeline_id", mViewModel.mPage.getValue().getTimeLineID());
        startActivityForResult(intent, 715);
    }
}

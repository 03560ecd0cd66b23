/*
 * Drives a settings screen for one business page as a RecyclerView whose rows sit at fixed
 * positions: a header at 0, section headers at 2, 5 and 8, general settings at 3, page info at 6,
 * one user-role row per page member from 9 on, and dividers elsewhere. getItemViewType maps a
 * position to a row type, onCreateViewHolder builds the matching layout holder and wires it to a
 * forwarding listener, and onBindViewHolder fills it from the page. setBusinessPage must be called
 * before the list lays out, since every count and type depends on the page; with no page the list
 * has no rows.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.customlayouts.DividerLayout;
import com.galterel.yudu.customlayouts.business.BusinessAboutHeaderLayout;
import com.galterel.yudu.customlayouts.business.BusinessSectionHeaderLayout;
import com.galterel.yudu.customlayouts.business.BusinessSettingsGeneralLayout;
import com.galterel.yudu.customlayouts.business.BusinessSettingsPageInfoLayout;
import com.galterel.yudu.customlayouts.business.BusinessSettingsUserRoleLayout;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.datastructures.User;

import java.lang.ref.WeakReference;

public class BusinessSettingsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    // To hold business page data
    private Page mBusinessPage;

    // Context reference used to load resources
    private WeakReference<Context> mContextRef;

    /* Adapter listener */
    private BusinessSettingsListener mSettingsListener;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Overwritten on every holder creation. onBindViewHolder reads resources through this
        // reference, so binding relies on a holder having been created first with its parent's
        // context.
        mContextRef = new WeakReference<>(parent.getContext());

        BaseViewHolder viewHolder;

        // Each layout class's initViews hands back its holder, ready for binding.
        if (viewType == Constants.BusinessListType.business_header.getIntType()) {

            BaseViewHolder mBusinessHeader = new BusinessAboutHeaderLayout(parent.getContext()).initViews();
            viewHolder = mBusinessHeader;

        }
        else if(viewType == Constants.BusinessListType.business_section_header.getIntType()) {

            BaseViewHolder mBusinessSectionHeader = new BusinessSectionHeaderLayout(parent.getContext()).initViews();
            viewHolder = mBusinessSectionHeader;

        }
        else if(viewType == Constants.BusinessListType.business_settings_general.getIntType()) {

            BaseViewHolder mBusinessSettingsGeneral = new BusinessSettingsGeneralLayout(parent.getContext()).initViews();
            viewHolder = mBusinessSettingsGeneral;

        }
        else if(viewType == Constants.BusinessListType.business_settings_page_info.getIntType()) {

            BaseViewHolder mBusinessSettingsPageInfo = new BusinessSettingsPageInfoLayout(parent.getContext()).initViews();
            viewHolder = mBusinessSettingsPageInfo;

        }
        else if(viewType == Constants.BusinessListType.business_settings_user_role.getIntType()) {

            BaseViewHolder mBusinessSettingsUserRole = new BusinessSettingsUserRoleLayout(parent.getContext()).initViews();
            viewHolder = mBusinessSettingsUserRole;

        }
        else {

            // Any view type not matched above, including the divider type, gets a divider row, and
            // onBindViewHolder has no branch that populates it.
            BaseViewHolder mDividerLayout = new DividerLayout(parent.getContext()).initViews();
            viewHolder = mDividerLayout;
        }

        // Each holder gets its own anonymous listener that forwards events to mSettingsListener.
        // The field is read when the event fires, so a listener set after holders exist still
        // receives events, and events are ignored while it is null.
        viewHolder.setBusinessPageListener(new BaseViewHolder.BusinessPageListener() {
            @Override
            public void onPageLikeClicked() {
                if (mSettingsListener != null)
                    mSettingsListener.onPageLikeClicked();
            }

            @Override
            public void onPageAddClicked() {
                if (mSettingsListener != null) {
                    mSettingsListener.onPageAddClicked();
                }
            }

            @Override
            public void onPageReportClicked() {
                if (mSettingsListener != null)
                    mSettingsListener.onPageReportClicked();
            }

            @Override
            public void onAvatarClicked(Page page) {
                // Not implemented
            }

            @Override
            public void onCoverImageClicked(Page page) {
                // Not implemented
            }

            @Override
            public void onMoreClicked(View optionsView) {
                if (mSettingsListener != null)
                    mSettingsListener.onMoreClicked(optionsView);
            }

            @Override
            public void onSectionRightBtnClicked(Constants.SectionHeaderType type) {
                if (mSettingsListener != null)
                    mSettingsListener.onSectionRightBtnClicked(type);
            }

            @Override
            public void onServiceItemClicked(Services service) {
                // Not implemented
            }

            @Override
            public void onServiceLearnMoreClicked(Services service) {
                // Not implemented
            }

            @Override
            public void onShowServiceServiceCheckClicked(int position, Services service, boolean isChecked) {
                // Not implemented
            }

            @Override
            public void onShowError(String errorMessage) {
                if (mSettingsListener != null)
                    mSettingsListener.onShowError(errorMessage);
            }

            @Override
            public void onGeneralSaveClicked(boolean isPublished, boolean allowPosts, boolean allowPhotoVideo, boolean allowReview) {
                if (mSettingsListener != null)
                    mSettingsListener.onGeneralSaveClicked(isPublished, allowPosts, allowPhotoVideo, allowReview);
            }

            @Override
            public void onCategorySelectClicked(View view) {
                if (mSettingsListener != null)
                    mSettingsListener.onCategorySelectClicked(view);
            }

            @Override
            public void onCountryCodeSelectClicked(View view) {
                if (mSettingsListener != null)
                    mSettingsListener.onCountryCodeSelectClicked(view);
            }

            @Override
            public void onPageInfoSaveClicked(String description, String phoneNumber, String website, String email, String address, String city, String zip, String privacyPolicy) {
                if (mSettingsListener != null)
                    mSettingsListener.onPageInfoSaveClicked(description, phoneNumber, website, email, address, city, zip, privacyPolicy);
            }

            @Override
            public void onUserRoleDeleted(User user) {
                if (mSettingsListener != null)
                    mSettingsListener.onUserRoleDeleted(user);
            }

            @Override
            public void onUserRoleSaveClicked(User user) {
                if (mSettingsListener != null)
                    mSettingsListener.onUserRoleSaveClicked(user);
            }

            @Override
            public void onRoleItemClicked(View view, User user) {
                if (mSettingsListener != null)
                    mSettingsListener.onRoleItemClicked(view, user);
            }

            @Override
            public void onEditServiceClicked(Services service) {
                // Not implemented
            }

            @Override
            public void onServiceCoverClicked(Services service) {
                // Not implemented
            }

            @Override
            public void onDeleteServiceClicked(Services service) {
                // Not implemented
            }
        });

        // RecyclerView records viewType on the returned holder, and onBindViewHolder branches on
        // that same value through getItemViewType.
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // Section titles are resolved from the context captured in onCreateViewHolder.
        Resources resources = mContextRef.get().getResources();

        // Assigning page instance to first item
        if (holder.getItemViewType() == Constants.BusinessListType.business_header.getIntType()) {

            // Populate data for header
            holder.populateForBusinessPage(mBusinessPage);

        }
        // Assigning section header
        else if(holder.getItemViewType() == Constants.BusinessListType.business_section_header.getIntType()) {

            // These positions match getItemViewType, which assigns the section-header type only at
            // 2, 5 and 8. Only the Page Roles header is given right-button text, so it is the one
            // whose button carries a label.
            if(position == 2) {
                // Populate section header "General"
                holder.populateForSectionHeader(resources.getString(R.string.page_settings_general), "",
                        Constants.SectionHeaderType.business_settings_general);
            }
            else if(position == 5) {
                // Populate section header "Page Info"
                holder.populateForSectionHeader(resources.getString(R.string.page_settings_page_info), "",
                        Constants.SectionHeaderType.business_settings_page_info);
            }
            else if(position == 8) {
                // Populate section header "Page Roles"
                holder.populateForSectionHeader(resources.getString(R.string.page_settings_page_roles), resources.getString(R.string.page_settings_page_role_right_btn),
                        Constants.SectionHeaderType.business_settings_page_role);
            }

        }
        // Populating general layout
        else if (holder.getItemViewType() == Constants.BusinessListType.business_settings_general.getIntType()) {

            // General and page-info rows take all their values from the page itself, like the
            // header.
            holder.populateForBusinessPage(mBusinessPage);

        }
        // Populating page info layout
        else if (holder.getItemViewType() == Constants.BusinessListType.business_settings_page_info.getIntType()) {

            holder.populateForBusinessPage(mBusinessPage);

        }
        // Populating user role layout
        else if (holder.getItemViewType() == Constants.BusinessListType.business_settings_user_role.getIntType()) {

            // User role position
            int userRolePosition = position - 9;

            // Getting user instance
            User mUser = mBusinessPage.getMembersList().get(userRolePosition);

            // Populate user role data
            holder.populateForBusinessEditor(mBusinessPage, mUser, false);

        }
    }

    /**
     * Rows 1, 4 and 7 and the row after the last member fall to the divider branch. For example,
     * with three members the rows are header 0, dividers 1, 4, 7 and 12, section headers 2, 5 and
     * 8, general 3, page info 6 and user roles 9 to 11. onBindViewHolder indexes members by
     * position minus 9, so row 10 shows member 1.
     */
    @Override
    public int getItemViewType(int position) {

        // header layout
        if(position == 0) {
            return Constants.BusinessListType.business_header.getIntType();
        }
        // Section headers
        else if(position == 2 || position == 5 || position == 8) {
            return Constants.BusinessListType.business_section_header.getIntType();
        }
        // General settings layout
        else if(position == 3) {
            return Constants.BusinessListType.business_settings_general.getIntType();
        }
        // Page info layout
        else if(position == 6) {
            return Constants.BusinessListType.business_settings_page_info.getIntType();
        }
        // User role layouts
        else if(position > 8 && position < ((9 + mBusinessPage.getMembersList().size()))) {
            return Constants.BusinessListType.business_settings_user_role.getIntType();
        } else {
            return Constants.BusinessListType.divider.getIntType();
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;

        // No page means zero rows, so the adapter can be attached before the page is loaded.
        if (mBusinessPage != null) {

            // A null or empty member list yields exactly rows 0 to 8, ending on the Page Roles
            // header with no trailing divider. Otherwise the count adds one row per member plus
            // the divider after them; for example, two members give 9 + 2 + 1 = 12.
            if(mBusinessPage.getMembersList() != null && !mBusinessPage.getMembersList().isEmpty()) {

                // Size of roles consider as list size
                int roleSize = 9 + mBusinessPage.getMembersList().size();

                // +1 for divider below roles layout
                roleSize = roleSize + 1;

                count = roleSize;

            }
            else {

                count = 9; // 9 fixed rows
            }
        }

        return count;
    }

    public Page getBusinessPage() {
        return mBusinessPage;
    }

    /**
     * Only stores the page. The list shows a new page or a changed member list once the adapter is
     * notified elsewhere.
     */
    public void setBusinessPage(Page page) {
        this.mBusinessPage = page;
    }

    // Set settings listener
    public void setSettingsListener(BusinessSettingsListener feedSettingsListener) {
        // Can be replaced or cleared at any time, because every forwarded event checks the field
        // again.
        this.mSettingsListener = feedSettingsListener;
    }

    // Settings listener interface
    public static abstract class BusinessSettingsListener {

        public abstract void onPageLikeClicked();

        public abstract void onPageAddClicked();

        public abstract void onPageReportClicked();

        public abstract void onMoreClicked(View view);

        /**
         * Receives the type of the section header whose right button was pressed.
         */
        public abstract void onSectionRightBtnClicked(Constants.SectionHeaderType sectionHeaderType);

        /**
         * Receives the four flags exactly as the general settings layout passed them.
         */
        public abstract void onGeneralSaveClicked(boolean isPublished, boolean allowPosts, boolean allowPhotoVideo, boolean allowReview);

        public abstract void onCategorySelectClicked(View view);

        public abstract void onCountryCodeSelectClicked(View view);

        public abstract void onPageInfoSaveClicked(String description, String phoneNumber, String website, String email, String address, String city, String zip, String privacyPolicy);

        public abstract void onUserRoleDeleted(User user);

        public abstract void onUserRoleSaveClicked(User user);

        /**
         * Receives the tapped view along with the user of that role row.
         */
        public abstract void onRoleItemClicked(View view, User user);

        /**
         * Carries an error text raised inside a layout up to the host.
         */
        public abstract void onShowError(String errorMessage);
    }
}

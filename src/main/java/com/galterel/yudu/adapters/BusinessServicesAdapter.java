/*
 * Builds a business page's services screen from a fixed layout. Position 0 is the page header, 1 a
 * divider and 2 the Services section header; every later row is a service, or a single empty-state
 * row when there are none. getItemViewType maps positions to these types, and onCreateViewHolder
 * builds the matching layout with a BusinessPageListener that forwards clicks to the
 * ServiceAdapterListener. onBindViewHolder then fills each row from the page and the service list.
 * The Context saved while creating holders is read again during binding for string resources, so
 * binding relies on a holder having been created first, which RecyclerView guarantees.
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
import com.galterel.yudu.customlayouts.EmptyAdapterLayout;
import com.galterel.yudu.customlayouts.business.BusinessAboutHeaderLayout;
import com.galterel.yudu.customlayouts.business.BusinessSectionHeaderLayout;
import com.galterel.yudu.customlayouts.business.BusinessServiceDetailedItemLayout;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageServices;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.datastructures.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BusinessServicesAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Row data, taken from PageServices in the constructor and replaced only by setServices;
     * setPageServices leaves the rows unchanged.
     */
    private ArrayList<Services> mServices;
    private PageServices mPageServices;
    private Page mBusinessPage;
    private Pagination mPagination;
    private ServiceAdapterListener mListener;

    /**
     * Held weakly so the adapter keeps no strong reference to the Context. It is refreshed on
     * every holder creation.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Starts false, so the first bind of the empty row shows blank text. That bind sets it to
     * true, and later binds show the no-services message; setShouldShowEmpty(false) blanks the row
     * again for its next bind.
     */
    boolean shouldShowEmpty;

    /**
     * pageServices must not be null, since its list and pagination are read here.
     */
    public BusinessServicesAdapter(PageServices pageServices, Page page) {
        mPageServices = pageServices;
        mServices = pageServices.getServicesArrayList();
        mBusinessPage = page;
        mPagination = pageServices.getPagination();

    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // Saved on each creation because onBindViewHolder has no parent from which to read a
        // Context.
        mContextRef = new WeakReference<>(parent.getContext());
        if (viewType == Constants.BusinessListType.business_header.getIntType()) {
            holder = new BusinessAboutHeaderLayout(parent.getContext()).initViews();

        }else if (viewType == Constants.BusinessListType.business_section_header.getIntType()) {
            holder = new BusinessSectionHeaderLayout(parent.getContext()).initViews();
        }
        else if (viewType == Constants.BusinessListType.business_services_empty.getIntType()) {
            holder = new EmptyAdapterLayout(parent.getContext()).initViews();
        }else if (viewType == Constants.BusinessListType.business_services.getIntType()) {
            holder = new BusinessServiceDetailedItemLayout(parent.getContext()).initViews();
        }
        else {
            // Any other type gets a DividerLayout; in this layout that is the row at position 1.
            // onBindViewHolder has no branch for it, so it is never filled.
            holder = new DividerLayout(parent.getContext()).initViews();
        }
        if (holder != null) {
            // mListener is read when a click happens, not here, so setServiceAdapterListerner may
            // be called after holders exist.
            holder.setBusinessPageListener(new BaseViewHolder.BusinessPageListener() {

                @Override
                public void onAvatarClicked(Page page) {

                }

                @Override
                public void onCoverImageClicked(Page page) {

                }

                @Override
                public void onSectionRightBtnClicked(Constants.SectionHeaderType businessServicesHeader) {
                    // There is only one section header, so its type is not checked: any
                    // right-button tap means adding a service.
                    mListener.onAddServiceClicked();
                }

                @Override
                public void onServiceCoverClicked(Services services) {

                }

                @Override
                public void onServiceLearnMoreClicked(Services services) {

                }

                @Override
                public void onServiceItemClicked(Services services) {

                }

                @Override
                public void onShowServiceServiceCheckClicked(int position, Services services, boolean isChecked) {
                    mListener.onShowServiceCheckChanged(position,services,isChecked);
                }

                @Override
                public void onPageLikeClicked() {
                    if (mListener != null) {
                        mListener.onPageLikeClicked();
                    }
                }

                @Override
                public void onPageAddClicked() {
                    if (mListener != null) {
                        mListener.onPageAddClicked();
                    }
                }

                @Override
                public void onPageReportClicked() {
                    if (mListener != null) {
                        mListener.onPageReportClicked();
                    }
                }


                @Override
                public void onGeneralSaveClicked(boolean isPublished, boolean allowPosts, boolean allowPhotoVideo, boolean allowReview) {

                }

                @Override
                public void onCategorySelectClicked(View view) {

                }

                @Override
                public void onRoleItemClicked(View view, User user) {

                }

                @Override
                public void onUserRoleSaveClicked(User user) {

                }

                @Override
                public void onUserRoleDeleted(User user) {

                }

                @Override
                public void onPageInfoSaveClicked(String description, String phoneNumber, String website, String email, String address, String city, String zip, String privacyPolicy) {

                }

                @Override
                public void onCountryCodeSelectClicked(View view) {

                }

                @Override
                public void onEditServiceClicked(Services services) {
                    mListener.onServiceEditClicked(services);
                }

                @Override
                public void onDeleteServiceClicked(Services services) {
                    mListener.onServiceDeleteClicked(services);
                }

                @Override
                public void onShowError(String error) {

                }

                @Override
                public void onMoreClicked(View view) {
                    mListener.onMoreClicked(view);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Resources come from the Context stored in onCreateViewHolder.
        Resources resources = mContextRef.get().getResources();
        if (holder.getItemViewType() == Constants.BusinessListType.business_header.getIntType()) {
            holder.populateForBusinessPage(mBusinessPage);
        }else if(holder.getItemViewType() == Constants.BusinessListType.business_section_header.getIntType()){

            // Only an editable page gets the add-service action text; other pages get an empty
            // action string.
            if (mBusinessPage != null && mBusinessPage.isEditable()) {
                holder.populateForSectionHeader(resources.getString(R.string.services),
                        resources.getString(R.string.add_service),
                        Constants.SectionHeaderType.business_services_header
                );
            } else {
                holder.populateForSectionHeader(resources.getString(R.string.services), "",
                        Constants.SectionHeaderType.business_services_header);
            }

        } else if (holder.getItemViewType() == Constants.BusinessListType.business_services_empty.getIntType()) {
            String emptyText = "";
            if (shouldShowEmpty) {
                emptyText = resources.getString(R.string.no_service_text);
            }
            holder.showText(emptyText);
            shouldShowEmpty = true;
        } else if (holder.getItemViewType() == Constants.BusinessListType.business_services.getIntType()) {
            // Marks the holder non-recyclable, so RecyclerView does not reuse this service row's
            // view for another position.
            holder.setIsRecyclable(false);
            // Subtracting 3 skips the header, divider and section header. Position 3 becomes
            // service 0, and position 4 becomes service 1.
            holder.populateForBusinessServicesPage(mBusinessPage, mServices, position-3);
        } 
    }

    @Override
    public int getItemViewType(int position) {
        // Example with two services: positions 0, 1 and 2 give the header, divider and section
        // header, and positions 3 and 4 give service rows. With no services, position 3 gives the
        // empty row.
        return position == 0 ? Constants.BusinessListType.business_header.getIntType() : position == 1 ? Constants.BusinessListType.divider.getIntType() :
                position == 2 ? Constants.BusinessListType.business_section_header.getIntType() : !mServices.isEmpty() ?
                        Constants.BusinessListType.business_services.getIntType() :
                        Constants.BusinessListType.business_services_empty.getIntType();
    }

    @Override
    public int getItemCount() {
        // With no services the count is 4, so that the empty row at position 3 exists. Otherwise
        // the count is three fixed rows plus one per service, for example 5 for two services.
        if (mServices.isEmpty()) {
            return 4;
        }else{
            return mServices.size()+3;
        }

    }

    /**
     * Should be set before rows receive taps, because the add, check, edit, delete and more
     * callbacks call it directly.
     */
    public void setServiceAdapterListerner(ServiceAdapterListener listerner) {
        mListener = listerner;
    }

    public PageServices getPageServices() {
        return mPageServices;
    }

    public void setPageServices(PageServices pageServices) {
        mPageServices = pageServices;
    }

    public boolean isShouldShowEmpty() {
        return shouldShowEmpty;
    }

    public void setShouldShowEmpty(boolean shouldShowEmpty) {
        this.shouldShowEmpty = shouldShowEmpty;
    }

    public ArrayList<Services> getServices() {
        return mServices;
    }

    public void setServices(ArrayList<Services> services) {
        mServices = services;
    }

    public Page getBusinessPage() {
        return mBusinessPage;
    }

    public void setBusinessPage(Page businessPage) {
        mBusinessPage = businessPage;
    }

    public Pagination getPagination() {
        return mPagination;
    }

    public void setPagination(Pagination pagination) {
        mPagination = pagination;
    }

    /**
     * Callbacks implemented by the screen's owner. The adapter translates onSectionRightBtnClicked
     * into onAddServiceClicked and maps the check, edit and delete callbacks to the similarly
     * named methods here.
     */
    public abstract static class ServiceAdapterListener {
        public abstract void onPageLikeClicked();
        public abstract void onPageAddClicked() ;
        public abstract void  onPageReportClicked();
        public abstract void onAddServiceClicked();
        public abstract void onShowServiceCheckChanged(int position, Services services, boolean checked);
        public abstract void onServiceEditClicked(Services services);
        public abstract void onServiceDeleteClicked(Services services);
        public abstract void onMoreClicked(View view);

    }
}

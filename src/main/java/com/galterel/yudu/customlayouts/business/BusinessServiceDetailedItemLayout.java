/*
 * Displays one service from a business page's service list in full: image, name, a price line, a
 * collapsible description and an availability checkbox, all inside a full-width RecyclerView card.
 * populateForBusinessServicesPage picks the service at listPos. If the page is editable, it shows
 * the edit, delete and checkbox controls with listeners that report to the business page listener;
 * if not, it hides those controls and removes their listeners.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.LearnMoreTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class BusinessServiceDetailedItemLayout extends CardView {

    public BusinessServiceDetailedItemLayout(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.business_services_item_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BusinessPageHolder initViews() {
        return new BusinessPageHolder(this);
    }

    public static class BusinessPageHolder extends BaseViewHolder {
        private View mView;
        private QImageView serviceImageView;
        private CustomTextView serviceTitleTextView,servicePriceTextView;
        private CustomTextView serviceEditButton,serviceDeleteButton;
        private CheckBox showServiceCheckBox;
        private LearnMoreTextView serviceDescriptionTextView;
        private View mDivider;

        public BusinessPageHolder(View view) {
            super(view);
            mView = view;
            serviceTitleTextView = view.findViewById(R.id.id_service_title_textView);
            servicePriceTextView = view.findViewById(R.id.id_service_price_textView);
            serviceDescriptionTextView = view.findViewById(R.id.id_service_description_textView);
            serviceImageView = view.findViewById(R.id.id_service_Image_view);
            showServiceCheckBox = view.findViewById(R.id.id_show_service_checkBox);
            serviceEditButton = view.findViewById(R.id.id_edit_service_textView);
            serviceDeleteButton = view.findViewById(R.id.id_delete_service_textView);
            mDivider = view.findViewById(R.id.divider);

        }

        @Override
        public void populateForBusinessServicesPage(Page page, ArrayList<Services> servicesList, int listPos) {
            super.populateForBusinessServicesPage(page, servicesList, listPos);

            Context context = mView.getContext();
            // Returns early, leaving the views unchanged, when there is no context, no list, or a
            // null entry at listPos. listPos must be a valid index, because get is called without
            // a bounds check.
            if (context == null) return;

            context.getResources();

            if(servicesList == null || servicesList.isEmpty()) return;

            Services services = servicesList.get(listPos);
            if(services == null) return;

            serviceTitleTextView.setText(services.getServiceName());
            // The price line always begins with the fixed text "Duration Varies - ", followed by
            // the price as AppUtils.getRoundedPrice formats it.
            String priceString = "Duration Varies" + " - " + AppUtils.getRoundedPrice(services.getServicePrice());
            servicePriceTextView.setText(priceString);
            serviceImageView.showImage(services.getCoverUrl());
            // The checkbox state comes from getServiceStatus. setChecked does not fire a click
            // listener, so this line never reports a change.
            showServiceCheckBox.setChecked(services.getServiceStatus());
            // The description collapses to three lines, and setCompleteText receives the whole
            // Services object rather than a string.
            serviceDescriptionTextView.setCollapseLineCount(3);
            serviceDescriptionTextView.setCompleteText(services);

            // page must be non-null here, because isEditable is called on it without a check.
            if (page.isEditable()) {
                mDivider.setVisibility(VISIBLE);
                serviceEditButton.setVisibility(VISIBLE);
                serviceDeleteButton.setVisibility(VISIBLE);
                showServiceCheckBox.setVisibility(VISIBLE);

                // A CheckBox toggles its state before its click listener runs, so isChecked
                // reports the new state. The adapter position is read when the box is tapped, not
                // when it is bound.
                showServiceCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBusinessPageListener().onShowServiceServiceCheckClicked(getAdapterPosition(), services, showServiceCheckBox.isChecked());
                    }
                });

                serviceEditButton.setOnClickListener(v -> {
                    if(getBusinessPageListener()!=null){
                        getBusinessPageListener().onEditServiceClicked(services);
                    }
                });
                serviceDeleteButton.setOnClickListener(v -> {
                    if(getBusinessPageListener()!=null){
                        getBusinessPageListener().onDeleteServiceClicked(services);
                    }
                });

            } else {
                // In the read-only case the divider and all owner controls are hidden, so the card
                // shows only the service details.
                mDivider.setVisibility(GONE);
                serviceEditButton.setVisibility(GONE);
                serviceDeleteButton.setVisibility(GONE);

                showServiceCheckBox.setVisibility(GONE);
                showServiceCheckBox.setOnCheckedChangeListener(null);
                serviceEditButton.setOnClickListener(null);
                serviceDeleteButton.setOnClickListener(null);
            }
        }
    }
}

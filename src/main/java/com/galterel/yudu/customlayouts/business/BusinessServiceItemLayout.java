/*
 * Shows a preview of the first three services of a business, plus a see-all link, on a full-width
 * RecyclerView card. The holder looks up the three fixed service slots once and wires see-all to
 * the news feed listener. populateForBusinessServices hides all slots, then fills them in list
 * order with one service per slot. Each slot gets a cover image, a name, a price limited to two
 * lines and a description collapsed to two lines.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Services;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.LearnMoreTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class BusinessServiceItemLayout extends CardView {

    public BusinessServiceItemLayout(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.business_page_main_services_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BusinessPageHolder initViews() {
        return new BusinessPageHolder(this);
    }

    public static class BusinessPageHolder extends BaseViewHolder {

        private LinearLayout mService1Layout, mService2Layout, mService3Layout;
        private QImageView mService1AvatarImage, mService2AvatarImage, mService3AvatarImage;
        private CustomTextView mService1NameText, mService1PriceText, mService2NameText, mService2PriceText, mService3NameText, mService3PriceText;
        private LearnMoreTextView mService1DescText, mService2DescText, mService3DescText;

        BusinessPageHolder(View view) {
            super(view);
            // The see-all view is kept in a local variable, because it is used only to attach its
            // listener in this constructor.
            CustomTextView seeAllText = view.findViewById(R.id.id_see_all_text);
            mService1Layout = view.findViewById(R.id.id_service_1_layout);
            mService1AvatarImage = view.findViewById(R.id.id_service_1_cover_image);
            mService1NameText = view.findViewById(R.id.id_page_service_1_name_text);
            mService1DescText = view.findViewById(R.id.id_page_service_1_desc_text);
            mService1PriceText = view.findViewById(R.id.id_page_service_1_price_text);

            mService2Layout = view.findViewById(R.id.id_service_2_layout);
            mService2AvatarImage = view.findViewById(R.id.id_service_2_cover_image);
            mService2NameText = view.findViewById(R.id.id_page_service_2_name_text);
            mService2DescText = view.findViewById(R.id.id_page_service_2_desc_text);
            mService2PriceText = view.findViewById(R.id.id_page_service_2_price_text);

            mService3Layout = view.findViewById(R.id.id_service_3_layout);
            mService3AvatarImage = view.findViewById(R.id.id_service_3_cover_image);
            mService3NameText = view.findViewById(R.id.id_page_service_3_name_text);
            mService3DescText = view.findViewById(R.id.id_page_service_3_desc_text);
            mService3PriceText = view.findViewById(R.id.id_page_service_3_price_text);

            // seeAllListener is an instance field whose initializer runs before this constructor
            // body, so it is already non-null when attached here.
            seeAllText.setOnClickListener(seeAllListener);
        }

        /**
         * Sends see-all taps to the news feed listener, not the business page listener, and does
         * nothing when no listener is set.
         */
        private View.OnClickListener seeAllListener = view -> {
            if (getNewsFeedListener() != null) {
                getNewsFeedListener().onServiceSeeAllClicked();
            }
        };

        @Override
        public void populateForBusinessServices(ArrayList<Services> servicesList) {
            super.populateForBusinessServices(servicesList);
            // A null or empty list returns before the slots are reset, so the slots keep whatever
            // they showed before.
            if(servicesList == null || servicesList.isEmpty()) return;
            mService1Layout.getContext();
            // All slots are hidden first, so a shorter list leaves the trailing slots hidden. With
            // two services, for example, slots 1 and 2 are shown and slot 3 stays hidden.
            mService1Layout.setVisibility(View.GONE);
            mService2Layout.setVisibility(View.GONE);
            mService3Layout.setVisibility(View.GONE);
            // The first service is shown whenever the list is non-empty. The entries must be
            // non-null, because services is dereferenced without a check.
            Services services = servicesList.get(0);
            mService1Layout.setVisibility(View.VISIBLE);
            mService1AvatarImage.showImage(services.getCoverUrl());
            mService1NameText.setText(services.getServiceName());
            mService1PriceText.setMaxLines(2);
            mService1PriceText.setText(AppUtils.getRoundedPrice(services.getServicePrice()));
            mService1DescText.setCollapseLineCount(2);
            mService1DescText.setCompleteText(services);

            // The size checks are nested, so slot 3 is filled only when slot 2 was. A list of five
            // services still shows only the first three.
            if(servicesList.size()>1){
                services = servicesList.get(1);
                mService2Layout.setVisibility(View.VISIBLE);
                mService2AvatarImage.showImage(services.getCoverUrl());
                mService2NameText.setText(services.getServiceName());
                mService2PriceText.setMaxLines(2);
                mService2PriceText.setText(AppUtils.getRoundedPrice(services.getServicePrice()));
                mService2DescText.setCollapseLineCount(2);
                mService2DescText.setCompleteText(services);
                if(servicesList.size()>2){
                    services = servicesList.get(2);
                    mService3Layout.setVisibility(View.VISIBLE);
                    mService3AvatarImage.showImage(services.getCoverUrl());
                    mService3NameText.setText(services.getServiceName());
                    mService3PriceText.setMaxLines(2);
                    mService3PriceText.setText(AppUtils.getRoundedPrice(services.getServicePrice()));
                    mService3DescText.setCollapseLineCount(2);
                    mService3DescText.setCompleteText(services);
                }
            }
        }
    }
}

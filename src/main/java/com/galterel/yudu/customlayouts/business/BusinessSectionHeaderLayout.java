/*
 * Renders a section title with an optional right-hand button on a full-width RecyclerView card.
 * Binding sets the title and, when button text is given, shows the button and reports its taps,
 * together with the section type, to the business page listener.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.widgets.CustomTextView;

public class BusinessSectionHeaderLayout extends CardView {

    public BusinessSectionHeaderLayout(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.business_page_item_header_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BusinessPageHolder initViews() {
        return new BusinessPageHolder(this);
    }

    public static class BusinessPageHolder extends BaseViewHolder {

        private CustomTextView mHeaderText, mRightBtn;

        BusinessPageHolder(View view) {
            super(view);

            mHeaderText = view.findViewById(R.id.id_page_header_title_text);
            mRightBtn = view.findViewById(R.id.id_see_all_text);
        }

        @Override
        public void populateForSectionHeader(String title, String btnText, Constants.SectionHeaderType sectionHeaderType) {
            super.populateForSectionHeader(title,btnText,sectionHeaderType);
            mHeaderText.setText(title);
            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // button. A click listener from an earlier bind stays attached but cannot be tapped
            // while the button is hidden.
            if(TextUtils.isEmpty(btnText)){
                mRightBtn.setVisibility(GONE);
            }else {
                mRightBtn.setVisibility(VISIBLE);
                mRightBtn.setText(btnText);
                // The lambda captures sectionHeaderType, so the listener is replaced on each bind
                // and reports the type of the section shown now.
                mRightBtn.setOnClickListener(v -> {
                    if(getBusinessPageListener()!=null){
                        getBusinessPageListener().onSectionRightBtnClicked(sectionHeaderType);
                    }
                });
            }
        }
    }
}

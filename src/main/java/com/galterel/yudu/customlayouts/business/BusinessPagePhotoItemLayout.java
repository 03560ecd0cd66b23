/*
 * Shows one row of up to three photos from a business page's image list, inside a card sized as a
 * full-width RecyclerView item. The holder finds the three image views once, and
 * populateForBusinessImages picks the row's slice of the list from its position.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.widgets.QImageView;

public class BusinessPagePhotoItemLayout extends CardView {
    public BusinessPagePhotoItemLayout(@NonNull Context context) {
        super(context);

        // Inflates the row layout into this card and sizes it to full width and wrapped height, so
        // it can be used directly as a list item.
        inflate(context, R.layout.business_page_photo_item_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public BusinessPageHolder initViews() {
        return new BusinessPageHolder(this);
    }

    public static class BusinessPageHolder extends BaseViewHolder {
        private QImageView mPhoto1Image, mPhoto2Image, mPhoto3Image;

        BusinessPageHolder(View view) {
            super(view);

            mPhoto1Image = view.findViewById(R.id.id_photo_1_image);
            mPhoto2Image = view.findViewById(R.id.id_photo_2_image);
            mPhoto3Image = view.findViewById(R.id.id_photo_3_image);
        }

        @Override
        public void populateForBusinessImages(Page page, int pos) {
            super.populateForBusinessImages(page,pos);
            if(page!=null && page.getImagesList() != null && !page.getImagesList().isEmpty()){

                // All three images are hidden first, so a reused row shows only the images of its
                // own slice.
                mPhoto1Image.setVisibility(View.GONE);
                mPhoto2Image.setVisibility(View.GONE);
                mPhoto3Image.setVisibility(View.GONE);
                String imageUrl = "";

                // Row pos covers list indices pos*3 through pos*3+2. For example, with 7 images,
                // pos 2 starts at index 6, so only the first image is shown and the other two stay
                // hidden; a pos past the end of the list shows none.
                int i = pos*3;
                if(i<page.getImagesList().size()){
                    imageUrl = page.getImagesList().get(i);
                    mPhoto1Image.setVisibility(View.VISIBLE);
                    mPhoto1Image.showImage(imageUrl);
                    // Each later image is checked only after the earlier one exists, so the slots
                    // fill left to right with no gaps.
                    if(i+1 <page.getImagesList().size()) {
                        imageUrl = page.getImagesList().get(i + 1);
                        mPhoto2Image.setVisibility(View.VISIBLE);
                        mPhoto2Image.showImage(imageUrl);
                        if(i+2 <page.getImagesList().size()) {
                            imageUrl = page.getImagesList().get(i + 2);
                            mPhoto3Image.setVisibility(View.VISIBLE);
                            mPhoto3Image.showImage(imageUrl);
                        }
                    }
                }
            }

        }
    }
}

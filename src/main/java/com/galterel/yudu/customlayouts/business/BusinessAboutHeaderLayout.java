/*
 * Builds the header card of a business page's about section and binds a Page to it. The card
 * inflates its own layout and sizes itself as a full-width RecyclerView item, and initViews wraps
 * it in a holder that looks up the child views once. The holder's populateForBusinessPage fills
 * the name, bio and images, then rebuilds the action buttons from the page's like state, member
 * role, report state and extra details. Each tap goes to the business page listener from
 * BaseViewHolder when one is set. A drop-down arrow toggles a details section independently of
 * binding.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class BusinessAboutHeaderLayout extends CardView {

    /**
     * Inflates the layout with this card as its parent and gives the card RecyclerView layout
     * params (full width, height wrapping its content), so the card itself can serve as a list
     * item view.
     */
    public BusinessAboutHeaderLayout(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.business_about_header_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates a new holder over this card on every call; the holder's view lookups rely on the
     * layout inflated by the constructor.
     */
    public BusinessPageHolder initViews() {
        return new BusinessPageHolder(this);
    }

    public static class BusinessPageHolder extends BaseViewHolder {
        private View mView;

        private QImageView mCoverImage,mAvatarImage;
        private CustomTextView mBusinessNameText,mBusinessBioText, mFirstButton,mSecondButton,mThirdButton,mFourthButton;
        private FrameLayout mFirstButtonLayout, mSecondButtonLayout, mThirdButtonLayout, mFourthButtonLayout;
        private LinearLayout expandViewLayout;

        private ImageView mDropDownButton;
        /**
         * Tracks whether the details section is open; it is set by the constructor and by the
         * drop-down toggle.
         */
        boolean isExpandViewShowing;

        /**
         * The four button listeners are created once per holder and reattached on each bind. Each
         * one reads the listener at tap time, so a listener set after binding is still reached,
         * and a tap with no listener set does nothing.
         */
        private View.OnClickListener mPageLikeListener = view -> {
            if (getBusinessPageListener() != null) {
                getBusinessPageListener().onPageLikeClicked();
            }
        };

        private View.OnClickListener mPageAddListener = view -> {
            if (getBusinessPageListener() != null) {
                getBusinessPageListener().onPageAddClicked();
            }
        };

        private View.OnClickListener mPageReportListener = view -> {
            if (getBusinessPageListener() != null) {
                getBusinessPageListener().onPageReportClicked();
            }
        };

        private View.OnClickListener mMoreClickListener = view -> {
            if (getBusinessPageListener() != null) {
                getBusinessPageListener().onMoreClicked(view);
            }
        };

        BusinessPageHolder(View view) {
            super(view);
            mView = view;

            mCoverImage = view.findViewById(R.id.id_business_about_header_imageView);
            mAvatarImage = view.findViewById(R.id.id_business_profile_imageView);
            mBusinessNameText = view.findViewById(R.id.id_business_name_textView);
            mBusinessBioText = view.findViewById(R.id.id_page_bio_textview);
            mFirstButtonLayout = view.findViewById(R.id.id_first_btn_layout);
            mSecondButtonLayout = view.findViewById(R.id.id_second_btn_layout);
            mThirdButtonLayout = view.findViewById(R.id.id_third_btn_layout);
            mFourthButtonLayout = view.findViewById(R.id.id_fourth_btn_layout);
            mFirstButton = view.findViewById(R.id.id_profile_first_button);
            mSecondButton = view.findViewById(R.id.id_profile_second_button);
            mThirdButton = view.findViewById(R.id.id_profile_third_button);
            mFourthButton = view.findViewById(R.id.id_profile_fourth_button);
            mDropDownButton = view.findViewById(R.id.id_business_title_drop_down_btn);
            expandViewLayout = view.findViewById(R.id.id_expand_details_layout);
            // The details section starts collapsed and unselected.
            expandViewLayout.setVisibility(View.GONE);
            expandViewLayout.setSelected(false);
            isExpandViewShowing = false;
            // Toggles on the section's current visibility rather than on isExpandViewShowing.
            // VISIBLE collapses the section and turns the arrow to -90 degrees; GONE expands it
            // and turns the arrow to 0. Any other visibility leaves everything unchanged.
            mDropDownButton.setOnClickListener(v -> {
                if(expandViewLayout.getVisibility() == View.VISIBLE){
                    expandViewLayout.setSelected(false);
                    expandViewLayout.setVisibility(View.GONE);
                    isExpandViewShowing = false;
                    mDropDownButton.setRotation(-90.0f);
                }else if(expandViewLayout.getVisibility() == View.GONE){
                    expandViewLayout.setSelected(true);
                    expandViewLayout.setVisibility(View.VISIBLE);
                    mDropDownButton.setRotation(0.0f);
                    isExpandViewShowing = true;
                }
            });

        }

        @Override
        public void populateForBusinessPage(Page page) {
            super.populateForBusinessPage(page);
            Context context = mView.getContext();
            // Binding does nothing when the page or the context is null, so the views keep what
            // they showed before.
            if (context != null && page != null) {
                Resources resources = context.getResources();

                mBusinessNameText.setText(page.getName());
                mBusinessBioText.setText(page.getAbout());
                mBusinessNameText.setText(page.getName());
                mCoverImage.showImage(page.getCoverURL());
                mAvatarImage.showImage(page.getAvatarURL());

                // Every button is hidden and stripped of its click listener before being rebuilt,
                // so a holder reused for another page keeps no button or listener from the
                // previous one. The third button is never shown again below, so it stays hidden.
                mFirstButtonLayout.setVisibility(View.GONE);
                mSecondButtonLayout.setVisibility(View.GONE);
                mThirdButtonLayout.setVisibility(View.GONE);
                mFourthButtonLayout.setVisibility(View.GONE);
                expandViewLayout.setVisibility(View.GONE);
                // Binding always collapses the details section and resets the arrow to its
                // collapsed angle.
                mDropDownButton.setRotation(-90.0f);
                mFirstButtonLayout.setOnClickListener(null);
                mSecondButtonLayout.setOnClickListener(null);
                mThirdButtonLayout.setOnClickListener(null);
                mFourthButtonLayout.setOnClickListener(null);

                // The like button is shown for every non-null page. Only its label depends on
                // isLikeStatus; the color, icon and listener are the same in both states.
                mFirstButtonLayout.setVisibility(View.VISIBLE);
                if (page.isLikeStatus()) {
                    mFirstButton.setText(resources.getString(R.string.profile_page_liked));
                } else {
                    mFirstButton.setText(resources.getString(R.string.profile_page_like));
                }
                mFirstButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                Drawable firstDrawable = ContextCompat.getDrawable(context, R.drawable.profile_page_like);
                mFirstButton.setCompoundDrawablesWithIntrinsicBounds(null, null, firstDrawable, null);
                mFirstButtonLayout.setOnClickListener(mPageLikeListener);

                mSecondButtonLayout.setVisibility(View.VISIBLE);
                // An admin gets an add button wired to onPageAddClicked, and anyone else gets a
                // report button. getMemberRole must not return null here, because equals is called
                // on it.
                if(page.getMemberRole().equals(Profile.MemberRole.admin)){
                    mSecondButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    mSecondButton.setText(mView.getContext().getResources().getString(R.string.add));
                    Drawable addDrawable = ContextCompat.getDrawable(mView.getContext(),R.drawable.profile_group_join);
                    mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null,null,addDrawable,null);
                    mSecondButtonLayout.setOnClickListener(mPageAddListener);
                }else {
                    mSecondButton.setTextColor(ContextCompat.getColor(context, R.color.profile_friends_button_textcolor));
                    // A non-admin viewing a page that is already reported sees the reported label
                    // with no click action. The listener was cleared above and is attached only in
                    // the not-reported branch.
                    if (page.isReported()) {
                        mSecondButton.setText(mView.getContext().getResources().getString(R.string.profile_reported));
                    } else {
                        mSecondButton.setText(mView.getContext().getResources().getString(R.string.profile_report));
                        mSecondButtonLayout.setOnClickListener(mPageReportListener);
                    }
                    Drawable reportDrawable = ContextCompat.getDrawable(context, R.drawable.profile_group_report);
                    mSecondButton.setCompoundDrawablesWithIntrinsicBounds(null, null, reportDrawable, null);
                }

                // The more button appears only when moreDetails is non-null and non-empty;
                // otherwise it stays hidden from the reset above.
                if (page.getMoreDetails()!=null && !page.getMoreDetails().isEmpty()) {
                    mFourthButtonLayout.setVisibility(View.VISIBLE);
                    mFourthButton.setText(mView.getContext().getResources().getString(R.string.profile_more));
                    mFourthButton.setTextColor(ContextCompat.getColor(context, R.color.profile_friends_button_textcolor));
                    Drawable messageDrawable = ContextCompat.getDrawable(mView.getContext(),R.drawable.profile_group_more);
                    mFourthButton.setCompoundDrawablesWithIntrinsicBounds(null,null,messageDrawable,null);
                    mFourthButtonLayout.setOnClickListener(mMoreClickListener);
                }

                // These listeners capture this page, so each bind replaces them and a tap reports
                // the page bound most recently.
                mCoverImage.setOnClickListener(view -> {
                    if (getBusinessPageListener() != null) {
                        getBusinessPageListener().onCoverImageClicked(page);
                    }
                });
                mAvatarImage.setOnClickListener(view -> {
                    if(getBusinessPageListener() != null) {
                        getBusinessPageListener().onAvatarClicked(page);
                    }
                });
            }
        }
    }
}

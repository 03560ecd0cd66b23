/*
 * Shows a business page's general settings as a full-width card in a RecyclerView: published or
 * unpublished, whether visitors may post, and two sub-options that can only change while posting
 * is allowed. initViews wraps the card in a BusinessPageHolder, whose constructor wires a click
 * listener to every option. Each option is a text view, and its selected state is the only record
 * of the choice. populateForBusinessPage clears every option and then selects from the Page's
 * status strings. The save click reads the selected states and passes them to the listener
 * returned by getBusinessPageListener.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.widgets.CustomTextView;

public class BusinessSettingsGeneralLayout extends CardView {
    public BusinessSettingsGeneralLayout(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.business_settings_general_layout, this);
        // RecyclerView layout params are used because the card is a list row: it fills the
        // parent's width and wraps its content's height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    /**
     * Returns a new holder on each call, so each call binds the views and wires the listeners
     * again.
     */
    public BusinessPageHolder initViews() {
        BusinessPageHolder holder = new BusinessPageHolder(this);
        return holder;
    }

    /**
     * Radio buttons and checkboxes are imitated with the selected state of plain text views, so
     * every rule about which options exclude which lives in the listeners below.
     */
    public static class BusinessPageHolder extends BaseViewHolder {
        private CustomTextView mPublishedRadioText;
        private CustomTextView mUnPublishRadioText;
        private CustomTextView mAllowPostsRadioText;
        private CustomTextView mAllowPhotoVideoCheckbox;
        private CustomTextView mReviewPostsCheckbox;
        private CustomTextView mDisablePostsRadioText;

        BusinessPageHolder(View itemView) {
            super(itemView);

            // If an id is missing from the inflated layout, findViewById returns null and the
            // matching setOnClickListener call below throws a NullPointerException.
            mPublishedRadioText = itemView.findViewById(R.id.id_page_published_text);
            mUnPublishRadioText = itemView.findViewById(R.id.id_page_unpublished_text);
            mAllowPostsRadioText = itemView.findViewById(R.id.id_visitor_allow_text);
            mAllowPhotoVideoCheckbox = itemView.findViewById(R.id.id_visitor_allow_photo_checkbox);
            mReviewPostsCheckbox = itemView.findViewById(R.id.id_visitor_allow_review_checkbox);
            mDisablePostsRadioText = itemView.findViewById(R.id.id_disable_posts_text);
            CustomTextView mSaveText = itemView.findViewById(R.id.id_save_text);

            // Publish and unpublish share one listener, which branches on the clicked view's id so
            // that only one of the two is selected.
            mPublishedRadioText.setOnClickListener(publishListener);
            mUnPublishRadioText.setOnClickListener(publishListener);
            mAllowPostsRadioText.setOnClickListener(allowListener);
            mAllowPhotoVideoCheckbox.setOnClickListener(allowPhotoListener);
            mReviewPostsCheckbox.setOnClickListener(reviewListener);
            mDisablePostsRadioText.setOnClickListener(disableListener);
            mSaveText.setOnClickListener(saveListener);
        }

        /**
         * Instance field initializers run after super(itemView) and before the rest of the
         * constructor body, so these listeners already exist when the constructor assigns them.
         */
        private View.OnClickListener publishListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.id_page_published_text) {
                    mPublishedRadioText.setSelected(true);
                    mUnPublishRadioText.setSelected(false);
                } else if (view.getId() == R.id.id_page_unpublished_text) {
                    mPublishedRadioText.setSelected(false);
                    mUnPublishRadioText.setSelected(true);
                }
            }
        };

        private View.OnClickListener allowListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing allow does not bring the sub-options back; they stay as they were left,
                // for example cleared by an earlier disable.
                mAllowPostsRadioText.setSelected(true);
                mDisablePostsRadioText.setSelected(false);
            }
        };

        private View.OnClickListener allowPhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A sub-option toggles only while allow is selected; after disable, tapping the
                // photo checkbox changes nothing.
                if (mAllowPostsRadioText.isSelected()) {
                    mAllowPhotoVideoCheckbox.setSelected(!mAllowPhotoVideoCheckbox.isSelected());
                }
            }
        };

        private View.OnClickListener reviewListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAllowPostsRadioText.isSelected()) {
                    mReviewPostsCheckbox.setSelected(!mReviewPostsCheckbox.isSelected());
                }
            }
        };

        private View.OnClickListener disableListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable also clears both sub-options, so a save right after disable sends false
                // for photo/video and for review.
                mDisablePostsRadioText.setSelected(true);
                mAllowPostsRadioText.setSelected(false);
                mAllowPhotoVideoCheckbox.setSelected(false);
                mReviewPostsCheckbox.setSelected(false);
            }
        };

        private View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unpublish and disable are not sent. They are inferred from false, so a page with
                // neither publish option selected saves the same as an unpublished one.
                boolean isPublished = mPublishedRadioText.isSelected();
                boolean allowPosts = mAllowPostsRadioText.isSelected();
                boolean allowPhotoVideo = mAllowPhotoVideoCheckbox.isSelected();
                boolean allowReview = mReviewPostsCheckbox.isSelected();

                // Without a listener the save click does nothing.
                if (getBusinessPageListener() != null) {
                    getBusinessPageListener().onGeneralSaveClicked(isPublished, allowPosts, allowPhotoVideo, allowReview);
                }
            }
        };

        @Override
        public void populateForBusinessPage(Page page) {
            super.populateForBusinessPage(page);

            // A null page leaves the previous selections in place, because this return comes
            // before the reset.
            if (page == null)
                return;

            // Holders are reused across pages, so every option is cleared first; otherwise a
            // status that matches neither value would keep the previous page's choice.
            mPublishedRadioText.setSelected(false);
            mUnPublishRadioText.setSelected(false);
            mAllowPostsRadioText.setSelected(false);
            mAllowPhotoVideoCheckbox.setSelected(false);
            mReviewPostsCheckbox.setSelected(false);
            mDisablePostsRadioText.setSelected(false);

            if (page.getPublishStatus().equals(Page.PageVisibility.publish.toString())) {
                mPublishedRadioText.setSelected(true);
            } else if (page.getPublishStatus().equals(Page.PageVisibility.unpublished.toString())) {
                mUnPublishRadioText.setSelected(true);
            }

            if (page.getVisitorPostStatus().equals(Page.VisitorPosts.allow.toString())) {
                mAllowPostsRadioText.setSelected(true);
                // The photo and review flags are applied only under allow; with disable they stay
                // cleared even if the page's flags are true.
                if (page.isAllowPhotos()) {
                    mAllowPhotoVideoCheckbox.setSelected(true);
                }
                if (page.isAllowReviews()) {
                    mReviewPostsCheckbox.setSelected(true);
                }
            } else if (page.getVisitorPostStatus().equals(Page.VisitorPosts.disable.toString())) {
                mDisablePostsRadioText.setSelected(true);
            }
        }
    }
}

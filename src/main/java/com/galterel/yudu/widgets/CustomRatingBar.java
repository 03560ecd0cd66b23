/*
 * Five-star rating control built from an inflated layout of five ImageViews. It shows full, half
 * or empty drawables for a double rating. Attributes set the spacing between stars, whether taps
 * change the rating, whether half stars appear, and the three drawables. setRating clamps the
 * value to 5 and repaints. A tap on a star sets that whole-number rating, when touch is enabled,
 * and repaints through setRatingImage.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galterel.yudu.R;
import com.galterel.yudu.utils.AppUtils;

public class CustomRatingBar extends FrameLayout {

    private ImageView mStar1Image, mStar2Image, mStar3Image, mStar4Image, mStar5Image;
    private Drawable mIconSelected;
    private Drawable mIconHalf;
    private Drawable mIconNormal;
    /**
     * init overwrites this with the attribute value, whose default is false, so taps are ignored
     * unless enabled in XML.
     */
    private boolean isTouchable = true;
    private double mRating, mMaxRating;
    private boolean hasHalfSelection = false;

    /**
     * The tapped star is found by comparing view ids, so the layout needs five distinct ids.
     * Tapping the third star sets 3.0.
     */
    OnClickListener imageListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!isTouchable){
                return;
            }
            if (view.getId() == mStar1Image.getId()) {
                mRating = 1;
            } else if (view.getId() == mStar2Image.getId()) {
                mRating = 2;
            } else if (view.getId() == mStar3Image.getId()) {
                mRating = 3;
            } else if (view.getId() == mStar4Image.getId()) {
                mRating = 4;
            } else if (view.getId() == mStar5Image.getId()) {
                mRating = 5;
            }
            setRatingImage();
        }
    };

    public CustomRatingBar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root's layout attributes are dropped.
        // addView later gives it default FrameLayout parameters.
        View rate = inflater.inflate(R.layout.rating_bar_custom_layout, null);
        mStar1Image = rate.findViewById(R.id.id_star_1_image);
        mStar2Image = rate.findViewById(R.id.id_star_2_image);
        mStar3Image = rate.findViewById(R.id.id_star_3_image);
        mStar4Image = rate.findViewById(R.id.id_star_4_image);
        mStar5Image = rate.findViewById(R.id.id_star_5_image);
        mMaxRating = 5;

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CustomRatingBar);
        // styleable indices: 5 = padding, 4 = touchable, 0 = half selection,
        // 2 = normal icon, 3 = selected icon, 1 = half icon
        final int padding = a.getDimensionPixelSize(
                5,
                (int) AppUtils.dp2px(context.getResources(), 4f));
        isTouchable = a.getBoolean(4, false);
        hasHalfSelection = a.getBoolean(0, false);
        // An icon attribute that is not set yields null, which leaves that star state blank.
        mIconNormal = a.getDrawable(2);
        mIconSelected = a.getDrawable(3);
        mIconHalf = a.getDrawable(1);

        a.recycle();

        mStar1Image.setOnClickListener(imageListener);
        mStar2Image.setOnClickListener(imageListener);
        mStar3Image.setOnClickListener(imageListener);
        mStar4Image.setOnClickListener(imageListener);
        mStar5Image.setOnClickListener(imageListener);

        // Only the first four stars get right padding, which spaces them apart without a gap after
        // the fifth.
        mStar1Image.setPadding(0, 0, padding, 0);
        mStar2Image.setPadding(0, 0, padding, 0);
        mStar3Image.setPadding(0, 0, padding, 0);
        mStar4Image.setPadding(0, 0, padding, 0);

        addView(rate);
        // Starting at 0 draws all five stars in the normal icon.
        setRating(0);
    }

    /**
     * Only the upper bound is clamped; values at or below 0 show five empty stars.
     */
    public void setRating(double rating) {
        mRating = rating;
        if (mRating > mMaxRating) {
            mRating = mMaxRating;
        }
        setRatingImage();
    }

    private void setRatingImage() {
        // All stars are reset first, then upgraded by rising thresholds, and later checks
        // overwrite earlier ones. Example: 3.7 with half selection gives three full stars, a half
        // fourth and an empty fifth. Without half selection, it gives three full stars. A rating
        // of 0.5 shows no half star, because star one has no half check.
        mStar1Image.setImageDrawable(mIconNormal);
        mStar2Image.setImageDrawable(mIconNormal);
        mStar3Image.setImageDrawable(mIconNormal);
        mStar4Image.setImageDrawable(mIconNormal);
        mStar5Image.setImageDrawable(mIconNormal);

        if (mRating >= 1) {
            mStar1Image.setImageDrawable(mIconSelected);
        }
        if (hasHalfSelection && (mRating >= 1.5)) {
            mStar2Image.setImageDrawable(mIconHalf);
        }
        if (mRating >= 2) {
            mStar2Image.setImageDrawable(mIconSelected);
        }
        if (hasHalfSelection && (mRating >= 2.5)) {
            mStar3Image.setImageDrawable(mIconHalf);
        }
        if (mRating >= 3) {
            mStar3Image.setImageDrawable(mIconSelected);
        }
        if (hasHalfSelection && (mRating >= 3.5)) {
            mStar4Image.setImageDrawable(mIconHalf);
        }
        if (mRating >= 4) {
            mStar4Image.setImageDrawable(mIconSelected);
        }
        if (hasHalfSelection && (mRating >= 4.5)) {
            mStar5Image.setImageDrawable(mIconHalf);
        }
        if (mRating >= 5) {
            mStar5Image.setImageDrawable(mIconSelected);
        }
    }
}

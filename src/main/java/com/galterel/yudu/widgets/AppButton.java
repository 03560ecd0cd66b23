/*
 * Button that paints its own flat, rounded, stroked background and dims to half opacity while
 * pressed. Construction reads the fill color, corner radius and stroke color from styled
 * attributes and passes the colors to update, which builds the background. update can be called
 * again later to recolor the button, and it reuses the stored radius. applyTextColors turns the
 * four text color fields into a state-based text color.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.galterel.yudu.R;

public class AppButton extends AppCompatButton {

    private int mNormalTextColor;
    private int mDisabledTextColor;
    private int mPressedTextColor;
    private int mSelectedTextColor;
    /**
     * Corner radius in pixels. It is read once at construction and reused by every update call, so
     * it must be assigned before update first runs.
     */
    private float mDefaultCornerRadius;

    public AppButton(Context context) {
        super(context);
        initView(context, null);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attributes that are not set fall back to 0. With none set, fill and stroke are both
        // transparent color 0 and the corners stay square.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AppButton);
        if(attributes != null) {
            // styleable indices: 0 = fill color, 1 = corner radius, 2 = stroke color
            mDefaultCornerRadius = attributes.getDimension(1, 0);
            update(attributes.getColor(0, 0), attributes.getColor(2, 0));
            attributes.recycle();
        }

        setAllCaps(false);
        // Removing the state list animator drops the default press elevation animation, so the
        // alpha change in onTouchEvent is the only press feedback.
        setStateListAnimator(null);
    }

    public void update(int fillColor, int strokeColor)
    {
        // Both gradient stops use the same color, so the TOP_BOTTOM gradient renders as a flat
        // fill.
        int[] colors =  {fillColor, fillColor};
        GradientDrawable drawable = new GradientDrawable
                (GradientDrawable.Orientation.TOP_BOTTOM,colors);
        drawable.setCornerRadius(mDefaultCornerRadius);
        // The stroke width comes from a dimension resource in pixels; a stroke color of 0 leaves
        // the border invisible.
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.default_stroke_width), strokeColor);
        setBackgroundColor(Color.TRANSPARENT);
        setBackground(drawable);
    }

    public void applyTextColors() {
        int[] textViewColors = {
                mSelectedTextColor,
                mPressedTextColor,
                mNormalTextColor,
                mDisabledTextColor,
        };
        // ColorStateList uses the first state set that matches, so order matters: selected wins
        // over pressed, pressed over plain enabled, and the empty set catches the rest, which is
        // the disabled case.
        int[][] textViewStates = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        setTextColor(new ColorStateList(textViewStates, textViewColors));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event dims the button to 0.5. Up, cancel or hover exit (action 10) restore full
        // alpha, and so does a move that leaves the measured bounds, so dragging off the button
        // undims it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == 10 /* ACTION_HOVER_EXIT */) {
            setAlpha(1f);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getY() < 0 || event.getX() > this.getMeasuredWidth() || event.getY() > this.getMeasuredHeight())) {
            setAlpha(1f);
        }
        // Passing the event on keeps the normal click handling and pressed state; the alpha change
        // is only visual.
        return super.onTouchEvent(event);
    }
}

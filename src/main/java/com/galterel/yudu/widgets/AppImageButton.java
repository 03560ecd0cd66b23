/*
 * Image button with a transparent background that dims to half opacity while a finger is down and
 * restores full opacity on release, cancel, hover exit or a drag outside its bounds.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

public class AppImageButton extends AppCompatImageButton {

    public AppImageButton(Context context) {
        super(context);
        initialize(context);
    }

    public AppImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AppImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Clearing the background leaves only the image visible, so the alpha change is the only
        // press feedback.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared without masking, so only single-pointer action values match.
        // Moves are checked against the measured width and height.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.5f);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == 10 /* ACTION_HOVER_EXIT */) {
            setAlpha(1f);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && (event.getX() < 0 || event.getY() < 0 || event.getX() > this.getMeasuredWidth() || event.getY() > this.getMeasuredHeight())) {
            setAlpha(1f);
        }
        return super.onTouchEvent(event);
    }

}

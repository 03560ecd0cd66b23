/*
 * RecyclerView that stops intercepting a touch gesture once it turns out mostly horizontal, so
 * children such as horizontal lists keep receiving it. Each gesture starts at ACTION_DOWN, which
 * records the start point and resets the flag; a move whose horizontal displacement exceeds its
 * vertical one sets the flag, after which the rest of the gesture bypasses RecyclerView's own
 * interception.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalRecyclerView extends RecyclerView {

    /**
     * True once the current gesture has been judged horizontal; reset on each ACTION_DOWN.
     */
    private boolean mIsScrolling;

    public VerticalRecyclerView(Context context) {
        super(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handle touch action events if the view is scrolling or stop scrolling.
     * Horizontal moves are not intercepted so they reach the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);


        switch (action){
            case MotionEvent.ACTION_DOWN:
                mIsScrolling = false;
                startX = event.getX();
                startY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Once flagged, later events skip super, so RecyclerView does not start its own
                // drag for this gesture.
                if( mIsScrolling) return false;
                float difference_x = Math.abs(event.getX() - startX);
                float difference_y = Math.abs(event.getY() - startY);
                // E.g. a move 30 px sideways and 10 px down sets the flag and returns false; equal
                // displacement counts as vertical and is left to super.
                if(difference_x > difference_y){
                    mIsScrolling = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if( mIsScrolling) return false;
                mIsScrolling = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                if( mIsScrolling) return false;
                mIsScrolling = false;
                break;

            case MotionEvent.ACTION_OUTSIDE:
                if( mIsScrolling) return false;
                mIsScrolling = false;
                break;
        }


        return super.onInterceptTouchEvent(event);
    }


    /**
     * Touch-down coordinates in view pixels, compared against each later move.
     */
    private float startX;
    private float startY;


}

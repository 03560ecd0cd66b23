/*
 * Shows a drawable scaled to fit and centred in the view, with the user's zoom and pan kept in
 * mMatrix and applied after that fit. Pinches arrive through the ScaleGestureDetector, and
 * one-finger drags translate mMatrix. Every change, new drawable or size change ends in
 * updateMatrix, which rebuilds the image matrix and shifts mMatrix so the image is centred when
 * smaller than the view and leaves no edge gap when larger.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view fitting its image to the view, zoomed by pinching (1x to 4x) and panned by dragging.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Zoom and pan applied on top of the fit-to-view matrix.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Zoom relative to the fit; onScale keeps it between 1 and 4, and a new drawable resets it to
     * 1.
     */
    private float mScale = 1f;
    private final PointF mLast = new PointF();
    private final ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total scale, then turns it back into a step; e.g. at mScale 3.5 a
                // gesture factor of 1.5 would give 5.25, clamped to 4, so the step is 4 / 3.5 ≈
                // 1.143.
                float factor = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor())) / mScale;
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor before the fields are set.
        if (mMatrix != null) {
            // A new image starts unzoomed and unpanned.
            mMatrix.reset();
            mScale = 1f;
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is rebuilt here.
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so pinches are tracked; the switch below handles
        // drags.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A zoomed image keeps the drag from the parent, e.g. a ViewPager.
                getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch running, so a pinch's movement is not
                // also applied as a drag.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    updateMatrix();
                }
                // Updated even when not panning, so the first drag move after a pinch does not
                // jump.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Tracking moves to pointer 0, or to pointer 1 when pointer 0 is the one lifting.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(index), event.getY(index));
                break;
        }
        return true;
    }

    /**
     * Fits the image, applies the zoom and pan, and keeps the image centred or covering the view.
     */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        // Nothing can be fitted until there is an image with a size and the view is laid out.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0)
            return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mMatrix);
        // The rectangle now holds the image's on-screen bounds after fit, zoom and pan.
        matrix.mapRect(rect);
        float dx = correction(rect.left, rect.right, getWidth());
        float dy = correction(rect.top, rect.bottom, getHeight());
        // The shift also goes into mMatrix, so later gestures start from the corrected position.
        mMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Shift along one axis: centres an image no larger than the view, otherwise closes a gap at
     * either end. With size 100: span 10..70 gives (100-10-70)/2 = 10; span 10..150 gives -10;
     * span -60..80 gives 20.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size)
            return (size - start - end) / 2;
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }
}

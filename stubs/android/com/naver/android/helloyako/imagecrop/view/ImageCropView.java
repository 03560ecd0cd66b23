// Stand-in for the ImageCropView library view: shows an image file and crops its centre at the set aspect ratio.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {

    private Bitmap mBitmap;
    private int mAspectX = 1;
    private int mAspectY = 1;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int aspectRatioWidth, int aspectRatioHeight) {
        mAspectX = aspectRatioWidth;
        mAspectY = aspectRatioHeight;
    }

    public void setImageFilePath(String imageFilePath) {
        mBitmap = BitmapFactory.decodeFile(imageFilePath);
        setImageBitmap(mBitmap);
    }

    /**
     * The view has no zoom gestures, so it is never scaling.
     */
    public boolean isChangingScale() {
        return false;
    }

    /**
     * The largest centred part of the image at the aspect ratio, or null without an image.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null)
            return null;
        int width = Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mAspectX / mAspectY);
        int height = width * mAspectY / mAspectX;
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - width) / 2, (mBitmap.getHeight() - height) / 2, width, height);
    }
}

/*
 * Wraps an ImageView, a centred "no image" text view and a centred progress bar in a
 * RelativeLayout, all configured once from XML attributes in init. Bitmaps the view displays from
 * Glide loads, resources and files pass through setImageBitmap(Bitmap), which crops them to a
 * circle or rounds their corners according to the geometry attribute. Shaping sizes its output to
 * the inner ImageView, so it falls back to layout params before layout and returns the input
 * unchanged when no positive size is known; onSizeChanged then reshapes the shown bitmap once a
 * real size arrives. The progress bar is made visible while a Glide request runs and hidden again
 * in its callbacks.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galterel.yudu.R;

import java.io.File;

/**
 * Custom ImageView built on top of a RelativeLayout
 * Has styleable attributes to show either a circular image or a normal rectangular image with
 * rounded corners
 * Can add a border to the circular image
 */
public class QImageView extends RelativeLayout {

    //Used to notify calling activities or fragment that the image has been downloaded
    public abstract static class ImageDownloadListener {
        // Callbacks
        public abstract void onDownloadFailed();

        /**
         * Receives the decoded bitmap; from downloadImage it is never placed in this view, and
         * from showImage it is the raw Glide resource, which has already been shaped and shown by
         * the time this runs.
         */
        public abstract void onDownloadComplete(Bitmap bitmap);
    }

    private ImageView mImageView;
    private CustomTextView mTextView;
    private ProgressBar mProgressBar;
    /**
     * Border stroke width in pixels; together with mBorderColor it is only used for circular
     * geometry, and zero (the default) disables the border.
     */
    private int mBorderWidth;
    /**
     * Border colour as ARGB; 0, the default when the attribute is absent, disables the border in
     * getRoundedShape.
     */
    private int mBorderColor;
    /**
     * Optional placeholder shown at the start of each showImage call; when null, showImage clears
     * the image instead.
     */
    private Drawable mPlaceholderDrawable;
    /**
     * Style name from XML, mapped to a platform progress bar style attribute by
     * returnProgressbarStyle.
     */
    private String mProgressBarStyle;
    /**
     * "circular" or "rectangle" selects shaping in setImageBitmap and onSizeChanged; null or any
     * other value leaves bitmaps unshaped.
     */
    private String mGeometry;
    /**
     * Scale type name from XML, mapped by returnScaleType.
     */
    private String mScaleType;

    public QImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public QImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public QImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // defStyle is passed as the default style attribute, so a theme-level style can supply
        // these values when the layout omits them.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.QImageView, defStyle, 0
        );

        mBorderWidth = a.getDimensionPixelSize(
                R.styleable.QImageView_borderWidth,
                0
        );
        mBorderColor = a.getColor(
                R.styleable.QImageView_borderColor,
                0
        );
        mPlaceholderDrawable = a.getDrawable(
                R.styleable.QImageView_placeholder
        );
        mProgressBarStyle = a.getString(
                R.styleable.QImageView_progressBarStyle
        );
        mGeometry = a.getString(
                R.styleable.QImageView_geometry
        );
        mScaleType = a.getString(
                R.styleable.QImageView_scaleType
        );

        // All attributes must be read before setupView, because returnScaleType and
        // returnProgressbarStyle read mScaleType and mProgressBarStyle there; after recycle the
        // TypedArray must not be read again.
        a.recycle();
        setupView(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //Reshape the current image to the new size
        if (w != 0 && h != 0) {

            // Only a BitmapDrawable exposes a bitmap to reshape; any other drawable, or no
            // drawable, is left as it is.
            if (mGeometry != null && mImageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) mImageView.getDrawable()).getBitmap();
                if (mGeometry != null && mGeometry.equals("circular") && bitmap != null) {
                    mImageView.setImageBitmap(getRoundedShape(bitmap));

                } else if (mGeometry != null && mGeometry.equals("rectangle") && bitmap != null) {
                    mImageView.setImageBitmap(getCorneredRectangleBitmap(bitmap));
                }
            }
        }
    }

    private void setupView(Context context) {
        // Children are added in drawing order: the image at the bottom, then the text, then the
        // progress bar on top.
        mImageView = new ImageView(context);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setScaleType(returnScaleType());
        addView(mImageView);

        mTextView = new CustomTextView(context);
        mTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView);
        mTextView.setText(context.getResources().getString(R.string.no_image));
        mTextView.setTextColor(Color.WHITE);
        mTextView.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value addRule expects to switch a verb rule on, so the
        // bar is centred in this layout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // The third argument is a style attribute, so the bar takes whatever style the current
        // theme assigns to that attribute.
        mProgressBar = new ProgressBar(context, null, returnProgressbarStyle());
        mProgressBar.setLayoutParams(params);
        addView(mProgressBar);
        mProgressBar.setVisibility(INVISIBLE);
    }

    //Downloads an image but does not set it to the image view
//It is just downloaded and returned by the call back function
    public void downloadImage(final String urlString, final ImageDownloadListener listener) {

        // A null URL or context reports failure at once and starts no request; an empty string,
        // unlike in showImage, still goes to Glide.
        if (urlString == null || mImageView.getContext() == null) {
            if (listener != null) {
                listener.onDownloadFailed();
            }
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        // Loads into a SimpleTarget instead of mImageView, so the bitmap only reaches the caller
        // through the listener and the view keeps showing what it already had.
        Glide.with(mImageView.getContext()).asBitmap().load(urlString).apply(new RequestOptions()
                .centerCrop()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mProgressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mProgressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDownloadComplete(bitmap);
                }
            }
        });

    }

    /**
     * Show the image in the image view
     *
     * @param urlString -  The url string to download and retrieve the image bitmap
     */
    public void showImage(final String urlString) {
        showImage(urlString, null);
    }

    public void clearImage() {
        // Hides the spinner as well as the image, so a cleared view shows neither.
        mProgressBar.setVisibility(View.INVISIBLE);
        mImageView.setImageBitmap(null);
    }

    public void showImage(final String urlString, final ImageDownloadListener listener) {

        // The placeholder goes through setImageBitmap so it gets the same circular or rounded
        // shape as the final image; without one, the previous image is cleared so it does not
        // linger while the new one loads.
        if (mPlaceholderDrawable != null) {
            setImageBitmap(drawableToBitmap(mPlaceholderDrawable));

        } else {
            mImageView.setImageBitmap(null);
        }

        // This check comes after the placeholder step, so a null or empty URL leaves the
        // placeholder in place and still reports failure.
        if (urlString == null || urlString.isEmpty() || mImageView.getContext() == null) {
            if (listener != null) {
                listener.onDownloadFailed();
            }
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);
        Glide.with(mImageView.getContext()).asBitmap().load(urlString).apply(new RequestOptions()
                .placeholder(mPlaceholderDrawable)).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                mProgressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDownloadFailed();
                }
                // Returning false lets Glide go on to its normal failure handling for mImageView.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                mProgressBar.setVisibility(View.GONE);
                // The resource is shaped and set by hand here rather than by Glide.
                setImageBitmap(resource);
                if (listener != null) {
                    listener.onDownloadComplete(resource);
                }
                // Returning true tells Glide the resource is handled, so Glide does not set the
                // unshaped bitmap into mImageView over the shaped one set above.
                return true;
            }
        }).into(mImageView);
    }

    /**
     * Show the image in the image view from the resources
     *
     * @param id - The id of the drawable file
     */
    public void showStaticImage(int id){
        if(getContext() == null)
            return;
        // decodeResource returns null for resources it cannot decode as a bitmap, such as vector
        // drawables; setImageBitmap then clears the image.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),id);
        setImageBitmap(bitmap);
    }

    /**
     * Set a bitmap the Image view
     *
     * @param bitmap -  The bitmap image if you already have a bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap skips shaping and simply clears the image view.
        if (mGeometry != null && mGeometry.equals("circular") && bitmap != null) {
            mImageView.setImageBitmap(getRoundedShape(bitmap));

        } else if (mGeometry != null && mGeometry.equals("rectangle")  && bitmap != null) {
            mImageView.setImageBitmap(getCorneredRectangleBitmap(bitmap));

        } else {
            mImageView.setImageBitmap(bitmap);
        }

    }

    /**
     * Set a bitmap the Image view from a file
     *
     * @param urlString -  The string url from the file
     */
    public void setImageBitmap(String urlString) {

        // The string is a local file path, not a URL; a null, empty or nonexistent path changes
        // nothing and leaves the current image in place.
        if (urlString != null && !urlString.equals("")) {
            File imgFile = new File(urlString);

            if (imgFile.exists()) {

                // decodeFile yields null when the file is not a decodable image, which then clears
                // the image view.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                setImageBitmap(myBitmap);
            }
        }
    }

    /**
     * Allow the image to adjust its bounds against the image view set
     *
     * @param bool - allow adjustment of view bounds
     */
    public void setImageAdjustViewBounds(boolean bool) {
        mImageView.setAdjustViewBounds(bool);
    }

    /**
     * Remove the image from the image view
     */
    public void removeImage() {
        mImageView.setImageDrawable(null);
    }


    /**
     * Static helper for any ImageView: loads a local file through Glide by its file Uri, with no
     * geometry shaping or progress bar; nothing happens for a null, empty or missing path.
     */
    public static void setBitmapToImageView(Context context,String bitmapPathUrl, ImageView imgView) {

        if (bitmapPathUrl != null && !bitmapPathUrl.equals("")) {
            File imgFile = new File(bitmapPathUrl);

            if (imgFile.exists()) {

                Uri uri = Uri.fromFile(imgFile);
                Glide.with(context).load(uri).into(imgView);
            }
        }

    }

    /**
     * Crop the given bitmap into a circle
     * The bitmap is based on the mImageView Width and Height
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        if (getContext() == null) return scaleBitmapImage;

        // The output is sized to the inner ImageView, not the source bitmap. Before layout the
        // measured size is 0, so the explicit layout-param size is tried; MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2) are negative, so with setupView's MATCH_PARENT params the bitmap comes
        // back unshaped until onSizeChanged reshapes it.
        int targetWidth = mImageView.getMeasuredWidth();
        int targetHeight = mImageView.getMeasuredHeight();

        if (targetHeight <= 0 || targetWidth <= 0) {
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            targetWidth = params.width;
            targetHeight = params.height;
            if (targetHeight <= 0 || targetWidth <= 0) {
                return scaleBitmapImage;
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        float cx = (float) targetWidth / (float) 2;
        float cy = (float) targetHeight / (float) 2;
        // The radius is half the shorter side, e.g. a 200×100 view gives cx 100, cy 50 and r 50: a
        // 100-pixel circle centred in a transparent 200×100 bitmap.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, paint);
        // SRC_IN keeps source pixels only where the white circle already has alpha, so the bitmap
        // drawn next appears only inside the circle and the rest stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The centred square of the source is scaled to the whole target rectangle, so for a
        // non-square view it is stretched before the circle cuts it.
        canvas.drawBitmap(scaleBitmapImage, returnBitmapRectInSquare(scaleBitmapImage), new Rect(0, 0, targetWidth, targetHeight), paint);


        // The paint still carries SRC_IN, so the stroke only shows where the circle already has
        // pixels; of a stroke centred on radius r only the inner half is visible, e.g. about 4
        // pixels of an 8-pixel border width.
        if (mBorderColor != 0 && mBorderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mBorderColor);
            paint.setStrokeWidth(mBorderWidth);
            canvas.drawCircle(cx, cy, r, paint);
        }

        return targetBitmap;
    }

    /**
     * Get a bitmap rect object if the bitmap if not already a square in width and height or just the width if already a square
     *
     * @param bitmap - bitmap to check the rectangle of
     * @return - the Bitmap Rect object
     */

    private Rect returnBitmapRectInSquare(Bitmap bitmap) {

        Rect reSizeRect = null;
        if (bitmap == null)
            return null;

        // Picks the largest centred square: 300×200 gives sqrWidth (300-200)/2 = 50 and Rect(50,
        // 0, 250, 200); 200×300 gives Rect(0, 50, 200, 250). Integer division drops the odd pixel
        // of an odd difference, placing the square one pixel nearer the start.
        if (bitmap.getWidth() == bitmap.getHeight()) {
            reSizeRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            int sqrWidth = bitmap.getWidth() - bitmap.getHeight();
            sqrWidth = sqrWidth / 2;
            reSizeRect = new Rect(sqrWidth, 0, sqrWidth + bitmap.getHeight(), bitmap.getHeight());

        } else {
            int sqrHeight = bitmap.getHeight() - bitmap.getWidth();
            sqrHeight = sqrHeight / 2;
            reSizeRect = new Rect(0, sqrHeight, bitmap.getWidth(), sqrHeight + bitmap.getWidth());
        }

        return reSizeRect;
    }

    /**
     * Check the bitmap set as the source of this view and round its corners
     * The bitmap is based on the mImageView Width and Height
     */
    private Bitmap getCorneredRectangleBitmap(Bitmap scaledBitmapImage) {
        if (getContext() == null) return scaledBitmapImage;

        // Uses the same size lookup as getRoundedShape, returning the input unshaped when no
        // positive size is known.
        int targetWidth = mImageView.getMeasuredWidth();
        int targetHeight = mImageView.getMeasuredHeight();

        if (targetHeight <= 0 || targetWidth <= 0) {
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            targetWidth = params.width;
            targetHeight = params.height;
            if (targetHeight <= 0 || targetWidth <= 0) {
                return scaledBitmapImage;
            }
        }

        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this colour's full alpha matters: under SRC_IN it marks where the bitmap may show,
        // and its RGB never reaches the output.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        final RectF rectF = new RectF(rect);
        // Fixed corner radius in raw pixels, not scaled for screen density.
        final float roundPx = 20;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are the same, so the bitmap is not scaled: its top-left
        // targetWidth×targetHeight region is copied and any area it does not cover stays
        // transparent, e.g. a 1000×800 bitmap in a 400×300 view shows only its top-left 400×300
        // pixels.
        canvas.drawBitmap(scaledBitmapImage, rect, rect, paint);

        return output;
    }


    /**
     * Convert the default place holder drawable to bitmap
     */
    private Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable's own bitmap is returned as it is, not copied.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are rendered
        // into a 1×1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, otherwise the drawable renders into whatever bounds it
        // had before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    private ImageView.ScaleType returnScaleType() {

        // Null and any unrecognised name fall back to CENTER_CROP; names must match exactly,
        // including case.
        if (mScaleType == null) {
            return ImageView.ScaleType.CENTER_CROP;
        }

        if (mScaleType.equals("fitCenter")) {
            return ImageView.ScaleType.FIT_CENTER;

        } else if (mScaleType.equals("fitXY")) {
            return ImageView.ScaleType.FIT_XY;

        } else if (mScaleType.equals("fitStart")) {
            return ImageView.ScaleType.FIT_START;

        } else if (mScaleType.equals("fitEnd")) {
            return ImageView.ScaleType.FIT_END;

        } else if (mScaleType.equals("matrix")) {
            return ImageView.ScaleType.MATRIX;

        } else if (mScaleType.equals("center")) {
            return ImageView.ScaleType.CENTER;

        } else if (mScaleType.equals("centerInside")) {
            return ImageView.ScaleType.CENTER_INSIDE;
        }

        return ImageView.ScaleType.CENTER_CROP;
    }

    private int returnProgressbarStyle() {

        // Null or unknown names give the theme's default progressBarStyle attribute.
        if (mProgressBarStyle == null) {
            return android.R.attr.progressBarStyle;
        }

        switch (mProgressBarStyle) {
            case "small":
                return android.R.attr.progressBarStyleSmall;
            case "large":
                return android.R.attr.progressBarStyleLarge;
            case "large_inverse":
                return android.R.attr.progressBarStyleLargeInverse;
            case "small_inverse":
                return android.R.attr.progressBarStyleSmallInverse;
            case "inverse":
                return android.R.attr.progressBarStyleInverse;
            default:
                return android.R.attr.progressBarStyle;
        }
    }

    /**
     * Only stored: the new colour takes effect the next time getRoundedShape runs and does not
     * redraw the image already shown.
     */
    public void setBorderColor(int borderColor){
        mBorderColor=borderColor;
    }
}

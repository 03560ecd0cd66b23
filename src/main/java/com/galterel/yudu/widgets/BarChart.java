/*
 * View that draws hourly precipitation as vertical bars on a baseline, with each bar's
 * precipitation label below it and its hour label above it. When the list is empty, a centered
 * message is drawn instead. Callers fill the list from getHourForecastList and then call
 * reloadBarGraph, which works out the geometry from the view size. If the view has no size yet, a
 * flag makes onSizeChanged run the reload once a nonzero size arrives. onDraw uses only the stored
 * geometry.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;

import java.util.ArrayList;

public class BarChart extends View {

    /**
     * Message drawn at the center of the view when the forecast list is empty.
     */
    private static final String mNoValueString = "You don't have any previous data to draw here.";
    private Paint mTimeTextPaint, mBarPaint, mBarLinePaint;
    private float mBarWidth = 0, mWhiteWidth = 0;
    private float mLeftGraphOffset = 0;
    private float mTopGraphOffset = 0;
    private float mBottomGraphOffset = 0;
    private float mBarMaxHeight = 0;
    private Paint mNoGraphTextPaint;
    /**
     * Precipitation value that maps to the full bar height; reloadBarGraph sets it to 100.
     */
    private double mYHighestValue = 0;
    /**
     * Set when a reload is requested before layout, and cleared when onSizeChanged performs it.
     */
    private boolean mShouldReload = false;

    /**
     * Live list that onDraw iterates directly, so it must never be null.
     */
    private ArrayList<Weather.HourwiseForecast> mHourForecastList;

    public BarChart(Context context) {
        super(context);
        init(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {

        mHourForecastList = new ArrayList<>();
        mTimeTextPaint = new Paint();
        mBarPaint = new Paint();
        mBarLinePaint = new Paint();
        mNoGraphTextPaint = new Paint();

        mTimeTextPaint.setColor(ContextCompat.getColor(context, R.color.weather_current_chart_text));
        mTimeTextPaint.setStrokeWidth(1f);
        mTimeTextPaint.setTextAlign(Paint.Align.LEFT);
        mTimeTextPaint.setAntiAlias(true);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto_Light.ttf");
        mTimeTextPaint.setTypeface(tf);
        mTimeTextPaint.setTextSize(context.getResources().getDimension(R.dimen.weather_current_chart_text));

        mBarPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mBarPaint.setStrokeWidth(AppUtils.dp2px(getResources(), 1));
        mBarPaint.setTextAlign(Paint.Align.LEFT);

        mBarLinePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mBarLinePaint.setStrokeWidth(AppUtils.dp2px(getResources(), 1));
        mBarLinePaint.setTextAlign(Paint.Align.LEFT);

        mNoGraphTextPaint.setColor(ContextCompat.getColor(context, R.color.weather_current_chart_text));
        mNoGraphTextPaint.setStrokeWidth(1f);
        mNoGraphTextPaint.setTextAlign(Paint.Align.CENTER);
        mNoGraphTextPaint.setAntiAlias(true);
        Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto_Light.ttf");
        mNoGraphTextPaint.setTypeface(lightTypeface);
        mNoGraphTextPaint.setTextSize(context.getResources().getDimension(R.dimen.weather_current_chart_text));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pending reload runs only when both dimensions are nonzero. The flag is cleared
        // first, so one request triggers exactly one reload.
        if (w != 0 && h != 0) {
            if (mShouldReload) {
                mShouldReload = false;
                reloadBarGraph();
            }
        }
    }

    public void reloadBarGraph() {
        if (getWidth() == 0 || getHeight() == 0) {
            // not laid out yet; reload once a size is known
            mShouldReload = true;
            return;
        } else {
            int width = getWidth();
            // Margins are fractions of the view size. For a 400x200 view: left margin 44, top 35,
            // bottom 47.6, and bar height 200-82.6=117.4.
            mLeftGraphOffset = (float) (getWidth() * 0.11);
            mTopGraphOffset = (float) (getHeight() * 0.175);
            mBottomGraphOffset = (float) (getHeight() * 0.238);
            mBarMaxHeight = getHeight() - (mBottomGraphOffset + mTopGraphOffset);
            mYHighestValue = 100;
            if (mHourForecastList != null &&
                    !mHourForecastList.isEmpty()) {
                // Bar width comes from the screen width, not the view width, and the gap splits
                // the remaining space into four between five bars. Example: view and screen both
                // 1080 give bar 118.8, left margin 118.8 and gap (1080-594-118.8)/4=91.8.
                mBarWidth = (float) (DeviceUtils.getScreenWidth() * 0.11);
                mWhiteWidth = (width - (5 * mBarWidth) - mLeftGraphOffset) / 4;
                // Bars are drawn as thick lines, so the stroke width is the bar thickness,
                // centered on each bar's x.
                mBarPaint.setStrokeWidth((int)(mBarWidth));
                invalidate();
            } else {
                invalidate();
            }

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mHourForecastList.size() == 0) {
            int xPos = (canvas.getWidth() / 2);
            // Ascent is negative, so subtracting half of descent+ascent centers the text
            // vertically on the midline.
            int yPos = (int) ((canvas.getHeight() / 2) - ((mNoGraphTextPaint.descent() + mNoGraphTextPaint.ascent()) / 2));

            canvas.drawText(mNoValueString, xPos, yPos, mNoGraphTextPaint);

        } else {
            // The baseline sits at top margin plus bar height, which equals the view height minus
            // the bottom margin.
            canvas.drawLine(0f, mBarMaxHeight + mTopGraphOffset, getWidth(), mBarMaxHeight + mTopGraphOffset, mBarLinePaint);
            float xPos = mLeftGraphOffset;

            for (Weather.HourwiseForecast forecast : mHourForecastList) {
                // Precipitation is truncated to an int, then scaled against the highest value.
                // Example: 42.7 becomes 42, which gives 0.42 and, with 117.4 px, a bar of 49 px.
                float yPrecentage = ((int) (forecast.getPrecipitation()) - 0) / ((float) mYHighestValue - 0);
                int yPos = (int) (yPrecentage * mBarMaxHeight);
                // Each bar runs upward from the baseline by its scaled height.
                canvas.drawLine(xPos, mBarMaxHeight + mTopGraphOffset, xPos, mBarMaxHeight - yPos + mTopGraphOffset, mBarPaint);

                String val = forecast.getPrecipitationString();
                Rect tiltTextBound = new Rect();
                mTimeTextPaint.getTextBounds(val, 0, val.length(), tiltTextBound);
                // Labels are centered on the bar by shifting left half their width. The
                // precipitation label sits a third of the way into the bottom margin; the hour
                // label is drawn later at two thirds of the top margin.
                canvas.drawText(val, xPos - tiltTextBound.width() / 2, mBarMaxHeight + mTopGraphOffset + (mBottomGraphOffset / 3), mTimeTextPaint);

                val = forecast.getHourString();
                tiltTextBound = new Rect();
                mTimeTextPaint.getTextBounds(val, 0, val.length(), tiltTextBound);
                canvas.drawText(val, xPos - tiltTextBound.width() / 2, 2 * mTopGraphOffset / 3, mTimeTextPaint);

                // The next bar starts one bar width plus one gap further right.
                xPos = xPos + mWhiteWidth + mBarWidth;
            }
        }

    }

    /**
     * Returns the live list; changes show only after reloadBarGraph or a redraw.
     */
    public ArrayList<Weather.HourwiseForecast> getHourForecastList() {
        return mHourForecastList;
    }
}

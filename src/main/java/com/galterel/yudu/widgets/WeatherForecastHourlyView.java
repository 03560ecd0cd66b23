/*
 * Shows one hour of a weather forecast as five text fields: time, temperature, pressure, wind and
 * precipitation. Every constructor inflates the same child layout and caches its text views, so
 * populateHourlyData can be called any time after construction. populateHourlyData reads
 * preformatted strings from a Weather.HourwiseForecast and styles some of them with spans,
 * shrinking suffixes to 65% size and tinting the wind text with a color resource. The view keeps
 * no forecast state, and each call overwrites the text shown.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Weather;

public class WeatherForecastHourlyView extends FrameLayout {

    /**
     * The five text fields are set once in initViews and rewritten on each populateHourlyData
     * call.
     */
    private CustomTextView mTimeText;
    private CustomTextView mTempText;
    private CustomTextView mPressureText;
    private CustomTextView mWindSpeedText;
    private CustomTextView mPrecText;

    public WeatherForecastHourlyView(Context context) {
        super(context);
        initViews(context);
    }

    public WeatherForecastHourlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WeatherForecastHourlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // No parent is passed when inflating, so the XML root's layout attributes are not applied
        // here; addView below attaches the layout with FrameLayout's default params instead.
        View layout   = LayoutInflater.from(context).inflate(R.layout.weather_forecast_hourly_data_layout, null);

        mTimeText     = (CustomTextView) layout.findViewById(R.id.id_hour_time_text);
        mTempText     = (CustomTextView) layout.findViewById(R.id.id_temp_text);
        mPressureText = (CustomTextView) layout.findViewById(R.id.id_pressure_text);
        mWindSpeedText= (CustomTextView) layout.findViewById(R.id.id_wind_speed_text);
        mPrecText     = (CustomTextView) layout.findViewById(R.id.id_prec_text);

        addView(layout);
    }

    /**
     * The context is used only to resolve the wind text color.
     */
    public void populateHourlyData(Weather.HourwiseForecast hourwiseForecast, Context context) {

        // A null forecast leaves whatever text the fields already show.
        if (hourwiseForecast == null)
            return;

        SpannableString hourText = new SpannableString(hourwiseForecast.getHourString());
        SpannableString amPmText = new SpannableString(hourwiseForecast.getHourAmPmValue());

        // A 1f span keeps the normal size, so only the suffix shrinks; for example "10" and "PM"
        // become "10PM" with "PM" drawn at 65% of the text size.
        hourText.setSpan(new RelativeSizeSpan(1f), 0,hourText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amPmText.setSpan(new RelativeSizeSpan(0.65f), 0,amPmText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence timeText = TextUtils.concat(hourText,amPmText);

        mTimeText.setText(timeText);

        mTempText.setText(hourwiseForecast.getTemparatureString());
        mPressureText.setText(hourwiseForecast.getMeanSeaLevelPressureString());

        //build wind data

        SpannableString windSpeedText = new SpannableString(hourwiseForecast.getWindSpeed());
        SpannableString windDirText = new SpannableString(hourwiseForecast.getWindDirection());

        windSpeedText.setSpan(new RelativeSizeSpan(1f), 0,windSpeedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windDirText.setSpan(new RelativeSizeSpan(1f), 0,windDirText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Speed and direction both get the hourly temperature color, so "12" and "NE" render as
        // "12 NE" in that color, while the joining space stays unstyled.
        windSpeedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.weather_forecast_hourly_temp)), 0,windSpeedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windDirText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.weather_forecast_hourly_temp)), 0,windDirText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mWindSpeedText.setText(TextUtils.concat(windSpeedText," ",windDirText));

        //build prec data

        SpannableString precText = new SpannableString(hourwiseForecast.getPrecipitationString());
        SpannableString percentText = new SpannableString("%");

        precText.setSpan(new RelativeSizeSpan(1f), 0,precText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the literal percent sign shrinks, so a precipitation string "40" renders as "40%"
        // with a smaller "%".
        percentText.setSpan(new RelativeSizeSpan(0.65f), 0,percentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mPrecText.setText(TextUtils.concat(precText,percentText));
    }
}

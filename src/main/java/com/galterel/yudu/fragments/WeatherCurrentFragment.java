/*
 * Fills the current conditions screen from the Weather object held by the host
 * WeatherDetailsActivity. onCreateView binds every widget and then calls populateViews once.
 * Because populateViews is public and reads the activity's mWeather again on each call, it can
 * also be called later to refresh the screen. It writes the temperatures, the forecast and the
 * conditions values, builds the styled wind and precipitation text, shows the pressure trend icon
 * and the forecast image, and fills the solunar rating and periods from today's entry in the
 * solunar map.
 */
package com.galterel.yudu.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.WeatherDetailsActivity;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.datastructures.SolunarPeriod;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomRatingBar;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class WeatherCurrentFragment extends BaseFragment {

    private CustomTextView mCurrentTempText;
    private CustomTextView mMaxTempText;
    private CustomTextView mMinTempText;
    private CustomTextView mForecastText;
    private QImageView mForecastImage;
    private CustomTextView mProjRainfallText;
    private CustomTextView mProjSnowfallText;
    private CustomTextView mPressureText;
    private CustomTextView mRelHumidityText;
    private CustomTextView mDewPointText;
    private CustomTextView mCloudCoverText;
    private CustomTextView mWindGustsText;
    private CustomTextView mCurrentDateText;
    private CustomTextView mCurrentWindText;
    private CustomTextView mCurrentPrecText;
    private CustomTextView mCurrentPressureText;
    private CustomRatingBar mIndexRatingBar;
    private CustomTextView mMajorPeriodsText;
    private CustomTextView mMinorPeriodsText;

    /**
     * The bundle is empty; all data comes from the activity, not from arguments.
     */
    public static WeatherCurrentFragment newInstance() {

        WeatherCurrentFragment fragment = new WeatherCurrentFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public WeatherCurrentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weather_current, container, false);

        mCurrentTempText = view.findViewById(R.id.id_current_temp_text);
        mMaxTempText = view.findViewById(R.id.id_max_temp_text);
        mMinTempText = view.findViewById(R.id.id_min_temp_text);
        mForecastText = view.findViewById(R.id.id_forecast_text);
        mForecastImage = view.findViewById(R.id.id_forecast_image);
        mProjRainfallText = view.findViewById(R.id.id_proj_rainfall_text);
        mProjSnowfallText = view.findViewById(R.id.id_proj_snowfall_text);
        mPressureText = view.findViewById(R.id.id_pressure_text);
        mRelHumidityText = view.findViewById(R.id.id_rel_humidity_text);
        mDewPointText = view.findViewById(R.id.id_dew_point_text);
        mCloudCoverText = view.findViewById(R.id.id_cloud_cover_text);
        mWindGustsText = view.findViewById(R.id.id_wind_gusts_text);
        mCurrentDateText = view.findViewById(R.id.id_current_date_text);
        mCurrentWindText = view.findViewById(R.id.id_current_wind_text);
        mCurrentPrecText = view.findViewById(R.id.id_current_prec_text);
        mCurrentPressureText = view.findViewById(R.id.id_current_pressure_text);
        mIndexRatingBar = view.findViewById(R.id.id_index_rating_bar);
        mMajorPeriodsText = view.findViewById(R.id.id_major_periods_text);
        mMinorPeriodsText = view.findViewById(R.id.id_minor_periods_text);

        // Needs every widget above to be bound first, because populateViews writes to them without
        // null checks.
        populateViews();

        return view;
    }

    /**
     * Assumes mActivity is a WeatherDetailsActivity; any other host makes the cast throw
     * ClassCastException.
     */
    public void populateViews() {

        // Without weather data, the views keep their layout defaults.
        if (((WeatherDetailsActivity) mActivity).mWeather == null)
            return;

        Weather weather = ((WeatherDetailsActivity) mActivity).mWeather;

        mCurrentTempText.setText(weather.getTemparature());
        mMaxTempText.setText(weather.getHighTemparature());
        mMinTempText.setText(weather.getLowTemparature());
        mForecastText.setText(weather.getWeatherString());
        mCurrentDateText.setText(DateTimeUtils.getCurrentDateForWeatherForecast());

        // Speed and direction get the same colour at normal size (RelativeSizeSpan 1f) and are
        // joined by one space; for example "10" and "NW" become "10 NW".
        SpannableString wind = new SpannableString(weather.getWindSpeed());
        SpannableString windDir = new SpannableString(weather.getWindDirection());
        wind.setSpan(new RelativeSizeSpan(1f), 0, wind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        windDir.setSpan(new RelativeSizeSpan(1f), 0, windDir.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wind.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.weather_current_temp)), 0, wind.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        windDir.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.weather_current_temp)), 0, windDir.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCurrentWindText.setText(TextUtils.concat(wind, " ", windDir));

        // The value keeps full size and the "%" is drawn at 0.65 scale; for example "40" becomes
        // "40%" with a smaller percent sign.
        SpannableString pop = new SpannableString(weather.getPop());
        SpannableString per = new SpannableString("%");
        pop.setSpan(new RelativeSizeSpan(1f), 0, pop.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        per.setSpan(new RelativeSizeSpan(0.65f), 0, per.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCurrentPrecText.setText(TextUtils.concat(pop, per));

        mCurrentPressureText.setText(weather.getPressure());
        Drawable image = AppUtils.getPressureTrendIcon(mActivity, weather.getPressureTrend());
        // The relative form places the trend icon at the end side of the text, to the right in a
        // left-to-right layout.
        mCurrentPressureText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, image, null);

        // The download is asynchronous, and the bitmap is set only when it completes; a failure
        // leaves the image as it was.
        mForecastImage.downloadImage(weather.getWeatherIcon(), new QImageView.ImageDownloadListener() {
            @Override
            public void onDownloadComplete(Bitmap bitmap) {
                mForecastImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDownloadFailed() {

            }
        });

        mForecastImage.setImageAdjustViewBounds(true);

        // Gets the same icon value that was passed to downloadImage above.
        mForecastImage.showImage(weather.getWeatherIcon());

        mProjRainfallText.setText(weather.getTodayRainForecast());
        mProjSnowfallText.setText(weather.getTodaysSnowForecast());
        mPressureText.setText(weather.getPressure());
        mRelHumidityText.setText(weather.getRelativeHumidity());
        mDewPointText.setText(weather.getDewPoint());
        mCloudCoverText.setText(weather.getCloudCover());
        mWindGustsText.setText(weather.getWindGusts());

        // The rating and period views are changed only when a non-empty solunar map exists.
        if(weather.getSolunarDataMap() != null && weather.getSolunarDataMap().size() > 0){

            // The key is today's date as DateTimeUtils formats it, so it must match the map's key
            // format or no entry is found.
            String todayDate = DateTimeUtils.getCurrentDateForSolunar();
            Solunar solunar = weather.getSolunarDataMap().get(todayDate);
            // With no entry for today, the method ends here and the rating and period texts stay
            // as they were; nothing else follows this block.
            if(solunar == null)
                return;

            mIndexRatingBar.setRating(solunar.getSolunarRating());

            // With two or more periods, only the first two are shown, one per line, for example
            // "05:10 - 07:10\n17:30 - 19:30". With one period, a single range is followed by three
            // spaces. With none, the empty string clears the text.
            String majorPeriods = "";
            if(solunar.getMajorPeriods().size() >= 2){
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(0).getFrom() + " - ";
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(0).getTo() + "\n";
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(1).getFrom() + " - ";
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(1).getTo();
            }
            else if(solunar.getMajorPeriods().size() == 1){
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(0).getFrom() + " - ";
                majorPeriods = majorPeriods + solunar.getMajorPeriods().get(0).getTo() + "   ";
            }
            mMajorPeriodsText.setText(majorPeriods);

            // The minor periods follow the same rules as the major periods above.
            String minorPeriods = "";
            if(solunar.getMinorPeriods().size() >= 2){
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(0).getFrom() + " - ";
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(0).getTo() + "\n";
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(1).getFrom() + " - ";
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(1).getTo();
            }
            else if(solunar.getMinorPeriods().size() == 1){
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(0).getFrom() + " - ";
                minorPeriods = minorPeriods + solunar.getMinorPeriods().get(0).getTo() + "   ";
            }
            mMinorPeriodsText.setText(minorPeriods);
        }
    }
}

/*
 * Binds a Weather object to a RecyclerView list with one row per forecast day. getItemCount sizes
 * the list from the forecast date list. onBindViewHolder uses the row's position to pick a date,
 * and that date string is the key into the day, solunar and hourly maps. Each row shows its day
 * values, an optional solunar rating and wind and precipitation text with spans, then shows or
 * hides 24 hourly slots according to the day's expanded flag. A tap does not change that flag: it
 * only reports the requested state and position to the AdapterListener, which must update the
 * forecast and rebind the row.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.datastructures.Weather;
import com.galterel.yudu.widgets.CustomRatingBar;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;
import com.galterel.yudu.widgets.WeatherForecastHourlyView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeatherForecastAdapter extends RecyclerView.Adapter<WeatherForecastAdapter.ForecastHolder>
{
	/**
	 * Source of every row; it is read on each bind and count, so replacing it only affects rows
	 * that are bound again afterwards.
	 */
	private Weather mWeather;
	/**
	 * Held weakly and taken from the first parent seen; binding stops early once it has been
	 * cleared, because colours and hourly slots are resolved against it.
	 */
	private WeakReference<Context> mContextRef;
	/**
	 * Receives row taps; while it is null, tapping a row does nothing.
	 */
	private AdapterListener mAdapterListener;

	@Override
	public ForecastHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Captured only once, so later parents reuse the first context rather than their own.
		if(mContextRef == null)
		{
			mContextRef = new WeakReference<Context>(parent.getContext());
		}

		// attachToRoot is false because RecyclerView adds the row view to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_item_layout,
				parent, false);
		ForecastHolder holder = new ForecastHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ForecastHolder holder, int position)
	{
		// Without a live context the colour spans cannot be resolved; returning here leaves a
		// recycled holder showing what it was last bound with.
		if((mContextRef == null) || (mContextRef.get() == null))
		{
			return;
		}

		// An empty day list means there is nothing to look up, so the row is left as it was.
		if((mWeather == null) || (mWeather.getDaywiseForecasts() == null) || mWeather.getDaywiseForecasts().isEmpty())
		{
			return;
		}

		// The position indexes the same date list that getItemCount counts, and the date string
		// read here keys all three per-day maps below.
		String date = mWeather.getForecastDateArray().get(position);
		final Weather.DaywiseForecast forecast = mWeather.getDayForecastMap().get(date);
		// A date with no day forecast leaves the holder's previous contents in place.
		if(forecast == null)
		{
			return;
		}

		holder.mDateText.setText(forecast.getDayString());

		holder.mHighTempText.setText(forecast.getHighTemparature());
		holder.mLowTempText.setText(forecast.getLowTemparature());

		holder.mForecastText.setText(forecast.getWeatherString());
		holder.mForecastImage.setImageAdjustViewBounds(true);
		holder.mForecastImage.showImage(forecast.getWeatherIcon());

		// The solunar rating is applied only when the map has entries. If the map exists but has
		// no entry for this date, the rating is cleared and the rest of the row is still bound.
		if((mWeather.getSolunarDataMap() != null) && (mWeather.getSolunarDataMap().size() > 0))
		{
			Solunar solunar = mWeather.getSolunarDataMap().get(date);
			if(solunar != null)
			{
				float solunarRating = solunar.getSolunarRating();
				holder.mIndexRatingBar.setRating(solunarRating);
			}
			else
			{
				holder.mIndexRatingBar.setRating(0);
			}
		}

		SpannableString windValue = new SpannableString(forecast.getWindSpeed());
		SpannableString windDirection = new SpannableString(forecast.getWindDirection());

		// A scale of 1f keeps the normal text size; only the colour span applied below changes how
		// these parts look.
		windValue.setSpan(new RelativeSizeSpan(1f), 0, windValue.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		windDirection.setSpan(new RelativeSizeSpan(1f), 0, windDirection.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Wind speed and direction get the same resolved colour, so the combined text reads as one
		// coloured value.
		windValue.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(mContextRef.get(),
						R.color.weather_current_temp)), 0, windValue.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		windDirection.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(mContextRef.get(),
						R.color.weather_current_temp)), 0, windDirection.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// TextUtils.concat keeps each part's spans; a speed of "12" and a direction of "NW" give
		// "12 NW" with the plain space between them.
		holder.mCurrentWindText.setText(TextUtils.concat(windValue, " ", windDirection));

		SpannableString precValue = new SpannableString(forecast.getPrecipitationString());
		SpannableString precPercent = new SpannableString("%");

		precValue.setSpan(new RelativeSizeSpan(1f), 0, precValue.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The percent sign is drawn at 65% of the value's size, so a value of "40" appears as a
		// full-size "40" followed by a smaller "%".
		precPercent.setSpan(new RelativeSizeSpan(.65f), 0, precPercent.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.mCurrentPrecText.setText(TextUtils.concat(precValue, precPercent));

		holder.mCurrentPressureText.setText(forecast.getMeanSeaLevelPressureValue() +
				"\u02dd");

		// The expanded flag lives on the forecast object, not on the holder, so it survives
		// recycling; every bind either fills or hides the hourly slots, so a reused holder never
		// keeps another day's hours.
		if(forecast.isExpanded())
		{
			// The hourly map must exist when a day is expanded; a date with no entry gives null,
			// which showHourlyData treats as no hours and leaves every slot hidden.
			holder.showHourlyData(mWeather.getHourlyForecastMap().get(date));
		}
		else
		{
			holder.collapseHourlyView();
		}
		// A new listener is set on each bind, capturing this bind's forecast, so a tap always
		// refers to the day currently shown in the row.
		holder.mForecastView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mAdapterListener != null)
				{
					// Sends the opposite of the current flag, so true means "open".
					// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
					// position is unknown, and the listener receives that value as it is.
					mAdapterListener.onHourlyCLicked(!forecast.isExpanded() ,holder.getAdapterPosition());
				}
			}
		});

	}

	@Override
	public int getItemCount()
	{
		// A missing Weather or date list yields an empty list rather than an error; otherwise the
		// date list alone decides how many rows exist.
		if((mWeather == null) || (mWeather.getForecastDateArray() == null))
		{
			return 0;
		}
		else
		{
			return mWeather.getForecastDateArray().size();
		}
	}

	public Weather getWeather()
	{
		return mWeather;
	}

	/**
	 * Only swaps the reference and makes no notify call, so the caller must notify the adapter
	 * before visible rows show the new data.
	 */
	public void setWeather(Weather weather)
	{
		this.mWeather = weather;
	}

	public void setAdapterListener(AdapterListener adapterListener)
	{
		this.mAdapterListener = adapterListener;
	}

	/**
	 * Callback for row taps; expand is true when the tapped day is currently collapsed.
	 */
	public interface AdapterListener
	{
		void onHourlyCLicked(boolean expand, int position);
	}

	/**
	 * Inner (non-static) class so that showHourlyData can read the adapter's mContextRef when
	 * filling hourly slots.
	 */
	class ForecastHolder extends RecyclerView.ViewHolder
	{
		private LinearLayout mForecastView;
		private CustomTextView mDateText;
		private CustomTextView mHighTempText;
		private CustomTextView mLowTempText;
		private CustomTextView mForecastText;
		private QImageView mForecastImage;
		private CustomTextView mCurrentWindText;
		private CustomTextView mCurrentPrecText;
		private CustomTextView mCurrentPressureText;
		private CustomRatingBar mIndexRatingBar;
		/**
		 * Twenty-four fixed hourly slots; slot n shows entry n-1 of the day's hourly list.
		 */
		private WeatherForecastHourlyView mHourlyView1;
		private WeatherForecastHourlyView mHourlyView2;
		private WeatherForecastHourlyView mHourlyView3;
		private WeatherForecastHourlyView mHourlyView4;
		private WeatherForecastHourlyView mHourlyView5;
		private WeatherForecastHourlyView mHourlyView6;
		private WeatherForecastHourlyView mHourlyView7;
		private WeatherForecastHourlyView mHourlyView8;
		private WeatherForecastHourlyView mHourlyView9;
		private WeatherForecastHourlyView mHourlyView10;
		private WeatherForecastHourlyView mHourlyView11;
		private WeatherForecastHourlyView mHourlyView12;
		private WeatherForecastHourlyView mHourlyView13;
		private WeatherForecastHourlyView mHourlyView14;
		private WeatherForecastHourlyView mHourlyView15;
		private WeatherForecastHourlyView mHourlyView16;
		private WeatherForecastHourlyView mHourlyView17;
		private WeatherForecastHourlyView mHourlyView18;
		private WeatherForecastHourlyView mHourlyView19;
		private WeatherForecastHourlyView mHourlyView20;
		private WeatherForecastHourlyView mHourlyView21;
		private WeatherForecastHourlyView mHourlyView22;
		private WeatherForecastHourlyView mHourlyView23;
		private WeatherForecastHourlyView mHourlyView24;


		/**
		 * Looks up every child view once per inflated row; each cast must match the view type
		 * declared in the layout, or construction throws ClassCastException.
		 */
		ForecastHolder(View itemView)
		{
			super(itemView);
			mForecastView = (LinearLayout) itemView.findViewById(R.id.id_forecast_view);
			mDateText = (CustomTextView) itemView.findViewById(R.id.id_date_text);
			mHighTempText = (CustomTextView) itemView.findViewById(R.id.id_high_temp_text);
			mLowTempText = (CustomTextView) itemView.findViewById(R.id.id_low_temp_text);
			mForecastText = (CustomTextView) itemView.findViewById(R.id.id_forecast_text);
			mForecastImage = (QImageView) itemView.findViewById(R.id.id_forecast_image);
			mCurrentWindText = (CustomTextView) itemView.findViewById(R.id.id_current_wind_text);
			mCurrentPrecText = (CustomTextView) itemView.findViewById(R.id.id_current_prec_text);
			mCurrentPressureText = (CustomTextView) itemView.findViewById(R.id.id_current_pressure_text);
			mIndexRatingBar = (CustomRatingBar) itemView.findViewById(R.id.id_index_rating_bar);
			mHourlyView1 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_1_layout);
			mHourlyView2 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_2_layout);
			mHourlyView3 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_3_layout);
			mHourlyView4 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_4_layout);
			mHourlyView5 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_5_layout);
			mHourlyView6 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_6_layout);
			mHourlyView7 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_7_layout);
			mHourlyView8 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_8_layout);
			mHourlyView9 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_9_layout);
			mHourlyView10 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_10_layout);
			mHourlyView11 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_11_layout);
			mHourlyView12 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_12_layout);
			mHourlyView13 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_13_layout);
			mHourlyView14 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_14_layout);
			mHourlyView15 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_15_layout);
			mHourlyView16 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_16_layout);
			mHourlyView17 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_17_layout);
			mHourlyView18 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_18_layout);
			mHourlyView19 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_19_layout);
			mHourlyView20 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_20_layout);
			mHourlyView21 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_21_layout);
			mHourlyView22 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_22_layout);
			mHourlyView23 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_23_layout);
			mHourlyView24 = (WeatherForecastHourlyView) itemView.findViewById(R.id.id_hour_24_layout);
		}

		/**
		 * Hides every slot first and then reveals only as many as there are entries, so a shorter
		 * list never leaves slots from an earlier binding visible. For example, 5 entries make
		 * slots 1 to 5 visible and keep 6 to 24 gone, and entries beyond the 24th are not shown.
		 */
		void showHourlyData(ArrayList<Weather.HourwiseForecast> hourwiseForecasts)
		{
			collapseHourlyView();
			if((hourwiseForecasts == null) || hourwiseForecasts.isEmpty())
			{
				return;
			}

			// Each visible slot is filled using the adapter's context, read from the weak
			// reference on every call.
			for(int i = 0; i < hourwiseForecasts.size(); i++)
			{
				if(i == 0)
				{
					mHourlyView1.setVisibility(View.VISIBLE);
					mHourlyView1.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 1)
				{
					mHourlyView2.setVisibility(View.VISIBLE);
					mHourlyView2.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 2)
				{
					mHourlyView3.setVisibility(View.VISIBLE);
					mHourlyView3.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 3)
				{
					mHourlyView4.setVisibility(View.VISIBLE);
					mHourlyView4.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 4)
				{
					mHourlyView5.setVisibility(View.VISIBLE);
					mHourlyView5.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 5)
				{
					mHourlyView6.setVisibility(View.VISIBLE);
					mHourlyView6.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 6)
				{
					mHourlyView7.setVisibility(View.VISIBLE);
					mHourlyView7.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 7)
				{
					mHourlyView8.setVisibility(View.VISIBLE);
					mHourlyView8.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 8)
				{
					mHourlyView9.setVisibility(View.VISIBLE);
					mHourlyView9.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 9)
				{
					mHourlyView10.setVisibility(View.VISIBLE);
					mHourlyView10.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 10)
				{
					mHourlyView11.setVisibility(View.VISIBLE);
					mHourlyView11.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 11)
				{
					mHourlyView12.setVisibility(View.VISIBLE);
					mHourlyView12.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 12)
				{
					mHourlyView13.setVisibility(View.VISIBLE);
					mHourlyView13.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 13)
				{
					mHourlyView14.setVisibility(View.VISIBLE);
					mHourlyView14.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 14)
				{
					mHourlyView15.setVisibility(View.VISIBLE);
					mHourlyView15.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 15)
				{
					mHourlyView16.setVisibility(View.VISIBLE);
					mHourlyView16.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 16)
				{
					mHourlyView17.setVisibility(View.VISIBLE);
					mHourlyView17.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 17)
				{
					mHourlyView18.setVisibility(View.VISIBLE);
					mHourlyView18.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 18)
				{
					mHourlyView19.setVisibility(View.VISIBLE);
					mHourlyView19.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 19)
				{
					mHourlyView20.setVisibility(View.VISIBLE);
					mHourlyView20.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 20)
				{
					mHourlyView21.setVisibility(View.VISIBLE);
					mHourlyView21.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 21)
				{
					mHourlyView22.setVisibility(View.VISIBLE);
					mHourlyView22.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 22)
				{
					mHourlyView23.setVisibility(View.VISIBLE);
					mHourlyView23.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
				else if(i == 23)
				{
					mHourlyView24.setVisibility(View.VISIBLE);
					mHourlyView24.populateHourlyData(hourwiseForecasts.get(i), mContextRef.get());
				}
			}
		}

		/**
		 * Used both for collapsed days during binding and as the reset step at the start of
		 * showHourlyData.
		 */
		void collapseHourlyView()
		{
			mHourlyView1.setVisibility(View.GONE);
			mHourlyView2.setVisibility(View.GONE);
			mHourlyView3.setVisibility(View.GONE);
			mHourlyView4.setVisibility(View.GONE);
			mHourlyView5.setVisibility(View.GONE);
			mHourlyView6.setVisibility(View.GONE);
			mHourlyView7.setVisibility(View.GONE);
			mHourlyView8.setVisibility(View.GONE);
			mHourlyView9.setVisibility(View.GONE);
			mHourlyView10.setVisibility(View.GONE);
			mHourlyView11.setVisibility(View.GONE);
			mHourlyView12.setVisibility(View.GONE);
			mHourlyView13.setVisibility(View.GONE);
			mHourlyView14.setVisibility(View.GONE);
			mHourlyView15.setVisibility(View.GONE);
			mHourlyView16.setVisibility(View.GONE);
			mHourlyView17.setVisibility(View.GONE);
			mHourlyView18.setVisibility(View.GONE);
			mHourlyView19.setVisibility(View.GONE);
			mHourlyView20.setVisibility(View.GONE);
			mHourlyView21.setVisibility(View.GONE);
			mHourlyView22.setVisibility(View.GONE);
			mHourlyView23.setVisibility(View.GONE);
			mHourlyView24.setVisibility(View.GONE);
		}

	}
}

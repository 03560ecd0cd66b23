/*
 * Shows a list of solunar forecast days in a RecyclerView, one row per Solunar item, and reports
 * row taps to a listener. The adapter inflates a row layout for each new holder and keeps a weak
 * reference to the parent's context for later drawable lookups. Each bind calls
 * populateForGroupList, which stores the day on the row view as its tag and fills the date,
 * rating, period, moon and sun fields. The click listener is attached once per holder and reads
 * whatever day the tag holds when tapped.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Solunar;
import com.galterel.yudu.datastructures.SolunarPeriod;
import com.galterel.yudu.utils.DateTimeUtils;
import com.galterel.yudu.widgets.CustomRatingBar;
import com.galterel.yudu.widgets.CustomTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter class for the list of solunar forecast days
 *
 */

public class SonularListAdapter extends RecyclerView.Adapter<SonularListAdapter.SonularListHolder> {

	/**
	 * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so
	 * callers must notify the adapter after changing it.
	 */
	private ArrayList<Solunar> mSonularList;
	/**
	 * Set in onCreateViewHolder and read in populateForGroupList to load the moon phase drawable;
	 * RecyclerView creates a holder before binding it, so the reference exists by the first bind.
	 */
	private WeakReference<Context> mContextRef;
	private SonularListAdapterListner mAdapterListener;

	/**
	 * Receives the whole Solunar day taken from the tapped row's tag, not a position.
	 */
	public interface SonularListAdapterListner{
		public void onItemClick(Solunar solunarData);
	}

	public SonularListAdapter(ArrayList<Solunar> list, SonularListAdapterListner listener) {
		this.mSonularList = list;
		this.mAdapterListener = listener;
	}

	@Override
	public SonularListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		mContextRef = new WeakReference<Context>(parent.getContext());
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.solunar_list_item_layout, parent, false);
	    return new SonularListHolder(view);

	}

	@Override
	public void onBindViewHolder(SonularListHolder holder, int position) {
		holder.populateForGroupList(mSonularList.get(position));
	}

	@Override
	public int getItemCount() {
		return mSonularList.size();
	}

    class SonularListHolder extends RecyclerView.ViewHolder {

		private View mView;
		private CustomTextView mSonularDataDateText;
		private CustomRatingBar mIndexRatingBar;
		private CustomTextView mMajorPeriodsText;
		private CustomTextView mMinorPeriodsText;
		private ImageView mMoonPhaseIcon;
		private CustomTextView mMoonPhaseValueText;
		private CustomTextView mMoonRiseText;
		private CustomTextView mMoonSetText;
		private CustomTextView mMoonTransitText;
		private CustomTextView mSunRiseText;
		private CustomTextView mSunSetText;
		private CustomTextView mSunTransitText;

		SonularListHolder(View view) {
        	super(view);
        	mView = view;
        	mSonularDataDateText = mView.findViewById(R.id.id_sonular_list_date_textview);
			mIndexRatingBar = mView.findViewById(R.id.id_index_rating_bar);
			mMajorPeriodsText = mView.findViewById(R.id.id_major_periods_text);
			mMinorPeriodsText = mView.findViewById(R.id.id_minor_periods_text);
			mMoonPhaseIcon = mView.findViewById(R.id.id_moon_phase_icon);
			mMoonPhaseValueText = mView.findViewById(R.id.id_moonphase_value_text);
			mMoonRiseText = mView.findViewById(R.id.id_moon_rise_text);
			mMoonSetText = mView.findViewById(R.id.id_moon_set_text);
			mMoonTransitText = mView.findViewById(R.id.id_moon_transit_text);
			mSunRiseText = mView.findViewById(R.id.id_sun_rise_text);
			mSunSetText = mView.findViewById(R.id.id_sun_set_text);
			mSunTransitText = mView.findViewById(R.id.id_sun_transit_text);

			// Registered once per holder, so it never captures a fixed item; it reads the tag
			// written by the latest bind, so a recycled row reports its current day, and a row not
			// yet bound has no tag and the tap is ignored.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(v.getTag() == null){
						return;
					}

					Solunar solunarData = (Solunar) v.getTag();

					if(mAdapterListener != null){
						mAdapterListener.onItemClick(solunarData);
					}
				}
			});
	    }
    	
	    /**
    	 * Method that fills up the views in the list 
    	 */
    	private void populateForGroupList(Solunar data){

        	// Must run on every bind so the click listener above sees this row's day rather than
        	// one left from recycling.
        	mView.setTag(data);

    		mSonularDataDateText.setText(DateTimeUtils.getDateFormatForSolunarForecastList(data.getDate()));

			mIndexRatingBar.setRating(data.getSolunarRating());

			// With two or more major periods, only the first two are shown, one per line: periods
			// 05:10 to 07:10 and 17:30 to 19:30 give "05:10 - 07:10\n17:30 - 19:30".
			String majorPeriodStr = "";
			if(data.getMajorPeriods().size() >= 2){
				majorPeriodStr = data.getMajorPeriods().get(0).getFrom() +
						" - " + data.getMajorPeriods().get(0).getTo() + "\n" +
						data.getMajorPeriods().get(1).getFrom() +
						" - " + data.getMajorPeriods().get(1).getTo();
			}else if(data.getMajorPeriods().size() == 1){
				// A single period is followed by three spaces; with no periods the empty string is
				// set, which clears text left from a recycled row.
				majorPeriodStr = data.getMajorPeriods().get(0).getFrom() +
						" - " + data.getMajorPeriods().get(0).getTo() + "   ";
			}
			mMajorPeriodsText.setText(majorPeriodStr);

			String minorPeriodStr = "";
			// Minor periods follow the same rules as major ones: first two on separate lines, one
			// padded with three spaces, none giving an empty string.
			if(data.getMinorPeriods().size() >= 2){
				minorPeriodStr = data.getMinorPeriods().get(0).getFrom() +
						" - " + data.getMinorPeriods().get(0).getTo() + "\n" +
						data.getMinorPeriods().get(1).getFrom() +
						" - " + data.getMinorPeriods().get(1).getTo();
			}else if(data.getMinorPeriods().size() == 1){
				minorPeriodStr = data.getMinorPeriods().get(0).getFrom() +
						" - " + data.getMinorPeriods().get(0).getTo() + "   ";
			}
			mMinorPeriodsText.setText(minorPeriodStr);

			// The resource id comes from Solunar.getMoonPhaseImage for the day's phase code.
			mMoonPhaseIcon.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
					Solunar.getMoonPhaseImage(data.getPhaseCodeEnum())));
			// Illumination is shown with a percent sign appended, so 64 becomes "64%".
			mMoonPhaseValueText.setText(data.getIllumination()+"%");
			mMoonRiseText.setText(data.getMoonRise());
			mMoonSetText.setText(data.getMoonSet());
			mMoonTransitText.setText(data.getMoonTransit());
			mSunRiseText.setText(data.getSunRise());
			mSunSetText.setText(data.getSunSet());
			mSunTransitText.setText(data.getSunTransit());
    	}
    }
}

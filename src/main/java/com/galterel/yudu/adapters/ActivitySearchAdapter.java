/*
 * Shows a list of activity locations, one row per entry with its name and address, and reports row
 * taps by position. The list starts empty and is filled through getLocationList, after which the
 * caller has to notify the adapter so the rows refresh. Taps go to the listener set with
 * setItemListener.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.widgets.CustomTextView;

import java.util.ArrayList;

public class ActivitySearchAdapter extends RecyclerView.Adapter<ActivitySearchAdapter.LocationHolder> {
    /**
     * Created empty in the constructor; getLocationList hands out this same list, so changes made
     * through it show up on the next bind.
     */
    private ArrayList<ActivityLocation> mLocationList;
    private SearchItemListener mItemListener;

    public ActivitySearchAdapter() {
        mLocationList = new ArrayList<>();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.activity_search_item_layout, parent,false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocationHolder holder, int position) {
        if (mLocationList != null && !mLocationList.isEmpty()) {
            ActivityLocation location = mLocationList.get(position);
            holder.mNameText.setText(location.getLocationName());
            holder.mAddressText.setText(location.getAddress());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        // The position is read when the tap happens, not when the row was bound,
                        // so it follows rows that have moved since; it can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        mItemListener.onSearchItemClick(holder.getAdapterPosition());
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The null check only guards the count; after the constructor this list is never
        // reassigned.
        return mLocationList != null ? mLocationList.size() : 0;
    }

    public ArrayList<ActivityLocation> getLocationList() {
        return mLocationList;
    }

    public void setItemListener(SearchItemListener mItemListener) {
        this.mItemListener = mItemListener;
    }

    /**
     * Holds the row view and its two text views, looked up once by id so that binding only sets
     * text.
     */
    class LocationHolder extends RecyclerView.ViewHolder {

        private CustomTextView mNameText, mAddressText;
        private View mView;

        LocationHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mNameText = (CustomTextView) itemView.findViewById(R.id.id_name_text);
            mAddressText = (CustomTextView) itemView.findViewById(R.id.id_address_text);
        }
    }


    public interface SearchItemListener {

        void onSearchItemClick(int position);
    }
}

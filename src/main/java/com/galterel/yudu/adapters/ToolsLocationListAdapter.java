/*
 * Shows saved activity locations with an icon, name, category, note and an edit button, and sends
 * row taps and edit taps to one listener. onCreateViewHolder inflates the row and keeps a weak
 * reference to the parent's context, which populateViews uses to read the category string array.
 * Each bind fills the row, stores the location as the row view's tag for the row click listener
 * set in the holder, and attaches a fresh edit-button listener that reads the location by adapter
 * position. Several views have their visibility reset on every bind so recycled rows do not keep
 * values from earlier items.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for the list of activity locations
 *
 */

public class ToolsLocationListAdapter extends RecyclerView.Adapter<ToolsLocationListAdapter.LocationHolder>{

    /**
     * Held by reference; getItemCount returns zero when it is null, but onBindViewHolder reads it
     * directly.
     */
    private ArrayList<ActivityLocation> mLocationList;
    private LocationAdapterListener mListener;
    private WeakReference<Context> mContextRef;

    /**
     * Tapping the row calls onLocationSelected; tapping the edit button calls
     * onLocationEditSelected; both pass the location.
     */
    public interface LocationAdapterListener {
        void onLocationSelected(ActivityLocation activityLocation);
        void onLocationEditSelected(ActivityLocation activityLocation);
    }

    public ToolsLocationListAdapter(ArrayList<ActivityLocation> list, LocationAdapterListener listener) {
        mLocationList = list;
        mListener = listener;
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContextRef = new WeakReference<Context>(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tools_location_list_item_layout, parent, false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(final LocationHolder holder, final int position) {
        holder.populateViews(mLocationList.get(position));

        // Re-registered on each bind; it looks up the location at click time, and returns early on
        // NO_POSITION, which RecyclerView reports when the row no longer maps to an item.
        holder.mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if(adapterPosition == RecyclerView.NO_POSITION){
                    return;
                }
                ActivityLocation location = mLocationList.get(adapterPosition);

                if(mListener != null){
                    mListener.onLocationEditSelected(location);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mLocationList != null) ? mLocationList.size() : 0;
    }

    public ArrayList<ActivityLocation> getLocationList(){
        return mLocationList;
    }

    /************************************** INNER CLASSES **************************************/

    class LocationHolder extends RecyclerView.ViewHolder {

        private View mView;
        private QImageView mIconView;
        private CustomTextView mNameText;
        private CustomTextView mCategoryText;
        private CustomTextView mNoteText;
        private ImageView mEditButton;

        LocationHolder(View view) {
            super(view);
            this.mView = view;
            mIconView = view.findViewById(R.id.id_loc_icon_image);
            mNameText = view.findViewById(R.id.id_loc_name_text);
            mCategoryText = view.findViewById(R.id.id_loc_category_text);
            mNoteText =  view.findViewById(R.id.id_loc_note_text);
            mEditButton = view.findViewById(R.id.id_location_list_update_btn);

            // Attached once per holder; it reads the location from the tag set by populateViews,
            // so it always follows the last bind, and a row with no tag ignores the tap.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() == null){
                        return;
                    }

                    ActivityLocation location = (ActivityLocation) v.getTag();

                    if(mListener != null){
                        mListener.onLocationSelected(location);
                    }
                }
            });
        }

        private void populateViews(ActivityLocation location){

            // Written first so the row click listener can find this location.
            mView.setTag(location);

            // A non-empty image string is shown directly; null or empty falls back to a bundled
            // icon chosen by category.
            if(location.getImage() != null && !location.getImage().isEmpty()){
                mIconView.showImage(location.getImage());
            }else{
                // Category 2 shows the fishing icon, 3 the camping icon, and every other id, 1
                // included, the hunting icon.
                if(location.getCategoryId() == 2L){
                    mIconView.showStaticImage(R.drawable.tools_loc_list_fishing);
                }else if(location.getCategoryId() == 3L){
                    mIconView.showStaticImage(R.drawable.tools_loc_list_camping);
                }else{
                    mIconView.showStaticImage(R.drawable.tools_loc_list_hunting);
                }
            }

            mNameText.setText(location.getLocationName());

            // The category id doubles as an index into this array, so id 2 reads the third entry.
            // Ids at or past the array length hide the category view. An empty entry hides the view.
            String[] categoryArray = mContextRef.get().getResources().getStringArray(R.array.location_list_category_types);
            if(location.getCategoryId() < categoryArray.length){
                String categoryText = categoryArray[(int) location.getCategoryId()];

                if(categoryText == null || categoryText.isEmpty()){
                    mCategoryText.setVisibility(View.GONE);
                }else{
                    // Made visible again explicitly, since a recycled row may have been hidden for
                    // an earlier item.
                    mCategoryText.setVisibility(View.VISIBLE);
                    mCategoryText.setText(categoryText);
                }
            }else{
                mCategoryText.setVisibility(View.GONE);
            }

            // A null or empty note hides the note view; otherwise it is shown, which restores
            // visibility on recycled rows.
            if(location.getLocationNote() == null || location.getLocationNote().isEmpty()){
                mNoteText.setVisibility(View.GONE);
            }else{
                mNoteText.setVisibility(View.VISIBLE);
                mNoteText.setText(location.getLocationNote());
            }
        }
    }
}

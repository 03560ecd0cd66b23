/*
 * Supplies user suggestions for mentioning someone in a comment, using an ArrayAdapter over a list
 * that the adapter also keeps for its own lookups. getView inflates or reuses a row, fills it
 * through a holder with the avatar and composite name, and gives the row a click listener bound to
 * that user. getFilter matches usernames against the typed text and triggers a refresh of the list
 * only when at least one user matches. Taps go to an optional listener set through
 * setAdapterListener.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ArrayAdapter for the list of users to be mentioned in a comment
 *
 */

public class UsersListAdapter extends ArrayAdapter<User> implements Filterable{

    private WeakReference<Context> mContextRef;
    private UserMentionedAdapterListener mAdapterListener;
    /**
     * The same list given to the superclass; getView reads rows from it by position.
     */
    private ArrayList<User> mUserArrayList;

    public interface UserMentionedAdapterListener {
        void onUserClicked(User user);
    }

    public UsersListAdapter(Context context, int resource, ArrayList<User> objects) {
        super(context, resource, objects);

        if(mContextRef == null){
            mContextRef = new WeakReference<>(context);
        }

        this.mUserArrayList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            // Inflated only when there is no view to reuse; otherwise the recycled row is filled
            // again.
            convertView = LayoutInflater.from(mContextRef.get()).inflate(R.layout.global_search_item_layout, null);
        }

        // A new holder is made on each call, so the view lookups run again even for a reused row.
        final UserMentionedHolder holder = new UserMentionedHolder(convertView);

        final User user = getUserArrayList().get(position);
        holder.populateForUser(user);

        // Captures this position's user, and replaces any listener left from the row's earlier
        // use.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAdapterListener != null){
                    mAdapterListener.onUserClicked(user);
                }
            }
        });
        return convertView;
    }

    public ArrayList<User> getUserArrayList(){
        return mUserArrayList;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at zero, so publishResults does nothing.
                if(constraint != null){

                    ArrayList<User> filteredList = new ArrayList<>();

                    for(User user : mUserArrayList){

                        // Only the username is lowercased, so "ann" matches "Anna" while "Ann"
                        // does not.
                        if(user.getUsername().toLowerCase().contains(constraint.toString())){
                            filteredList.add(user);
                        }
                    }

                    int size = filteredList.size();
                    // With no matches the results stay empty, so a query with no hits causes no
                    // refresh.
                    if(size > 0){
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Calls notifyDataSetChanged only when results are present; getView still reads
                // rows from the list kept in mUserArrayList.
                if(results != null && results.count > 0){
                    notifyDataSetChanged();
                }
            }
        };

        return filter;
    }

    public void setAdapterListener(UserMentionedAdapterListener listener) {
        this.mAdapterListener = listener;
    }

    /************************************** INNER CLASS **************************************/

    private class UserMentionedHolder extends BaseViewHolder {

        public View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText;

        UserMentionedHolder(View view) {
            super(view);
            mView = view;
            mAvatarImage = (QImageView) view.findViewById(R.id.id_avatar_image);
            mNameText = (CustomTextView) view.findViewById(R.id.id_item_title_text);
        }

        @Override
        public void populateForUser(final User user) {

            mAvatarImage.showImage(user.getAvatarURL());
            mNameText.setText(user.getCompositeName());
        }
    }
}

/*
 * Lists email contacts with a checkmark for the selected ones and filters them by a substring of
 * the email address. mContactsList holds the full set and mContactsListFiltered holds the rows on
 * screen; setEmailContactsList points both at the same list, and the Filter replaces only the
 * shown list. Clicks report a position in the shown list, which is also the list that
 * getEmailContactsList() returns.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Contact;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InviteEmailAdapter extends RecyclerView.Adapter<InviteEmailAdapter.ContactItemHolder> implements Filterable {
    private WeakReference<Context> mContextRef;
    private ArrayList<Contact> mContactsList = new ArrayList<>();
    private ArrayList<Contact> mContactsListFiltered = new ArrayList<>();
    private ContactItemListener mListener;

    class ContactItemHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mFirstNameText;
        private TextView mEmailText;
        private QImageView mContactImage;
        private ImageView mSelectorImage;

        ContactItemHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mFirstNameText = mView.findViewById(R.id.id_email_contact_name_text);
            mEmailText = mView.findViewById(R.id.id_email_contact_email_text);
            mContactImage = mView.findViewById(R.id.id_email_contact_image_view);
            mSelectorImage = mView.findViewById(R.id.id_email_select_checkmark);
        }
    }

    @NonNull
    @Override
    public ContactItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContextRef = new WeakReference<>(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.email_invite_item, parent, false);
        return new ContactItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ContactItemHolder holder, int position) {
        Contact contact = mContactsListFiltered.get(holder.getAdapterPosition());

        holder.mFirstNameText.setText(contact.getFirstName());
        holder.mEmailText.setText(contact.getEmail());
        holder.mContactImage.showImage(contact.getContactUrl());

        // The checkmark is hidden first because holders are reused; it is shown again only for
        // selected contacts.
        holder.mSelectorImage.setVisibility(View.INVISIBLE);
        if (contact.isSelected()) {
            holder.mSelectorImage.setVisibility(View.VISIBLE);
        }

        holder.mView.setOnClickListener(v -> {
            if(mListener != null) {
                // The position is read when the click happens and indexes the filtered list, which
                // is the list getEmailContactsList() returns.
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContactsListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs performFiltering on a worker thread, and publishResults afterwards
                // on the main thread.
                final String filterString = charSequence.toString();
                ArrayList<Contact> resultList;
                // An empty query returns the full list itself, not a copy, so the shown list and
                // the full list become the same object again.
                if (filterString.isEmpty()) {
                    resultList = mContactsList;
                } else {
                    ArrayList<Contact> filteredList = new ArrayList<>();

                    for (Contact contact : mContactsList) {
                        // Matching is case-insensitive and checks only the email, so "ann" matches
                        // an email containing "ANN". Contacts with an empty email never match a
                        // non-empty query.
                        if (!TextUtils.isEmpty(contact.getEmail()) &&
                                contact.getEmail().toLowerCase().contains(filterString.toLowerCase())) {
                            filteredList.add(contact);
                        }
                    }
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A null result keeps the previously shown list, but the adapter is refreshed
                // either way.
                if (filterResults.values != null) {
                    mContactsListFiltered = (ArrayList<Contact>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        };
    }

    public interface ContactItemListener {
        void onItemClick(int position);
    }

    public void setListener(ContactItemListener listener) {
        mListener = listener;
    }

    /**
     * Both fields are set to the same list, and no refresh is made here, so the caller must notify
     * the adapter afterwards.
     */
    public void setEmailContactsList(ArrayList<Contact> emailContactsList) {
        mContactsList = emailContactsList;
        mContactsListFiltered = emailContactsList;
    }

    public ArrayList<Contact> getEmailContactsList() {
        return mContactsListFiltered;
    }
}

/*
 * Reads e-mail rows from the device contacts provider on a background thread and reports them to
 * the host activity. The query is sorted by display name ascending. Each row with a non-empty
 * address becomes one Contact, so a person with two addresses yields two entries. The host must
 * implement the callbacks, and the fragment is retained with the host reference cleared on detach.
 * A refused permission is reported through the failure callback with the exception message.
 */
package com.galterel.yudu.taskfragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.datastructures.Contact;

import java.util.ArrayList;

/**
 * Retained headless fragment that reads the phone's contacts that have an e-mail address, one
 * Contact per address, sorted by name. Needs READ_CONTACTS.
 */
public class ImportPhoneContactsTaskFragment extends Fragment {

    private ImportPhoneContactsCallbacks mTaskCallbacks;

    public interface ImportPhoneContactsCallbacks {
        void onContactsImportSuccess(ArrayList<Contact> resultList);
        void onContactsImportFail(String errorMessage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enforces at attach time that the host can receive the result.
        if (!(context instanceof ImportPhoneContactsCallbacks)) {
            throw new IllegalStateException("Activity must implement the TaskCallbacks interface.");
        }
        mTaskCallbacks = (ImportPhoneContactsCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTaskCallbacks = null;
    }

    public void start() {
        new ImportTask().execute();
    }

    private class ImportTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created up front, so a run with no rows still delivers an empty list rather than null.
         */
        private ArrayList<Contact> mContacts = new ArrayList<>();
        private String mErrorMessage;

        /**
         * A missing contacts provider gives an empty list; a refused permission fails.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // The projection order fixes the indexes read below: 0 is the name, 1 the address and
            // 2 the thumbnail URI.
            String[] projection = {Email.DISPLAY_NAME_PRIMARY, Email.ADDRESS, Email.PHOTO_THUMBNAIL_URI};
            // try-with-resources closes the cursor even on an exception, and a null cursor is
            // simply not closed.
            try (Cursor cursor = AppContext.get().getContentResolver().query(Email.CONTENT_URI,
                    projection, null, null, Email.DISPLAY_NAME_PRIMARY + " ASC")) {
                // A null cursor ends the loop at once, giving success with an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    // Rows with a null or empty address are skipped.
                    if (cursor.getString(1) != null && !cursor.getString(1).isEmpty()) {
                        // Other exception types are not caught here.
                        mContacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                mErrorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mTaskCallbacks != null) {
                if (result) {
                    mTaskCallbacks.onContactsImportSuccess(mContacts);
                } else {
                    mTaskCallbacks.onContactsImportFail(mErrorMessage);
                }
            }
        }
    }
}

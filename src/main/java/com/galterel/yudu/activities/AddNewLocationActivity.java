/*
 * Screen for creating a new location or viewing, editing and deleting an existing one, with a
 * name, a note, a category and subcategory, an optional image, and coordinates passed in the
 * intent. It collects the form values into a parameter map and hands them to one of three task
 * fragments, which report back through the callback interfaces this class implements. An existing
 * location is handed over through AppContext and kept in mEditLocation. Viewing mode starts
 * read-only and becomes editable after the update button is tapped once. Each successful add, edit
 * or delete ends with a dialog whose OK button finishes the activity with RESULT_OK.
 */
package com.galterel.yudu.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.ActivityLocation;
import com.galterel.yudu.taskfragments.AddLocationTaskFragment;
import com.galterel.yudu.taskfragments.LocationDeleteTaskFragment;
import com.galterel.yudu.taskfragments.LocationEditTaskFragment;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomEditText;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.ImageSelectPopup;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callbacks of the three task fragments, so each fragment reports the outcome of
 * its request to this activity.
 */
public class AddNewLocationActivity extends BaseActivity implements
        AddLocationTaskFragment.AddLocationTaskCallbacks,
        LocationDeleteTaskFragment.LocationDeleteTaskCallbacks,
        LocationEditTaskFragment.LocationEditTaskCallbacks {
    /**
     * FragmentManager tags used to find an existing task fragment before a new one is created.
     */
    private static final String ADD_LOCATION_FRAGMENT_TAG = "add_location_fragment_tag";
    private static final String DELETE_LOCATION_FRAGMENT_TAG = "delete_location_fragment_tag";
    private static final String EDIT_LOCATION_FRAGMENT_TAG = "edit_location_fragment_tag";

    /**
     * Task fragments that carry out the add, delete and edit requests; they are set up in
     * initializeTaskFragments.
     */
    private AddLocationTaskFragment mAddLocationTaskFragment;
    private LocationDeleteTaskFragment mLocationDeleteTaskFragment;
    private LocationEditTaskFragment mLocationEditTaskFragment;
    private CustomEditText mNameText, mNoteText;
    /**
     * Path of the image chosen through the popup, or null if none was chosen; it is sent with both
     * the add and the edit request.
     */
    private String mImagePath;
    private CustomTextView mCategoryNameText, mSubCategoryText, mSaveButton, mUpdateButton;
    private View mSubCategoryDivider;
    private Spinner mCategorySpinner, mSubSpinner;
    /**
     * Category position counted from 1, and subcategory position counted from 0, where 0 means no
     * subcategory. Together they map to the single category_id that is sent to the server.
     */
    private int mSelCategoryId, mSelSubcategoryId;
    private QImageView mAvatarImage;
    private ImageView mAddIcon;
    private LinearLayout mEditDeleteLayout;
    /**
     * isEdit marks an existing location and isEditClicked marks an editable form. The two
     * first-time flags make each spinner skip its first selection callback, so setting the
     * selection in code does not reset the user's choice.
     */
    private boolean isEditClicked, isEdit, isCatFirstTime, isSubFirstTime;
    private ImageSelectPopup mImagePopup;
    /**
     * Location being viewed or edited. The add request also replaces it with a new instance.
     */
    private ActivityLocation mEditLocation;
    /**
     * Coordinates from the intent. They hold -777777 when the extra is missing, and are then left
     * out of the request.
     */
    private double mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_add_new_location);

        // When this app-wide flag is false, the layout is shown but no view is bound and no
        // listener is attached.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }

        mAvatarImage = findViewById(R.id.id_avatar_image);
        mAddIcon = findViewById(R.id.id_add_image_icon);
        mNameText = findViewById(R.id.id_loc_name_text);
        mCategorySpinner = findViewById(R.id.id_category_spinner);
        mCategoryNameText = findViewById(R.id.id_category_name_text);
        mSubSpinner = findViewById(R.id.id_sub_spinner);
        mSubCategoryText = findViewById(R.id.id_subcategory_name_text);
        mSubCategoryDivider = findViewById(R.id.id_subcategory_divider);
        mNoteText = findViewById(R.id.id_loc_note_text);
        mSaveButton = findViewById(R.id.id_save_btn);
        // The delete button is kept only as a local, because it needs nothing beyond its click
        // listener.
        CustomTextView mDeleteButton = findViewById(R.id.id_delete_btn);
        mUpdateButton = findViewById(R.id.id_update_btn);
        mEditDeleteLayout = findViewById(R.id.id_edit_delete_layout);

        // Fragments are set up before any request can be sent, since the click listeners use the
        // fields assigned here.
        initializeTaskFragments();

        // Default selection for a new location is the first category with no subcategory.
        // populateViews replaces it when an existing location is loaded.
        mSelCategoryId = 1;
        mSelSubcategoryId = 0;
        isCatFirstTime = true;
        isSubFirstTime = true;

        // isEdit chooses between the create and view/edit layouts. The list extra decides whether
        // the form opens already editable.
        isEdit = this.getIntent().getBooleanExtra("intent_location_edit", false);
        isEditClicked = this.getIntent().getBooleanExtra("intent_location_list_edit", false);

        // -777777 is used as the marker for a missing value, and the request builders compare
        // against it.
        mLatitude = this.getIntent().getDoubleExtra("intent_latitude_tag", -777777);
        mLongitude = this.getIntent().getDoubleExtra("intent_longitude_tag", -777777);

        if (isEdit) {
            if (isEditClicked) {
                setupToolbar(getResources().getString(R.string.add_loc_edit_title), false, false);
            } else {
                setupToolbar(getResources().getString(R.string.add_loc_default_title), false, false);
            }

            // The location is handed over once through shared app state and then cleared, so a
            // later screen does not pick up a stale value.
            mEditLocation = AppContext.get().getActivityLocation();
            AppContext.get().setActivityLocation(null);
        } else {
            setupToolbar(getResources().getString(R.string.add_loc_title), false, false);
        }

        // Must run after mEditLocation is read, because it fills the form from it and decides
        // which buttons are shown.
        populateViews();

        mSaveButton.setOnClickListener(saveListener);
        mDeleteButton.setOnClickListener(deleteListener);
        mUpdateButton.setOnClickListener(updateListener);
    }

    private void initializeTaskFragments() {
        FragmentManager aFragmentManager = getSupportFragmentManager();
        // Looks the fragment up by tag first, so a recreated activity reuses the instance already
        // in the FragmentManager instead of adding a second one.
        mAddLocationTaskFragment = (AddLocationTaskFragment) aFragmentManager.findFragmentByTag(ADD_LOCATION_FRAGMENT_TAG);
        if (mAddLocationTaskFragment == null) {
            mAddLocationTaskFragment = new AddLocationTaskFragment();
            aFragmentManager.beginTransaction().add(mAddLocationTaskFragment, ADD_LOCATION_FRAGMENT_TAG).commit();
        }

        mLocationEditTaskFragment = (LocationEditTaskFragment) aFragmentManager.findFragmentByTag(EDIT_LOCATION_FRAGMENT_TAG);
        if (mLocationEditTaskFragment == null) {
            mLocationEditTaskFragment = new LocationEditTaskFragment();
            aFragmentManager.beginTransaction().add(mLocationEditTaskFragment, EDIT_LOCATION_FRAGMENT_TAG).commit();
        }

        mLocationDeleteTaskFragment = (LocationDeleteTaskFragment) aFragmentManager.findFragmentByTag(DELETE_LOCATION_FRAGMENT_TAG);
        if (mLocationDeleteTaskFragment == null) {
            mLocationDeleteTaskFragment = new LocationDeleteTaskFragment();
            aFragmentManager.beginTransaction().add(mLocationDeleteTaskFragment, DELETE_LOCATION_FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two image request codes with a successful result are handled. Any other result
        // leaves the current image as it is.
        if ((requestCode == 705 || requestCode == 704) && resultCode == RESULT_OK) {
//            Set the temporary image using the returned image path
            if (mImagePopup != null) {
                // For 705 the popup resolves the path by itself without intent data. For 704 it
                // resolves the path from the returned URI.
                if (requestCode == 705) {
                    mImagePath = mImagePopup.getImagePath(requestCode, null);
                } else {
                    mImagePath = mImagePopup.getImagePath(requestCode, data.getData());
                    // When the URI gives no file path, the image is loaded with Glide as a bitmap,
                    // shown, and saved through the popup to get a path. This happens
                    // asynchronously, so mImagePath is still null at the check below and the
                    // bitmap is set inside the callback.
                    if (mImagePath == null && data.getData() != null) {
                        Glide.with(this).asBitmap().load(data.getData()).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                // Returning false lets Glide handle the failure in its usual way;
                                // the avatar is left unchanged.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {
                                    mAvatarImage.setImageBitmap(resource);
                                    mImagePath = mImagePopup.getImagePathForGooglePhotos(resource);
                                }

                                // Returning true tells Glide the resource has been handled here,
                                // so the preload target does not receive it.
                                return true;
                            }
                        }).preload();
                    }
                }
                // Shows the chosen image right away using its path, before anything is uploaded.
                if (mImagePath != null) {
                    mAvatarImage.setImageBitmap(mImagePath);
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(String[] perms, int requestCode) {
        super.onPermissionsGranted(perms, requestCode);
        // No matter which request code was granted, the image source popup opens.
        showImagePopup();
    }

    @Override
    public void onPermissionsDenied(String[] perms, int requestCode) {
        super.onPermissionsDenied(perms, requestCode);
        //Show permissions denied to the user using toast
        Toast.makeText(this, "Permissions Denied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Attaches listeners and dropdown arrows for the editable state first. updateViewsForEdit may
     * then remove them for a read-only existing location.
     */
    private void populateViews() {
        mCategoryNameText.setOnClickListener(catListener);
        mSubCategoryText.setOnClickListener(subListener);
        mAvatarImage.setOnClickListener(avatarImageListener);
        mAddIcon.setOnClickListener(addImageListener);
        mCategoryNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.arrow_bottom_icon), null);
        mSubCategoryText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.arrow_bottom_icon), null);
        if (isEdit && mEditLocation != null) {
            mSaveButton.setVisibility(View.GONE);
            mEditDeleteLayout.setVisibility(View.VISIBLE);
            mAvatarImage.showImage(mEditLocation.getImage());
            mNameText.setText(mEditLocation.getLocationName());
            // Puts the cursor after the loaded text. This needs the name and the note to be
            // non-null.
            mNameText.setSelection(mEditLocation.getLocationName().length());
            mNoteText.setText(mEditLocation.getLocationNote());
            mNoteText.setSelection(mEditLocation.getLocationNote().length());

            // Category ids 1 to 3 are top-level categories. Higher ids are subcategories of
            // category 1, counted from 1 above 3. For example, id 5 gives category 1 and
            // subcategory 2, and the request builders turn it back into 2 + 3 = 5.
            if (mEditLocation.getCategoryId() <= 3) {
                mSelCategoryId = (int) mEditLocation.getCategoryId();
                mSelSubcategoryId = 0;
            } else {
                mSelCategoryId = 1;
                mSelSubcategoryId = (int) mEditLocation.getCategoryId() - 3;
            }

            updateViewsForEdit();
        } else {
            mSaveButton.setVisibility(View.VISIBLE);
            mEditDeleteLayout.setVisibility(View.GONE);
        }

        // Spinners are filled last, so they show the category ids that were just derived.
        populateSpinners();
    }

    /**
     * Sets the adapters and the initial selection. The first selection callback each spinner sends
     * afterwards is skipped because of the first-time flags.
     */
    private void populateSpinners() {
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                R.array.activity_hunting_types, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mCategorySpinner.setAdapter(adapter1);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.subcategory_types, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        mSubSpinner.setAdapter(adapter2);

        mCategorySpinner.setOnItemSelectedListener(catSpinnerListener);
        mSubSpinner.setOnItemSelectedListener(subSpinnerListener);

        String[] category_names = getResources().getStringArray(R.array.activity_hunting_types);
        // Spinner positions start at 0 and category ids start at 1, so for example category 2 is
        // position 1.
        mCategorySpinner.setSelection(mSelCategoryId - 1);
        mCategoryNameText.setText(category_names[mSelCategoryId - 1]);
        // Shows or hides the subcategory row for the selected category.
        setSubCategory();
    }

    /**
     * Switches an existing location between an editable form, which has the update label, enabled
     * fields and pickers, and a read-only view, which has the edit label, disabled fields and no
     * pickers.
     */
    private void updateViewsForEdit() {
        if (isEditClicked) {
            setupToolbar(getResources().getString(R.string.add_loc_edit_title), false, false);
            mUpdateButton.setText(getResources().getString(R.string.add_loc_update_btn));
            mNameText.setEnabled(true);
            mNoteText.setEnabled(true);
            mAddIcon.setVisibility(View.VISIBLE);

            mCategoryNameText.setOnClickListener(catListener);
            mSubCategoryText.setOnClickListener(subListener);
            mAvatarImage.setOnClickListener(avatarImageListener);
            mAddIcon.setOnClickListener(addImageListener);
            mCategoryNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.arrow_bottom_icon), null);
            mSubCategoryText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.arrow_bottom_icon), null);
        }
        else {
            // In read-only mode the avatar listener is kept, so tapping the avatar still opens the
            // saved image, while the add icon is hidden.
            setupToolbar(getResources().getString(R.string.add_loc_default_title), false, false);
            mUpdateButton.setText(getResources().getString(R.string.add_loc_edit_btn));
            mNameText.setEnabled(false);
            mNoteText.setEnabled(false);

            mCategoryNameText.setOnClickListener(null);
            mSubCategoryText.setOnClickListener(null);
            mAddIcon.setOnClickListener(null);
            mAddIcon.setVisibility(View.GONE);
            mCategoryNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            mSubCategoryText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void setSubCategory() {
        // Only category 1 has subcategories. For other categories the row is hidden, and
        // mSelSubcategoryId stays 0 from the category listener or populateViews.
        if (mSelCategoryId == 1) {
            mSubCategoryText.setVisibility(View.VISIBLE);
            mSubCategoryDivider.setVisibility(View.VISIBLE);
            String[] sub_category_names = getResources().getStringArray(R.array.subcategory_types);
            // mSelSubcategoryId is an index into subcategory_types, with 0 as the first entry.
            mSubCategoryText.setText(sub_category_names[mSelSubcategoryId]);
            mSubSpinner.setSelection(mSelSubcategoryId);
        } else {
            mSubCategoryText.setVisibility(View.GONE);
            mSubCategoryDivider.setVisibility(View.GONE);
        }
    }

    public void showImagePopup() {
        // A new popup is created each time it opens. onActivityResult reads the chosen path from
        // the most recent one.
        mImagePopup = new ImageSelectPopup(this, 604);
        mImagePopup.show();
    }

    private void checkForImagePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Opens the popup right away when checkForPermissions returns true. onPermissionsGranted
        // is the other path that opens it.
        if (checkForPermissions(permissions, 501))
            showImagePopup();
    }

    //==============================================================================================
//    OnClickListeners
//==============================================================================================
    View.OnClickListener catListener = new View.OnClickListener() {
        // The visible text label acts as the trigger for the hidden spinner behind it.
        @Override
        public void onClick(View v) {
            mCategorySpinner.performClick();
        }
    };

    AdapterView.OnItemSelectedListener catSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips the first callback after the spinner is set up, so the preset category and
            // subcategory survive. Every later pick resets the subcategory to 0.
            if (!isCatFirstTime) {
                String[] category_names = getResources().getStringArray(R.array.activity_hunting_types);
                mCategoryNameText.setText(category_names[position]);
                // Converts the 0-based position to the 1-based category id. For example, position
                // 0 gives category 1.
                mSelCategoryId = position + 1;
                mSelSubcategoryId = 0;
                setSubCategory();
            }

            // Cleared after the first callback, so from then on every selection is applied.
            isCatFirstTime = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    View.OnClickListener subListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSubSpinner.performClick();
        }
    };

    AdapterView.OnItemSelectedListener subSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Skips the first callback for the same reason as the category spinner, keeping a
            // subcategory loaded for editing.
            if (!isSubFirstTime) {
                String[] sub_category_names = getResources().getStringArray(R.array.subcategory_types);
                mSubCategoryText.setText(sub_category_names[position]);
                mSelSubcategoryId = position;
            }

            isSubFirstTime = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = mNameText.getText().toString().trim();
            String note = mNoteText.getText().toString().trim();

            // An empty name after trimming stops the save with an alert. The note is optional.
            if (name.isEmpty()) {
                showDismissiveAlerts(getResources().getString(R.string.add_loc_name_empty_error));
                return;
            }

            // The request is sent only when the connectivity check passes.
            if (isConnected(true))
                sendAddLocationRequest(name, note);
        }
    };

    View.OnClickListener avatarImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For an existing location, the avatar opens the saved image and does nothing if there
            // is no image. For a new location it acts like the add icon.
            if (isEdit) {
                if (mEditLocation == null || mEditLocation.getImage() == null || mEditLocation.getImage().isEmpty()) {
                    return;
                }
                String imagePath = mEditLocation.getImage();
                navigateToPostImagesScreen(imagePath);
            }
            else
                mAddIcon.performClick();
        }
    };

    /**
     * Goes through the permission check before the image popup can open.
     */
    View.OnClickListener addImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            checkForImagePermissions();
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteConfirmationAlert();
        }
    };

    /**
     * Works in two steps. The first tap makes the form editable, and a later tap validates the
     * form and sends the edit request.
     */
    View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isEditClicked) {
                String name = mNameText.getText().toString().trim();
                String note = mNoteText.getText().toString().trim();

                if (name.isEmpty()) {
                    showDismissiveAlerts(getResources().getString(R.string.add_loc_name_empty_error));
                    return;
                }

                if (isConnected(true))
                    sendEditLocationRequest(name, note);
            }
            else {
                // The first-time flags are reset because populateSpinners sets the adapters again,
                // and the callbacks that follow must not overwrite the loaded selection.
                isEditClicked = true;
                isCatFirstTime = true;
                isSubFirstTime = true;
                populateSpinners();
                updateViewsForEdit();
            }
        }
    };

    //==============================================================================================
//    Alert methods
//==============================================================================================
    public void showConfirmationAlert() {
        // Informational dialog with OK and Cancel; both buttons only close it.
        Resources res = getResources();
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(res.getString(R.string.add_loc_avatar_change_alert));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        alert.show();
    }

//==============================================================================================
//    Add location task methods
//==============================================================================================
    private void sendAddLocationRequest(String name, String note) {
        // The progress dialog is shown before the request starts and is hidden by the success or
        // failure callback.
        showProgressDialog();

        HashMap<String, Object> params = new HashMap<>();
        // Puts the category and subcategory back into one id. Subcategory 2 gives category_id 5,
        // and with no subcategory the category id is sent as it is, for example 2.
        if (mSelSubcategoryId > 0) {
            int catId = mSelSubcategoryId + 3;
            params.put("category_id", catId);
        }
        else
            params.put("category_id", mSelCategoryId);

        // The latitude is sent only when the intent provided it, and it is sent as a string.
        if (mLatitude != -777777.0) {
            params.put("latitude", String.valueOf(mLatitude));
        }

        if (mLongitude != -777777.0) {
            params.put("longitude", String.valueOf(mLongitude));
        }

        params.put("location_name", name);

        // The note key is left out when the trimmed note is empty.
        if (!note.isEmpty())
            params.put("location_note", note);

        // A new ActivityLocation is created and handed to the task together with the parameters
        // and the image path.
        mEditLocation = new ActivityLocation();

        mAddLocationTaskFragment.start(params, mImagePath, mEditLocation);
    }

    @Override
    public void onAddLocationSuccess(String response) {
        hideProgressDialog();
        // Its OK button finishes the screen with RESULT_OK.
        showDismissiveAlert(response);
    }

    @Override
    public void onAddLocationFailed(WebResponse error) {
        // A session-out response gets its own handling. A response coded as error shows its
        // message. Any other code only hides the progress dialog.
        if (error.getResponseCode().equals(WebResponse.ResponseCode.sessionOut))
            showSessionOutError(error.getMessage());
        else if (error.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(error.getMessage());
        }
        hideProgressDialog();
    }

    /**
     * Unlike the inherited showDismissiveAlerts, this dialog finishes the activity with RESULT_OK
     * when OK is tapped, so it is used only after a successful add or edit.
     */
    public void showDismissiveAlert(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                navigateBack();
            }
        });
        alert.show();
    }

    private void navigateBack() {
        setResult(RESULT_OK);
        this.finish();
    }

//==============================================================================================
//    Delete location task methods
//==============================================================================================
    public void showDeleteConfirmationAlert() {
        // The delete request is sent only after the user confirms with OK.
        Resources res = getResources();
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(res.getString(R.string.add_loc_delete_alert));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteLocationRequest();
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });
        alert.show();
    }

    private void deleteLocationRequest() {
        // Deletion needs a loaded location because the request uses its ID.
        if (mEditLocation == null)
            return;
        if (isConnected(true)) {
            // The progress dialog is shown only when the connectivity check passes.
            showProgressDialog();
            mLocationDeleteTaskFragment.start(mEditLocation.getID());
        }
    }

    @Override
    public void onDeleteLocationSuccess(String response) {
        // The success dialog stays open after the progress dialog is hidden, and its OK button
        // ends the screen.
        showDeleteMessageAlert(response);
        hideProgressDialog();
    }

    @Override
    public void onDeleteLocationFailed(WebResponse error) {
        // Handled the same way as add failures: session-out and error codes have their own
        // handling, and every other code only hides progress.
        if (error.getResponseCode().equals(WebResponse.ResponseCode.sessionOut))
            showSessionOutError(error.getMessage());
        else if (error.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(error.getMessage());
        }
        hideProgressDialog();
    }

    /**
     * Closing with RESULT_OK signals the calling screen that the location changed.
     */
    public void showDeleteMessageAlert(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.show();
    }

//==============================================================================================
//    Edit location task methods
//==============================================================================================
    private void sendEditLocationRequest(String name, String note) {
        // Returns without a request when no location is loaded, because the task needs the
        // existing location.
        if (mEditLocation == null)
            return;

        showProgressDialog();

        HashMap<String, Object> params = new HashMap<>();
        // Uses the same category id mapping and optional coordinate and note fields as the add
        // request.
        if (mSelSubcategoryId > 0) {
            int catId = mSelSubcategoryId + 3;
            params.put("category_id", catId);
        }
        else
            params.put("category_id", mSelCategoryId);

        if (mLatitude != -777777.0) {
            params.put("latitude", String.valueOf(mLatitude));
        }

        if (mLongitude != -777777.0) {
            params.put("longitude", String.valueOf(mLongitude));
        }

        params.put("location_name", name);

        if (!note.isEmpty())
            params.put("location_note", note);

        // Passes the existing location along with the new values. The image path stays null when
        // no new image was chosen.
        mLocationEditTaskFragment.start(mEditLocation, params, mImagePath);
    }

    @Override
    public void onEditLocationSuccess(String response) {
        hideProgressDialog();
        // Reuses the add success dialog, so the screen closes with RESULT_OK after OK.
        showDismissiveAlert(response);
    }

    @Override
    public void onEditLocationFailed(WebResponse error) {
        // Failures are handled the same way as for add and delete.
        if (error.getResponseCode().equals(WebResponse.ResponseCode.sessionOut))
            showSessionOutError(error.getMessage());
        else if (error.getResponseCode().equals(WebResponse.ResponseCode.error)) {
            showDismissiveAlerts(error.getMessage());
        }
        hideProgressDialog();
    }
}

/*
 * Lets the user crop a chosen image, square for an avatar or 5:3 for a cover, preview the result
 * and upload it through a bound upload service. Crop writes the bitmap as a JPEG into a photos
 * folder under the app's files directory and records its path; Save asks for confirmation and then
 * starts the avatar or cover upload. The service is bound in onCreate, and its listener ends the
 * activity with RESULT_OK on success, first copying the returned URL to the app's current user
 * when the profile type is user. Every exit path calls unbindUploadService, which detaches the
 * listener and is guarded so that repeated calls do nothing.
 */
package com.galterel.yudu.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.datastructures.Profile;
import com.galterel.yudu.services.PostUploadService;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.webservice.WebResponse;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class to implement image cropping for profile avatar and cover images
 *
 */
public class ImageCropActivity extends BaseActivity {

    private CustomTextView mCropButton, mCancelButton, mSaveButton;
    private ImageCropView mCropView;
    private QImageView mCroppedImage;

    /**
     * Path of the last crop written to disk: null before the first crop and an empty string when
     * writing failed, both of which saveListener ignores.
     */
    private String mSavedPath;
    /**
     * True while the cropped preview is shown; cropListener and cancelListener use it to switch
     * between the crop state and the preview state.
     */
    private boolean isCropped;

    private Profile.ProfileType mProfileType;
    // 603 = avatar image, 604 = cover image
    private int mImageType;
    private long mTimelineId;
    private String mImagePath;

    /**
     * This becomes true once bindService succeeds in onCreate. mUploadService is null until
     * onServiceConnected.
     */
    private boolean mIsBound;
    private PostUploadService mUploadService;

    /**
     * Every crop writes to this same file name, so only the latest crop is kept on disk.
     */
    private static final String FILENAME = "CroppedImage.jpeg";
    private static final String PHOTOS = "photos";

    View.OnClickListener backListener = view -> onBackPressed();

    /**
     * Service connection object holds service instance
     * that can be reused to get base service object
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {

            PostUploadService.LocalBinder binder = (PostUploadService.LocalBinder) iservice;
            mUploadService = binder.getService();

            // The listener can only be registered here, because the service instance exists only
            // once the connection is made.
            mUploadService.setServiceListener(serviceListener);
            AppUtils.longInfo("Service Connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            AppUtils.longInfo("Service Disconnected");
        }
    };

    /**
     * Callback interface object for receiving results from service
     */
    PostUploadService.ServiceListener serviceListener = new PostUploadService.ServiceListener() {
        @Override
        public void onNewPostSuccess() {

        }

        @Override
        public void onNewPostFailed(WebResponse errorResponse) {

        }

        @Override
        public void onAvatarImageSuccess(String userImageUrl) {

            hideProgressDialog();

            // Only a user profile updates the app's cached user; for other profile types just the
            // result is set.
            if (mProfileType.equals(Profile.ProfileType.user)) {

                AppContext.get().getUser_2().setAvatarURL(userImageUrl);
            }

            // RESULT_OK carries no data, so the caller learns only that the upload succeeded.
            setResult(RESULT_OK);
            unbindUploadService();
            finish();
        }

        @Override
        public void onCoverImageSuccess(String coverImageUrl) {

            hideProgressDialog();

            if (mProfileType.equals(Profile.ProfileType.user)) {

                AppContext.get().getUser_2().setCoverURL(coverImageUrl);
            }

            setResult(RESULT_OK);
            unbindUploadService();
            finish();
        }

        @Override
        public void onAvatarImageFailed(WebResponse errorResponse) {

            hideProgressDialog();

            // Response codes other than sessionOut and error only hide the dialog, and the
            // activity stays open.
            if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {

                showSessionOutError(errorResponse.getMessage());

            } else if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {

                showDismissiveAlerts(errorResponse.getMessage());
            }
        }

        @Override
        public void onCoverImageFailed(WebResponse errorResponse) {

            hideProgressDialog();

            if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.sessionOut)) {

                showSessionOutError(errorResponse.getMessage());

            } else if (errorResponse.getResponseCode().equals(WebResponse.ResponseCode.error)) {

                showDismissiveAlerts(errorResponse.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_crop);

        FrameLayout toolbarContainer = (FrameLayout) findViewById(R.id.id_toolbar_container);
        ImageView mBackButton = (ImageView) findViewById(R.id.id_back_btn);
        CustomTextView mTitleText = (CustomTextView) findViewById(R.id.id_title_text);
        mCropButton = (CustomTextView) findViewById(R.id.id_post_text);
        mCancelButton = (CustomTextView) findViewById(R.id.id_cancel_text);
        mSaveButton = (CustomTextView) findViewById(R.id.id_save_text);
        mCroppedImage = (QImageView) findViewById(R.id.id_cropped_image);
        mCropView = (ImageCropView) findViewById(R.id.id_crop_view);

        if (getIntent() != null && getIntent().getExtras() != null) {

            mProfileType = Profile.ProfileType.from(getIntent().getExtras().getString("intent_profile_type"));
            // Missing extras leave the value at 0, and an image type of 0 takes the square branch
            // below.
            mTimelineId = getIntent().getExtras().getLong("intent_timeline_id");
            mImageType = getIntent().getExtras().getInt("intent_profile_image_type");
            mImagePath = getIntent().getExtras().getString("intent_profile_image_path");
        }

        setToolbarheight(toolbarContainer);

        // Starts in the crop state: only the crop button and crop view are visible.
        mCropButton.setVisibility(View.VISIBLE);
        mCroppedImage.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);

        // Cover images use a 5:3 frame; any other type, avatars included, is cropped square.
        if (mImageType == 604) {

            mCropView.setAspectRatio(5, 3);
            mTitleText.setText(getResources().getString(R.string.profile_crop_cover_title));

        } else {

            mCropView.setAspectRatio(1, 1);
            mTitleText.setText(getResources().getString(R.string.profile_crop_profile_title));
        }

        if (mImagePath != null) {
            mCropView.setImageFilePath(mImagePath);
        }

        mBackButton.setOnClickListener(backListener);
        mCropButton.setOnClickListener(cropListener);
        mCancelButton.setOnClickListener(cancelListener);
        mSaveButton.setOnClickListener(saveListener);

        // mIsBound records whether bindService accepted the request, so unbindUploadService never
        // unbinds a connection that was never made.
        mIsBound = bindService(new Intent(this, PostUploadService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {

        // After onBackPressed or a dialog button has already unbound, mIsBound is false and this
        // call does nothing.
        unbindUploadService();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        unbindUploadService();

        super.onBackPressed();
    }

    private void unbindUploadService() {

        if (mIsBound) {
            unbindService(mServiceConnection);
            if (mUploadService != null) {
                mUploadService.setServiceListener(null);
                mUploadService = null;
            }
            mIsBound = false;
        }
    }

    View.OnClickListener cropListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Ignored while a preview is already shown or the crop view is still scaling, so one
            // tap produces one saved file.
            if (!isCropped && !mCropView.isChangingScale()) {

                isCropped = true;

                mCropButton.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
                mSaveButton.setVisibility(View.VISIBLE);
                mCroppedImage.setVisibility(View.VISIBLE);
                mCropView.setVisibility(View.GONE);

                // Runs after the crop view is hidden, and checks the scaling state again itself.
                cropAndSaveImage();
            }

        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Returns to the crop state but keeps mSavedPath and the file; the next crop
            // overwrites both.
            if (isCropped) {

                isCropped = false;

                mCropButton.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
                mSaveButton.setVisibility(View.GONE);
                mCroppedImage.setVisibility(View.GONE);
                mCropView.setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Shows the dialog only after a successful write, since mSavedPath is null before any
            // crop and empty after a failed one.
            if (mSavedPath != null && !mSavedPath.isEmpty()) {
                showConfirmationAlert(mSavedPath);
            }
        }
    };

    /**
     * Method to crop and save the photo to local storage
     */
    private void cropAndSaveImage() {

        // While the crop view is still scaling, no image is taken and mSavedPath keeps its
        // earlier value.
        if (mCropView.isChangingScale()) {
            return;
        }
        // A null bitmap skips the whole save and leaves mSavedPath as it was.
        Bitmap image = mCropView.getCroppedImage();

        if (image != null) {

            mCroppedImage.setImageBitmap(image);

            FileOutputStream out = null;
            File savedFile = null;

            try {

                // If the folder still can't be used, opening the stream throws and the catch below
                // clears savedFile.
                File photosFolder = new File(getFilesDir(), PHOTOS);
                if (!photosFolder.exists()) {
                    photosFolder.mkdir();
                }

                savedFile = new File(photosFolder, FILENAME);
                out = new FileOutputStream(savedFile);

                // Quality 100 is the highest JPEG setting; a false return drops the path so that a
                // partial file is never offered for upload.
                if (!image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    savedFile = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                savedFile = null;
            } finally {
                // Flush and close run even after a failure, and an error here also discards the
                // path.
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    savedFile = null;
                }
            }

            // Any failure above leaves savedFile null, which gives an empty path that saveListener
            // rejects.
            mSavedPath = savedFile != null ? savedFile.getPath() : "";
        }
    }

    /**
     * Method to show confirmation message for new cover or avatar image
     */
    public void showConfirmationAlert(String imagePath) {

        Resources resources = ImageCropActivity.this.getResources();

        final AlertDialog dialog = new AlertDialog.Builder(ImageCropActivity.this).create();
        dialog.setTitle(getResources().getString(R.string.app_name));

        // The message matches the image type; any other type leaves the dialog with only its
        // title.
        if (mImageType == 603) {

            dialog.setMessage(resources.getString(R.string.profile_avatar_change_alert));

        } else if (mImageType == 604) {

            dialog.setMessage(resources.getString(R.string.profile_cover_change_alert));
        }

        // OK starts the upload, and the activity stays open until the service listener reports
        // back.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.ok), (dialogInterface, i) -> {

            sendImageRequest(imagePath);
        });

        // Cancel leaves the crop screen entirely, not just the dialog, without setting a result.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), (dialogInterface, i) -> {

            unbindUploadService();
            finish();

        });

        dialog.show();
    }

    /**
     * Method to send new cover or avatar image request
     */
    private void sendImageRequest(String imagePath) {

        // Hidden only by one of the service listener's avatar or cover callbacks.
        showProgressDialog();

        if (mImageType == 603) {

            mUploadService.startProfileImageUpload(mTimelineId, imagePath);

        } else if (mImageType == 604) {

            mUploadService.startCoverImageUpload(mTimelineId, imagePath);
        }
    }
}

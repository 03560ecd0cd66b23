/*
 * Shows a full-screen popup that lets the user choose a gallery or the camera as the source of a
 * photo or a video, with texts chosen by the popup type. Each choice dismisses the popup and
 * starts an external activity for result through the hosting Activity with a fixed request code.
 * It then notifies an optional PopupListener. For the camera, the target file path is stored
 * first, so the host's result handler can get a path back from getImagePath with the same request
 * code. Helpers decode a bitmap from a content Uri and save a bitmap as a JPEG file.
 */
package com.galterel.yudu.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import com.galterel.yudu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageSelectPopup extends PopupWindow {

	/**
	 * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
	 * authority covers the photos directory.
	 */
	private static final String AUTHORITY = "com.galterel.yudu";
	/**
	 * Subdirectory of the app's internal files directory where camera output files are created.
	 */
	private static final String PHOTOS = "photos";
	private View mPopupView;
	private PopupListener mPopupListener;

	/**
	 * Set by openCamera before the camera starts and returned later for the camera result, because
	 * the camera app reports no path of its own.
	 */
	private String mImagePath;
	private int mPopupType;
	
	/**
	 * The Activity is held weakly so the popup does not keep it alive, and activity results are
	 * delivered to it.
	 */
	private WeakReference<Activity> mContextRef;

	/**
	 * Attached to the full-screen root, so a tap on the area around the container dismisses the
	 * popup.
	 */
	private View.OnClickListener viewListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dismiss();
		}
	};

	/**
	 * An empty handler still makes the container clickable, so taps inside it are consumed and do
	 * not reach the root's dismiss listener.
	 */
	private View.OnClickListener layoutListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};
	
	/**
	 * A non-static inner class, so code outside must create it against a popup instance, as
	 * popup.new PopupListener() { ... }.
	 */
	public abstract class PopupListener
	{
		public abstract void cancelClicked();
		public abstract void cameraClicked();
		public abstract void galleryClicked();
	}
	
	public ImageSelectPopup(Context context, int popupType)
	{
		// The cast throws ClassCastException unless the context is an Activity.
		mContextRef = new WeakReference<>((Activity) context);
		
		// Inflated with no parent, so the root's own layout params are ignored and the popup's
		// MATCH_PARENT size applies.
		mPopupView = LayoutInflater.from(context).inflate(R.layout.image_upload_popup_layout, null);
		mPopupType = popupType;
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setContentView(mPopupView);
		
		LinearLayout containerLayout = mPopupView.findViewById(R.id.id_popup_layout);
		
		CustomTextView titleText = (CustomTextView) mPopupView.findViewById(R.id.id_title_text);
		CustomTextView cancelBtn = (CustomTextView) mPopupView.findViewById(R.id.id_cancel_btn);
		
		LinearLayout galleryLayout = (LinearLayout) mPopupView.findViewById(R.id.id_gallery_select_layout);
		LinearLayout cameraLayout = (LinearLayout) mPopupView.findViewById(R.id.id_camera_select_layout);
		
		CustomTextView galleryDescText = (CustomTextView) mPopupView.findViewById(R.id.id_gallery_desc_text);
		CustomTextView cameraDescText = (CustomTextView) mPopupView.findViewById(R.id.id_camera_desc_text);
		
		mPopupView.setOnClickListener(viewListener);
		containerLayout.setOnClickListener(layoutListener);
		
		cancelBtn.setOnClickListener(cancelListener);
		galleryLayout.setOnClickListener(galleryListener);
		cameraLayout.setOnClickListener(cameraListener);
		
		Resources res = mContextRef.get().getResources();
		
		// 602 is the video popup type
		if(mPopupType == 602)
		{
			titleText.setText(res.getString(R.string.image_edit_video_title));
			galleryDescText.setText(res.getString(R.string.image_edit_gallery_desc_video));
			cameraDescText.setText(res.getString(R.string.image_edit_camera_desc_video));
		}
		else
		{
			titleText.setText(res.getString(R.string.image_edit_photo_title));
			
			galleryDescText.setText(res.getString(R.string.image_edit_gallery_desc_photo));
			cameraDescText.setText(res.getString(R.string.image_edit_camera_desc_photo));
		}
		
	}

	public void show()
	{
		// Centered on both axes with no offset; the popup already fills the screen.
		showAtLocation(mPopupView, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Meant for the host's onActivityResult, where data is the returned Intent's Uri; for camera
	 * results data is ignored, and any other code gets the stored camera path, which is null if
	 * the camera was never opened.
	 */
	public String getImagePath(int requestCode, Uri data)
	{
		// 705: camera capture, 704: gallery pick
		if(requestCode == 705)
		{
			return mImagePath;
		}
		else if(requestCode == 704)
		{
			return getGalleryPath(data);
		}
		
		return mImagePath;
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Dismisses first, then notifies, so the listener sees the popup already closed.
			dismiss();
			
			if(mPopupListener != null)
				mPopupListener.cancelClicked();
		}
	};
	
	View.OnClickListener galleryListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			dismiss();
			openGallery();
			
			if(mPopupListener != null)
				mPopupListener.galleryClicked();
		}
	};
	
	View.OnClickListener cameraListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			dismiss();
			openCamera();
			
			if(mPopupListener != null)
				mPopupListener.cameraClicked();
		}
	};
	
	/**
	 * Video and image picks both use request code 704, so getImagePath handles them the same way.
	 */
	private void openGallery() {
		Intent photoPickerIntent;
		
		if(mPopupType == 602)
		{
			photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		else
		{
			photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		
		mContextRef.get().startActivityForResult(photoPickerIntent, 704);
	}
	
	private String getGalleryPath(Uri data)
	{
		// Images.Media.DATA and Video.Media.DATA both name the MediaColumns DATA column, so this
		// projection also works for video Uris.
		String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = mContextRef.get().getContentResolver().query(data, projection, null, null, null);
	    if (cursor != null) {
	        int column_index = cursor
	                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        // Only the first row is read; a single-item Uri yields one row.
	        cursor.moveToFirst();
	        String imgDecodableString = cursor.getString(column_index);
	        cursor.close();
	        return imgDecodableString;
	    } else
	        return data.getPath();
	}
	
	/**
	 * Opens a read-only descriptor, decodes the full-size bitmap and closes the descriptor;
	 * returns null when the Activity has been collected, and an open failure propagates as
	 * IOException.
	 */
	public Bitmap getBitmapFromUri(Uri uri) throws IOException {
		if (mContextRef != null && mContextRef.get() != null) {
			ParcelFileDescriptor parcelFileDescriptor = mContextRef.get().getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
			Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
			parcelFileDescriptor.close();
			return image;
		}
		return null;
	}
	
	public String getImagePathForGooglePhotos(Bitmap bitmap) {
		// The suffix is the calling thread's CPU time in milliseconds, for example 1234 gives
		// YuduProfile1234.jpg.
		String fname = "YuduProfile" + SystemClock.currentThreadTimeMillis() + ".jpg";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG quality; the whole file is buffered in memory before it
		// is written.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		File root = Environment.getExternalStorageDirectory();
		File file = new File(root + File.separator + fname);

		FileOutputStream fo = null;

		try {
			file.createNewFile();
			fo = new FileOutputStream(file);
			fo.write(bytes.toByteArray());

			// The finally block still closes the stream after this return.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only when creating or writing the file threw IOException.
		return "";
	}
	
	private void openCamera() {
		String fname = "CameraImage" + SystemClock.currentThreadTimeMillis() + ".jpeg";
		
		File directory = new File(mContextRef.get().getFilesDir(), PHOTOS);
		File photoFile = new File(directory, fname);
		// An existing file of the same name is deleted so the capture starts fresh; otherwise the
		// photos directory is created if needed.
		if (photoFile.exists()) {
			photoFile.delete();
		} else {
			photoFile.getParentFile().mkdirs();
		}

		Intent cameraIntent;
		
		// Stored before the camera app is resolved, so it is set even when no camera app exists
		// and nothing is launched.
		mImagePath = photoFile.getAbsolutePath();
		
		if(mPopupType == 602)
		{
			cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Value 0 asks the capture app for low video quality.
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		}
		else
		{
			cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		
		// When no activity handles the intent, nothing is launched and no listener error is
		// raised.
		if (cameraIntent.resolveActivity(mContextRef.get().getPackageManager()) != null) {
			// The FileProvider content Uri lets the camera app write into this app's private file.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContextRef.get(), AUTHORITY, photoFile));
			mContextRef.get().startActivityForResult(cameraIntent, 705);
		}
	}

	public int getPopupType()
	{
		return mPopupType;
	}

	public void setPopupListener(PopupListener popupListener)
	{
		this.mPopupListener = popupListener;
	}
}

/*
 * Shows a list of PostMedia entries as image tiles with a close button, plus a play icon over
 * video entries, and passes taps on the image, the play icon or the close button to a
 * MediaAdapterListener with the row's adapter position. Binding goes through
 * MediaListHolder.populateForMediaList, which reads each entry's media path and type. The list is
 * the caller's own object held by reference, so any removal after a close tap has to be made by
 * the caller and then notified.
 */
package com.galterel.yudu.adapters;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.datastructures.PostMedia;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaListHolder> {

    public interface MediaAdapterListener{
        void onImageClickListener(int position);
        void onVideoClickListener(int position);
        void onCloseClickListener(int position);
    }

    private ArrayList<PostMedia> mMediaList;
    private MediaAdapterListener  mAdapterListener;

    public MediaListAdapter(ArrayList<PostMedia> mPostMediaList, MediaAdapterListener listener){
        mMediaList = mPostMediaList;
        mAdapterListener = listener;
    }

    @Override
    public MediaListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_list_layout, parent, false);
        MediaListHolder vh = new MediaListHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MediaListHolder holder, int position) {
        // The listeners below are replaced on every bind and read getAdapterPosition when tapped,
        // so after an earlier entry is removed the later rows still report their current index; a
        // row being removed reports NO_POSITION (-1).
        holder.populateForMediaList(mMediaList.get(position));

        holder.mPostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapterListener != null){
                    mAdapterListener.onImageClickListener(holder.getAdapterPosition());
                }
            }
        });

        holder.mVideoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapterListener != null){
                    mAdapterListener.onVideoClickListener(holder.getAdapterPosition());
                }
            }
        });

        holder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdapterListener != null){
                    mAdapterListener.onCloseClickListener(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    class MediaListHolder extends RecyclerView.ViewHolder {

        private View mView;
        private QImageView mPostImage;
        private ImageView mVideoPlayIcon;
        private ImageView mCloseButton;

        MediaListHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mPostImage = (QImageView)itemView.findViewById(R.id.id_post_image);
            mVideoPlayIcon = (ImageView)itemView.findViewById(R.id.id_video_play_image);
            mCloseButton = (ImageView)itemView.findViewById(R.id.id_close_btn);

            mPostImage.setImageAdjustViewBounds(true);
        }

        /**
         * Both overlays are hidden first because holders are recycled; an entry with a null media
         * path keeps them hidden and leaves the image view as it was.
         */
        private void populateForMediaList(PostMedia postMedia){
            // The row view carries the bound entry as its tag; this adapter never reads it back.
            mView.setTag(postMedia);

            mVideoPlayIcon.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);

            if (postMedia.getMediaUrl() != null){
                mPostImage.setImageBitmap(postMedia.getMediaUrl());

                // For a video the picture set above is replaced by a FULL_SCREEN_KIND thumbnail
                // built from the same path, which ThumbnailUtils treats as a local file path; it
                // returns null when it cannot read the video.
                if (postMedia.getMediaType() == Constants.MediaType.mediaTypeVideo.getValue()){
                    mPostImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(postMedia
                                                    .getMediaUrl(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
                    mVideoPlayIcon.setVisibility(View.VISIBLE);
                }
                mCloseButton.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Shows one image, loaded from a URL with Glide, in a zoomable TouchImageView, with a progress bar
 * while it loads. The URL can be set before or after the view exists: setImageUrl stores it, and
 * updateImage runs either right away or later from onCreateView once the widgets are bound.
 */
package com.galterel.yudu.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galterel.yudu.R;
import com.galterel.yudu.widgets.TouchImageView;

public class PostImageFragment extends Fragment {

    /**
     * Null until onCreateView runs; setImageUrl checks it to decide whether loading can start now.
     */
    private TouchImageView mImageView;
    private ProgressBar mProgressBar;
    /**
     * Kept so a URL set before the view exists can be loaded in onCreateView.
     */
    private String mImageUrl;

    public static PostImageFragment newInstance() {

        PostImageFragment fragment = new PostImageFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public PostImageFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_post_image, container, false);

        // Initialise widgets
        mImageView = view.findViewById(R.id.id_post_image);
        mProgressBar = view.findViewById(R.id.id_progressbar);
        // Hidden until a load actually starts.
        mProgressBar.setVisibility(View.GONE);

        // Handles a URL that setImageUrl stored before the view existed.
        if(mImageUrl != null && !mImageUrl.isEmpty())
            updateImage();

        return view;
    }

    public void setImageUrl(String url){
        mImageUrl = url;
        if(mImageView != null)
            updateImage();
    }

    /**
     * Needs both widgets bound, which both of its callers ensure before calling it.
     */
    private void updateImage(){

        mProgressBar.setVisibility(View.VISIBLE);
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this).load(mImageUrl).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                mImageView.setImageDrawable(resource);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure only the spinner is hidden, so any earlier image stays on screen.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

}

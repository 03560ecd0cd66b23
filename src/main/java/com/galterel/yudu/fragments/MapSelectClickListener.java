package com.galterel.yudu.fragments;

import android.view.View;
import android.widget.ImageView;

import com.galterel.yudu.widgets.CustomTextView;

// Click listener for the map select popup; forwards the click together with the popup's icons and labels to ToolsFragment.
public final class MapSelectClickListener
        implements View.OnClickListener {
    /**
     * All targets are fixed when the popup is built and never reassigned.
     */
    public final ToolsFragment fragment;
    public final ImageView firstIcon;
    public final CustomTextView firstText;
    public final ImageView secondIcon;
    public final CustomTextView secondText;
    public final ImageView thirdIcon;
    public final CustomTextView thirdText;
    public final ImageView fourthIcon;
    public final CustomTextView fourthText;

    /**
     * The four icon and label pairs are taken in popup order, first to fourth, and forwarded in
     * that same order. Swapping arguments here swaps them in the fragment call.
     */
    public MapSelectClickListener(ToolsFragment toolsFragment, ImageView imageView, CustomTextView customTextView, ImageView imageView2, CustomTextView customTextView2, ImageView imageView3, CustomTextView customTextView3, ImageView imageView4, CustomTextView customTextView4) {
        this.fragment = toolsFragment;
        this.firstIcon = imageView;
        this.firstText = customTextView;
        this.secondIcon = imageView2;
        this.secondText = customTextView2;
        this.thirdIcon = imageView3;
        this.thirdText = customTextView3;
        this.fourthIcon = imageView4;
        this.fourthText = customTextView4;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after the four icon and label pairs.
        this.fragment._lambda$showMapSelectPopup$9$ToolsFragment(this.firstIcon, this.firstText, this.secondIcon, this.secondText, this.thirdIcon, this.thirdText, this.fourthIcon, this.fourthText, view);
    }
}

/*
 * Wraps the four icon and label pairs of the map select popup so that any click on a view using
 * this listener reaches ToolsFragment with all of them at once. The constructor stores the
 * widgets, and onClick hands them over, followed by the clicked view, so the fragment can tell
 * which option was chosen and update every pair.
 */
package com.galterel.yudu.fragments;

import android.view.View;
import android.widget.ImageView;

import com.galterel.yudu.widgets.CustomTextView;

// Click listener for the map select popup; forwards the click together with the popup's icons and labels to ToolsFragment.
public final class MapSelectClickListener
        implements View.OnClickListener {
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
     * The parameter order sets which pair is "first" through "fourth", and onClick passes them on
     * in that same order.
     */
    public MapSelectClickListener(ToolsFragment toolsFragment, ImageView firstIcon, CustomTextView firstText, ImageView secondIcon, CustomTextView secondText, ImageView thirdIcon, CustomTextView thirdText, ImageView fourthIcon, CustomTextView fourthText) {
        this.fragment = toolsFragment;
        this.firstIcon = firstIcon;
        this.firstText = firstText;
        this.secondIcon = secondIcon;
        this.secondText = secondText;
        this.thirdIcon = thirdIcon;
        this.thirdText = thirdText;
        this.fourthIcon = fourthIcon;
        this.fourthText = fourthText;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view goes last, after all eight widgets.
        this.fragment.selectMapTypeOfLabel(this.firstIcon, this.firstText, this.secondIcon, this.secondText, this.thirdIcon, this.thirdText, this.fourthIcon, this.fourthText, view);
    }
}

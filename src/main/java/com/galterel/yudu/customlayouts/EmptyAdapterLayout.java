/*
 * Builds a full-width RecyclerView row holding the no-results text view, for lists with nothing to
 * show. Its holder's showText puts the given message into that view.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.widgets.CustomTextView;

public class EmptyAdapterLayout extends LinearLayout {

    public EmptyAdapterLayout(Context context) {
        super(context);
        inflate(context, R.layout.no_results_textview, this);
        setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public EmptyAdapterHolder initViews() {
        EmptyAdapterHolder viewHolder = new EmptyAdapterHolder(this);
        return viewHolder;
    }

    public static class EmptyAdapterHolder extends BaseViewHolder {

        private CustomTextView mNoResultText;

        EmptyAdapterHolder(View view) {
            super(view);
            mNoResultText = view.findViewById(R.id.id_no_results_textview);
            // Made visible when the holder is built, so showText only needs to set the message.
            mNoResultText.setVisibility(View.VISIBLE);
        }

        /**
         * Replaces the displayed text on each call; the view's visibility is not changed here.
         */
        @Override
        public void showText(String text) {
            mNoResultText.setText(text);
        }
    }

}

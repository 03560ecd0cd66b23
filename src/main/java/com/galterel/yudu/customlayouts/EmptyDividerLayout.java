/*
 * Inflates empty_divider_layout into a FrameLayout sized as a full-width RecyclerView item. It
 * provides a holder that binds no data, so the row only shows its static layout.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;

public class EmptyDividerLayout extends FrameLayout {

    public EmptyDividerLayout(Context context) {
        super(context);

        inflate(context, R.layout.empty_divider_layout, this);
        setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns a new holder on each call, with no child views looked up.
     */
    public EmptyHolder initViews() {
        EmptyHolder viewHolder = new EmptyHolder(this);
        return viewHolder;
    }

    public static class EmptyHolder extends BaseViewHolder {
        EmptyHolder(View view) {
            super(view);
        }
    }

}

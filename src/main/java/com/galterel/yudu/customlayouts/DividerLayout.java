/*
 * Creates an empty full-width LinearLayout whose height is the common_side_padding dimension, for
 * use as a spacer row, plus a holder that only wraps it.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;

public class DividerLayout extends LinearLayout {

    public DividerLayout(Context context) {
        super(context);
        // getDimension returns a pixel size as a float, and the cast truncates it to whole pixels.
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.common_side_padding)));
    }

    public DividerHolder initViews() {
        return new DividerHolder(this);
    }

    public static class DividerHolder extends BaseViewHolder {
        public DividerHolder(View view) {
            super(view);
        }
    }
}

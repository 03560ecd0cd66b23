// Stand-in for the AutoLinkTextView library view: a TextView that reports each layout of its text to a listener.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoLinkTextView extends TextView {

    public interface LayoutListener {
        void onLayout(Layout layout);
    }

    private LayoutListener mLayoutListener;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutListener(LayoutListener listener) {
        mLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mLayoutListener != null && getLayout() != null)
            mLayoutListener.onLayout(getLayout());
    }
}

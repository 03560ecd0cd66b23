/*
 * Limits the list's height to two-thirds of the display height, measured again on every pass; the
 * AT_MOST spec lets shorter lists wrap their content, and the context must be a BaseActivity.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.galterel.yudu.core.BaseActivity;

public class PopupListView extends ListView
{
	private DisplayMetrics mMetrics;
	private Context mContext;

	public PopupListView(Context context)
	{
		super(context);

		init(context);
	}

	public PopupListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	public PopupListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context)
	{
		mMetrics = new DisplayMetrics();
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height;

		((BaseActivity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		// For example, a display 1920 px high gives a limit of 1280 px; integer division drops any
		// fraction.
		height = (mMetrics.heightPixels * 2 / 3);

		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}
}

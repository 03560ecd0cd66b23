/*
 * Extends the text view with a custom typeface, which can be bold, and four text colors read from
 * the custom XML attributes, and applies them only outside the layout editor. The colors are
 * combined into a ColorStateList by state. When the text is taller than the view, it keeps the
 * parent from taking over touches. After each layout pass it calls an optional listener.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.galterel.yudu.R;
import com.galterel.yudu.utils.FontUtils;

public class CustomTextView extends AppCompatTextView {

	/**
	 * Defaults to white when the attribute is absent; the disabled, pressed and selected colors
	 * each fall back to this value.
	 */
	private int mNormalTextColor;
	private int mDisabledTextColor;
	private int mPressedTextColor;
	private int mSelectedTextColor;
	
	private LayoutListener mLayoutListener;
	
	public CustomTextView(Context context)
	{
		super(context);
		initByAttributes(context, null, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initByAttributes(context, attrs, 0);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initByAttributes(context, attrs, defStyle);
	}
	
	private void initByAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		// The TypedArray must be recycled, so every value is copied out to locals or fields before
		// recycle below.
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.Custom, defStyle, 0);
		
		String fontName = styledAttrs.getString(R.styleable.Custom_robotoFontName);
		boolean bold = styledAttrs.getBoolean(R.styleable.Custom_bold, false);
		
		mNormalTextColor = styledAttrs.getInteger(R.styleable.Custom_normalTextColor, Color.WHITE);
		mDisabledTextColor = styledAttrs.getInteger(R.styleable.Custom_disabledTextColor, mNormalTextColor);
		mPressedTextColor = styledAttrs.getInteger(R.styleable.Custom_pressedTextColor, mNormalTextColor);
		mSelectedTextColor = styledAttrs.getInteger(R.styleable.Custom_selectedTextColor, mNormalTextColor);
		
		styledAttrs.recycle();
        // In the layout editor the font and colors are skipped, so the preview shows the inherited
        // typeface and color.
        if (!isInEditMode()) {
			// An absent or empty font name keeps the inherited typeface, and the bold flag then
			// has no effect.
			if (fontName != null && !fontName.equals(""))
			{
				if (bold)
					setTypeface(FontUtils.getInstance().returnTypefaceForName(fontName), Typeface.BOLD);
				else
					setTypeface(FontUtils.getInstance().returnTypefaceForName(fontName));
			}
			applyTextColors();
		}
	}
	
	public void applyTextColors()
	{
		// ColorStateList uses the first state set that matches, so order sets priority: a view
		// that is both selected and pressed gets the selected color, and the empty set matches
		// anything, so it serves views that are not enabled.
		int[] colors = new int[] {mSelectedTextColor, mPressedTextColor, mNormalTextColor, mDisabledTextColor};
		int[][] states = new int[][] {{android.R.attr.state_selected},{android.R.attr.state_pressed},{android.R.attr.state_enabled},{}};
		setTextColor(new ColorStateList(states, colors));
	}
	
	public void setText(String txt) {
	   if(txt == null){
	        super.setText("");
	       }
	       super.setText(txt);
	   }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // When the text overflows the view, keep the parent from intercepting touches until the finger is lifted
	    if (getLineCount()*getLineHeight() > getMeasuredHeight()) {
	        if(event.getAction() == MotionEvent.ACTION_DOWN) {
	             getParent().requestDisallowInterceptTouchEvent(true);
	        }
	        if(event.getAction() == MotionEvent.ACTION_UP) {
	             getParent().requestDisallowInterceptTouchEvent(false);
	        }
	    }
	    // The inherited result is returned unchanged, so the text view's own touch handling still
	    // runs.
	    return super.onTouchEvent(event);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super.onLayout, so the listener sees final line counts and bounds.
		if (mLayoutListener != null)
			mLayoutListener.onLayout(this);
	}

	public void setLayoutListener(LayoutListener layoutListener)
	{
		mLayoutListener = layoutListener;
	}
	
	public interface LayoutListener
	{
		public void onLayout(CustomTextView tv);
	}
}

/*
 * EditText whose text color follows the selected, pressed, enabled and disabled states, and whose
 * font can be chosen by name in XML. Attributes are read once at construction. setmEditMode
 * switches between an editable, bordered look and a read-only, transparent one.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.galterel.yudu.R;
import com.galterel.yudu.utils.FontUtils;

public class CustomEditText extends AppCompatEditText {

    private int mNormalTextColor;
    private int mDisabledTextColor;
    private int mPressedTextColor;
    private int mSelectedTextColor;

    public CustomEditText(Context context) {
        super(context);
        initByAttributes(context,null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initByAttributes(context,attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initByAttributes(context,attrs);
    }

    private void initByAttributes(Context context,AttributeSet attrs)
    {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Custom);
        // styleable indices: 2 = font name, 3 = normal, 0 = disabled, 4 = pressed, 5 = selected color
        String textFontName =  attributes.getString(2);

        // Normal text defaults to white. The other three colors default to the normal color, so
        // any state not given looks like normal.
        mNormalTextColor =   attributes.getInteger(3, Color.WHITE);
        mDisabledTextColor = attributes.getInteger(0, mNormalTextColor);
        mPressedTextColor =  attributes.getInteger(4, mNormalTextColor);
        mSelectedTextColor = attributes.getInteger(5, mNormalTextColor);
        attributes.recycle();
        // In the layout editor preview only the attributes are read; the font and state colors are
        // applied only at runtime.
        if (!isInEditMode()) {
            // A missing or empty font name keeps the default typeface.
            if (textFontName != null && !textFontName.equals("")) {
                setTypeface(FontUtils.getInstance().returnTypefaceForName(textFontName));
            }
            applyTextColors();
        }
    }

    public void applyTextColors() {
        int[] textViewColors = {
                mSelectedTextColor,
                mPressedTextColor,
                mNormalTextColor,
                mDisabledTextColor,
        };
        // The first matching state set wins: selected before pressed, pressed before plain
        // enabled, and the empty set covers disabled.
        int[][] textViewStates = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        setTextColor(new ColorStateList(textViewStates, textViewColors));
    }

    /**
     * Either branch sets a single text color (black when editing, normal when not), which replaces
     * the state list until applyTextColors is called again.
     */
    public void setmEditMode(boolean mEditMode) {
        if (mEditMode) {
            setEnabled(true);
            setBackgroundResource(R.drawable.business_settings_edittext_border);
            setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            setEnabled(false);
            setBackgroundResource(R.color.transparent);
            setTextColor(mNormalTextColor);
        }
    }
}

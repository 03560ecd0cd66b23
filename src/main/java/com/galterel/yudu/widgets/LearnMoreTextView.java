/*
 * Shows a long description that collapses to a set number of lines ending in a clickable "...
 * Learn More", and expands to the full text followed by a clickable "See Less". Both labels switch
 * between the two states through ClickableSpans and LinkMovementMethod. When bound to a Services
 * object, each state's spanned text, height and last expanded flag are cached on it, so a reused
 * view restores them at once without measuring. Without a cache, the full text is set at a default
 * height, and a one-shot global layout listener decides after layout whether collapsing is needed.
 */
package com.galterel.yudu.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.galterel.yudu.datastructures.Services;

public class LearnMoreTextView extends TextView {

    /**
     * The link spans cover the last MORE.length() or LESS.length() characters, so each label must
     * stay at the very end of its text.
     */
    private static final String MORE = "Learn More";
    private static final String LESS = "See Less";
    private static final String ELLIPSIZE = "... ";
    private String mFullString = "";
    /**
     * Read when text is set and when collapsing, so set it before setCompleteText for it to affect
     * the first display.
     */
    private int mCollapseLineCount = 2;
    private Services mService;

    public LearnMoreTextView(Context context) {
        super(context);
    }

    public LearnMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearnMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LearnMoreTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCollapseLineCount(int lineCount) {
        mCollapseLineCount = lineCount;
    }

    // save and display from service locally.
    public void setCompleteText(Services service) {
        // Stored before delegating, so the String overload can read this service's cached state.
        mService = service;
        setCompleteText(service.getServiceDesc());
    }

    public void setCompleteText(String text) {
        mFullString = text;
        setMovementMethod(LinkMovementMethod.getInstance());

        // The expanded state is restored only when the last state was expanded and both the text
        // and a positive height are cached.
        if (mService != null && mService.getExpandedText() != null && mService.getLastExpanded() && mService.getExpandedHeight() > 0) {
            // toString drops the cached spans, so a new ClickableSpan is attached over the
            // trailing label.
            SpannableStringBuilder span = new SpannableStringBuilder(mService.getExpandedText().toString());
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showLess();
                }
            };
            span.setSpan(span1, span.length() - LESS.length(), span.length(), 0);
            setText(span, BufferType.SPANNABLE);
            setHeight(mService.getExpandedHeight());
        } else if (mService != null && mService.getCollapsedText() != null && mService.getCollapsedHeight() > 0) {
            SpannableStringBuilder span = new SpannableStringBuilder(mService.getCollapsedText().toString());
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showMore();
                }
            };
            span.setSpan(span1, span.length() - MORE.length(), span.length(), 0);
            setText(span, BufferType.SPANNABLE);
            setHeight(mService.getCollapsedHeight());
        } else {
            // Set the default text height by default.
            setDefaultHeight();
            addLayoutObeserver();
            setText(text);
            requestLayout();
        }
    }

    private void setDefaultHeight() {
        // One spare line on top of the collapsed lines, for example 2 lines at 40 px give 120 px.
        setHeight((mCollapseLineCount + 1) * getLineHeight());
    }

    private void addLayoutObeserver() {
        Log.e("SOMEDEBUG", "addLayoutObeserver");
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Log.e("SOMEDEBUG", "onGlobalLayout start");
                // Removed first so the check runs once; the setText calls it leads to would
                // otherwise trigger it again.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);


                setMovementMethod(LinkMovementMethod.getInstance());

                // Valid here because layout has finished for the full text.
                int count = getLineCount();
                if (count > mCollapseLineCount) {
                    showLess();

                } else {
                    setDefaultHeight();
                }
            }
        });
    }

    private void showLess() {

        int position = Math.max(0, getLayout().getLineEnd(mCollapseLineCount - 1) - (MORE.length() + ELLIPSIZE.length() + 1));
        String lessString = mFullString.substring(0, position) + "... " + MORE;
        SpannableStringBuilder spannable = new SpannableStringBuilder(lessString);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showMore();
            }
        };
        spannable.setSpan(span, lessString.length() - MORE.length(), lessString.length(), 0);
        setText(spannable, BufferType.SPANNABLE);
        // A fixed height of the collapsed lines plus one spare line.
        int height = (mCollapseLineCount + 1) * getLineHeight();

        setHeight(height);
        // Caches the collapsed state so a later setCompleteText for the same service restores it
        // without layout.
        if (mService != null) {
            mService.setCollapsedText(spannable);
            mService.setCollapsedHeight(height);
            mService.setLastExpanded(false);
        }
    }

    private void showMore() {
        SpannableStringBuilder span = new SpannableStringBuilder(mFullString + LESS);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLess();
            }
        };
        span.setSpan(span1, span.length() - LESS.length(), span.length(), 0);
        setText(span, BufferType.SPANNABLE);
        // The height is the current line count plus one spare line, times the line height.
        int height = (getLineCount() + 1) * getLineHeight();
        setHeight(height);
        if (mService != null) {
            mService.setExpandedText(span);
            mService.setExpandedHeight(height);
            mService.setLastExpanded(true);
        }
    }
}

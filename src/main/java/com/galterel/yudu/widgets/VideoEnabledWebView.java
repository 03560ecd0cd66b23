package com.galterel.yudu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view with JavaScript on, so page video players run; full screen is handled by
 * VideoEnabledWebChromeClient.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}

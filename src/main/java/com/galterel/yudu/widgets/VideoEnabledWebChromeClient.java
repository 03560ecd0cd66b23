/*
 * Moves a page's full-screen video into a separate container and back. On onShowCustomView the
 * video view fills mVideoView, the normal layout becomes invisible and the listener hears true.
 * onHideCustomView undoes this, tells the web view through the saved callback that the view is
 * hidden, gives focus back to the web view and reports false. The loading view serves as the
 * video's progress view.
 */
package com.galterel.yudu.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that shows a page's full-screen video in the activity's video layout, hiding the
 * normal layout meanwhile.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Told when the video enters or leaves full screen.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View mNonVideoView;
    private ViewGroup mVideoView;
    private View mLoadingView;
    private VideoEnabledWebView mWebView;
    /**
     * Non-null only while a video is full screen; a hide without a preceding show returns early on
     * it.
     */
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoView, ViewGroup videoView, View loadingView,
                                       VideoEnabledWebView webView) {
        mNonVideoView = nonVideoView;
        mVideoView = videoView;
        mLoadingView = loadingView;
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        mCustomView = view;
        mCustomViewCallback = callback;
        // INVISIBLE rather than GONE keeps the normal layout's size and position while it is
        // hidden.
        mNonVideoView.setVisibility(View.INVISIBLE);
        mVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null)
            mToggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null)
            return;
        mVideoView.removeView(mCustomView);
        mVideoView.setVisibility(View.INVISIBLE);
        mNonVideoView.setVisibility(View.VISIBLE);
        mCustomView = null;
        // Lets the web view know its custom view has been taken down.
        mCustomViewCallback.onCustomViewHidden();
        mWebView.requestFocus();
        if (mToggledFullscreenCallback != null)
            mToggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Made visible each time the web view asks for it.
        mLoadingView.setVisibility(View.VISIBLE);
        return mLoadingView;
    }
}

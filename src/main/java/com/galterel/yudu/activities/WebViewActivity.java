/*
 * Shows a web page whose URL comes from the launching intent, with a back button and support for
 * video switching to fullscreen. The chrome client gets the normal layout, a video container, a
 * loading view and the web view, and reports fullscreen changes to toggleCallback, which sets or
 * clears window flags. The custom WebViewClient loads each navigated URL in the same view.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.widgets.VideoEnabledWebChromeClient;
import com.galterel.yudu.widgets.VideoEnabledWebView;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        // When the AppContext flag is false, the layout is shown but the web view is never
        // configured or loaded.
        if ((AppContext.get().mFlagSetFromActivity)==false) { return; }

        initializeActivity();

    }

    private void initializeActivity() {

        ImageView backBtn = (ImageView) findViewById(R.id.id_back_btn);

        // Video Related
        VideoEnabledWebView yuduWebView = (VideoEnabledWebView) findViewById(R.id.webView);

        // Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        //noinspection all
        View loadingView = getLayoutInflater().inflate(R.layout.webview_loading_view, null);

        setToolbarheight( (FrameLayout) findViewById(R.id.id_toolbar_container) );

        // The anonymous subclass gives onProgressChanged an empty body, so progress reports have
        // no effect in this activity.
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, yuduWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // The callback and both clients are attached before loadUrl so the first load already uses
        // them.
        webChromeClient.setOnToggledFullscreen(toggleCallback);
        yuduWebView.setWebChromeClient(webChromeClient);
        yuduWebView.setWebViewClient(new AppWebViewClient());

        yuduWebView.loadUrl( getIntent().getStringExtra("intent_web_load_url"));

        backBtn.setOnClickListener(backListener);

    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    VideoEnabledWebChromeClient.ToggledFullscreenCallback toggleCallback = new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
        @Override
        public void toggledFullscreen(boolean fullscreen) {

            if (fullscreen) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // OR-ing adds these two flags and leaves every other window flag as it was.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                // Low-profile mode dims the system bars while video is fullscreen; the else branch
                // restores them with SYSTEM_UI_FLAG_VISIBLE.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // AND-ing with the complement clears only these two flags.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    };


    private class AppWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps navigation inside this web view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both branches return the default response; a URL containing "thank-you" only adds a
            // debug log entry.
            if(request.getUrl().toString().contains("thank-you")){
                Log.d("tag","equal to");
                return super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the default behavior runs when a page finishes loading.
            super.onPageFinished(view, url);
        }
    }

}

/*
 * Shows the shop tab as a web page, with the shared toolbar set to show only a centred title.
 * newInstance stores the URL under "intent_web_load_url", and onCreateView reads it back, turns
 * the spinner on and loads it. AppWebViewClient keeps every link inside the same WebView and hides
 * the spinner when a page finishes. With no arguments or no URL, nothing is loaded.
 */
package com.galterel.yudu.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galterel.yudu.R;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.widgets.CustomTextView;

public class ShopFragment extends BaseFragment {

    /**
     * A field because AppWebViewClient hides it from its callback after onCreateView has returned.
     */
    private ProgressBar mProgressBar;

    public static ShopFragment newInstance(String webUrl) {

        ShopFragment fragment = new ShopFragment();
        Bundle bundle = new Bundle();
        // onCreateView reads the URL back under this same key.
        bundle.putString("intent_web_load_url", webUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        // Initialize widgets
        FrameLayout toolbarContainer = view.findViewById(R.id.id_toolbar_container);
        CustomTextView titleText = view.findViewById(R.id.id_title_text);
        CustomTextView searchText = view.findViewById(R.id.id_search_text);
        ImageView groupIcon = view.findViewById(R.id.id_group_icon);
        ImageView chatIcon = view.findViewById(R.id.id_chat_icon);
        WebView webView = view.findViewById(R.id.id_webview);
        mProgressBar = view.findViewById(R.id.id_web_progress);

        // Initialize toolbar
        setToolbarheight(toolbarContainer);
        titleText.setText(getResources().getString(R.string.home_tab_shop));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The shop toolbar keeps only the title, so search, group and chat are hidden.
        searchText.setVisibility(View.GONE);
        groupIcon.setVisibility(View.GONE);
        chatIcon.setVisibility(View.GONE);

        // WebView
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch every page from the network instead of its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new AppWebViewClient());
        if (getArguments() != null) {
            String url = getArguments().getString("intent_web_load_url");
            if (url != null) {
                // The spinner is shown only for this first load, and onPageFinished hides it.
                mProgressBar.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        }

        return view;
    }

    private class AppWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for each finished page, including pages reached through links.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}

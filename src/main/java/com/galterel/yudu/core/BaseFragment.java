/*
 * Base class for the app's fragments. It keeps the hosting BaseActivity from onAttach to onDetach
 * and passes shared UI work to it: the progress overlay, a connectivity check with an optional
 * alert, the soft keyboard, toolbar sizing and navigation. Helpers that begin with a null check on
 * mActivity do nothing, or return false, while the fragment is detached. setToolbarheight,
 * showKeyboard and hideKeyboard use mActivity directly, so they need an attached fragment.
 * Subclasses must assign mProgressBarContainer; until they do, showProgressBar and hideProgressBar
 * have no effect.
 */
package com.galterel.yudu.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galterel.yudu.R;

/**
 * Use this Base fragment in all our Fragments.
 */

public class BaseFragment extends Fragment {

    /**
     * Non-null only between onAttach and onDetach. It is cleared on detach so the fragment holds
     * no reference to the departed activity.
     */
    public BaseActivity mActivity;

    /**
     * Progress bar root container
     */
    public LinearLayout mProgressBarContainer;

    public BaseFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not a BaseActivity, so every
        // host must extend it.
        this.mActivity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    public void showProgressBar() {
        if(mProgressBarContainer == null) return;
        mProgressBarContainer.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if(mProgressBarContainer == null) return;
        mProgressBarContainer.setVisibility(View.GONE);
    }

    /**
     * Reads the active network from ConnectivityManager. No active network, or one that is neither
     * connected nor connecting, counts as offline. When displayError is true, an offline result
     * also shows the network error text through the activity's dismissive alert.
     */
    public boolean isConnected(boolean displayError) {
        if(mActivity == null) return false;
        ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        if(!isConnected && displayError) {
            if (mActivity != null) {
                mActivity.showDismissiveAlerts(mActivity.getResources().getString(R.string.network_error_text), false);
            }
        }

        return isConnected;
    }

    public void setToolbarheight(FrameLayout toolbarPlaceholder){
        mActivity.setToolbarheight(toolbarPlaceholder);
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void navigateToChat() {
        if(mActivity == null) return;
        mActivity.navigateToChat();
    }

    public void navigateToNotifications(int source) {
        if(mActivity == null) return;
        mActivity.navigateToNotifications(source);
    }

    public void navigateToGroup() {
        if(mActivity == null) return;
        mActivity.navigateToGroup();
    }
}

/*
 * Builds the "More" tab as a vertical list backed by MenuAdapter, reusing the shared toolbar
 * layout with every control except the title hidden. A tapped row reports its type. The listener
 * then navigates through host-activity methods, starts an activity, or opens a logout
 * confirmation. Logout runs in a headless LogoutTaskFragment that lives in the activity's
 * FragmentManager under a fixed tag. A progress dialog is shown before the task starts and is
 * cleared by onLogoutFailed. On every resume the adapter gets the current user's avatar URL from
 * AppContext.
 */
package com.galterel.yudu.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.activities.FriendRequestsActivity;
import com.galterel.yudu.activities.GroupListActivity;
import com.galterel.yudu.activities.InviteActivity;
import com.galterel.yudu.activities.PagesListActivity;
import com.galterel.yudu.activities.SettingsActivity;
import com.galterel.yudu.adapters.MenuAdapter;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.taskfragments.LogoutTaskFragment;
import com.galterel.yudu.widgets.CustomTextView;

public class MoreFragment extends BaseFragment {

    /**
     * This tag is how initializeTaskFragments finds an already-added logout fragment when this
     * fragment's view is created again.
     */
    private static final String LOGOUT_FRAGMENT_TAG = "logout_fragment_tag";
    private MenuAdapter mAdapter;
    private LogoutTaskFragment mLogoutTaskFragment;

    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        FrameLayout toolbar = rootView.findViewById(R.id.id_toolbar_container);
        CustomTextView titleTxt = rootView.findViewById(R.id.id_title_text);
        CustomTextView searchText = rootView.findViewById(R.id.id_search_text);
        ImageView groupsBtn = rootView.findViewById(R.id.id_group_icon);
        ImageView notificationsBtn = rootView.findViewById(R.id.id_notifications_icon);
        CustomTextView notificationsCount = rootView.findViewById(R.id.id_notifications_count_icon);
        CustomTextView chatCount = rootView.findViewById(R.id.id_chat_count_text);
        ImageView chatBtn = rootView.findViewById(R.id.id_chat_icon);
        RecyclerView recyclerView = rootView.findViewById(R.id.id_recyclerview);

        // This runs before any row can be tapped, so mLogoutTaskFragment is set by the time
        // logoutUser calls start().
        initializeTaskFragments();

        mAdapter = new MenuAdapter(getActivity());

        setToolbarheight(toolbar);
        titleTxt.setText(getResources().getString(R.string.home_tab_more));
        titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        // The toolbar layout also carries search, notification, group and chat controls; this
        // screen hides all of them and keeps only the centered title.
        searchText.setVisibility(View.GONE);
        notificationsCount.setVisibility(View.GONE);
        notificationsBtn.setVisibility(View.GONE);
        groupsBtn.setVisibility(View.GONE);
        chatBtn.setVisibility(View.GONE);
        chatCount.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        // The listener is attached after setAdapter, so each row tap dispatches through
        // adapterListener.
        mAdapter.setItemListener(adapterListener);
        return rootView;
    }

    /**
     * Clicks report the row's MenuAdapter type. The version row and any type not listed do nothing
     * here. The profile and friends rows read the current user from AppContext.
     */
    private MenuAdapter.MenuItemListener adapterListener = type -> {
        if (type == MenuAdapter.TYPE_MY_PROFILE) {
            mActivity.navigateToProfileScreen(AppContext.get().getUser_2().getTimeLineID());
        } else if (type == MenuAdapter.TYPE_INVITE) {
            navigateToInvite();
        } else if (type == MenuAdapter.TYPE_FRIENDS) {
            // The friends list gets the current user's id, a fixed fragment tag and the translated
            // title, which the host activity uses to show the list.
            mActivity.navigateToFriendsList(AppContext.get().getUser_2().getUserID(), "fragment_tag_friends_friends", getString(R.string.friends_list_title));
        } else if (type == MenuAdapter.TYPE_FRIENDREQ) {
            navigateToFriendRequests();
        } else if (type == MenuAdapter.TYPE_PAGES) {
            navigateToPageList();
        } else if (type == MenuAdapter.TYPE_SETTINGS) {
            navigateToSettings();
        }else if (type == MenuAdapter.TYPE_LOGOUT) {
            showLogOutAlert();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is read again from AppContext on each resume, not only at creation.
        // notifyDataSetChanged then rebinds every row so the profile row shows the current URL.
        // This depends on onCreateView having already created mAdapter.
        mAdapter.setAvatarUrl(AppContext.get().getUser_2().getAvatarURL());
        mAdapter.notifyDataSetChanged();
    }

    private void initializeTaskFragments() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        // Reusing the instance found by tag keeps one logout task per activity. Without the
        // lookup, each time the view was recreated another headless fragment would be added.
        mLogoutTaskFragment = (LogoutTaskFragment) fm.findFragmentByTag(LOGOUT_FRAGMENT_TAG);
        if (mLogoutTaskFragment == null) {
            mLogoutTaskFragment = new LogoutTaskFragment();
            fm.beginTransaction().add(mLogoutTaskFragment, LOGOUT_FRAGMENT_TAG).commit();
        }
    }

    private void showLogOutAlert() {
        Resources res = getResources();
        AlertDialog alert = new AlertDialog.Builder(mActivity).create();

        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(res.getString(R.string.settings_signout_message));
        // Only the positive button starts logout. The negative button's empty listener just lets
        // the dialog close.
        alert.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.settings_signout_yes), (dialog, which) -> {
            logoutUser();
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.settings_signout_no), (dialog, which) -> {
        });

        alert.show();
    }

    private void logoutUser() {
        // With no connection, nothing happens here: no progress dialog appears and the task is not
        // started.
        if (isConnected(true)) {
            // The progress dialog is shown before the task starts. onLogoutFailed is the method
            // that hides it again.
            mActivity.showProgressDialog();
            mLogoutTaskFragment.start();
        }
    }

    /**
     * Called from outside this class when logout fails. It hides both the activity's progress
     * dialog and this fragment's own progress bar, so the screen can be used again.
     */
    public void onLogoutFailed() {
        mActivity.hideProgressDialog();
        hideProgressBar();
    }

    private void navigateToInvite() {
        Intent intent = new Intent(mActivity, InviteActivity.class);
        startActivity(intent);
    }

    private void navigateToFriendRequests() {
        Intent intent = new Intent(mActivity, FriendRequestsActivity.class);
        startActivity(intent);
    }

    private void navigateToSettings() {
        Intent intent = new Intent(mActivity, SettingsActivity.class);
        startActivity(intent);
    }

    private void navigateToGroupList() {
        Intent intent = new Intent(mActivity, GroupListActivity.class);
        startActivity(intent);
    }

    private void navigateToPageList() {
        Intent intent = new Intent(mActivity, PagesListActivity.class);
        startActivity(intent);
    }
}

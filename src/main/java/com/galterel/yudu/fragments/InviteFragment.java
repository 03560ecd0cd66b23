/*
 * Shows an invite screen with four buttons: email, SMS, Facebook and Messenger. One click listener
 * picks the action by the clicked view's id. Email opens InviteEmailActivity, and SMS hands a
 * prefilled message to whichever app handles the "sms:" scheme. The two Facebook paths build the
 * same link content and show a Facebook SDK dialog. Each of them stores a new CallbackManager in
 * the shared field, and the host must pass its activity results to facebookCallback so the SDK can
 * report back to the share that ran last.
 */
package com.galterel.yudu.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;
import com.galterel.yudu.R;
import com.galterel.yudu.activities.InviteEmailActivity;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.widgets.CustomTextView;

public class InviteFragment extends BaseFragment {

    private CallbackManager mFacebookCallbackManager;

    /**
     * The arguments Bundle is empty; it is set only so that getArguments() returns a Bundle rather
     * than null.
     */
    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        CustomTextView  emailInviteButton = rootView.findViewById(R.id.id_email_invite_btn);
        CustomTextView  smsInviteButton = rootView.findViewById(R.id.id_sms_invite_btn);
        CustomTextView facebookInviteButton = rootView.findViewById(R.id.id_facebook_invite_btn);
        CustomTextView messengerInviteButton = rootView.findViewById(R.id.id_messenger_invite_btn);

        // All four buttons share btnListener, so a new button needs both a line here and an id
        // branch in the listener.
        emailInviteButton.setOnClickListener(btnListener);
        smsInviteButton.setOnClickListener(btnListener);
        facebookInviteButton.setOnClickListener(btnListener);
        messengerInviteButton.setOnClickListener(btnListener);
        return rootView;
    }

    /**
     * A view whose id matches none of the four branches is ignored.
     */
    private View.OnClickListener btnListener = view -> {
        if (view.getId() == R.id.id_email_invite_btn) {
            navigateToEmailInvites();
        } else if (view.getId() == R.id.id_sms_invite_btn) {
            shareViaSms();
        } else if (view.getId() == R.id.id_facebook_invite_btn) {
            shareViaFacebook(view);
        } else if (view.getId() == R.id.id_messenger_invite_btn) {
            shareViaMessenger(view);
        }
    };

    private void shareViaMessenger(View view) {
        // A new manager is created on every tap and replaces the previous one, so facebookCallback
        // only forwards results to the dialog opened last.
        mFacebookCallbackManager = CallbackManager.Factory.create();

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://invite.example/home#get-app"))
                .build();

        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(
                mFacebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The Snackbar is anchored on the tapped button passed in as view.
                        Snackbar.make(view, getResources().getString(R.string.messenger_app_not_installed), Snackbar.LENGTH_SHORT).show();
                    }
                });

        // canShow checks whether the SDK can present link content through Messenger on this
        // device; if not, no dialog opens and only the failure Snackbar appears.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            messageDialog.show(shareLinkContent);
        } else {
            Snackbar.make(view, getResources().getString(R.string.messenger_share_failed), Snackbar.LENGTH_SHORT).show();
        }

    }

    private void shareViaFacebook(View view) {
        // Same replacement rule as in shareViaMessenger: the field always holds the manager of the
        // latest share dialog.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://invite.example/home#get-app"))
                .build();

        shareDialog.registerCallback(
                mFacebookCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Snackbar.make(view, getResources().getString(R.string.facebook_share_failed), Snackbar.LENGTH_SHORT).show();
                    }
                });

        // When the share dialog cannot show link content, the user gets the same message that
        // onError uses.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
        else {
            Snackbar.make(view, getResources().getString(R.string.facebook_share_failed), Snackbar.LENGTH_SHORT).show();
        }
    }

    // Forwards activity results to the Facebook SDK callback manager
    public void facebookCallback(int requestCode, int resultCode, Intent data) {
        // Before the first Facebook or Messenger share the field is still null, so results
        // arriving earlier are dropped instead of throwing.
        if (mFacebookCallbackManager != null) {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void shareViaSms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The "sms:" URI names no recipient, so the messaging app lets the user pick one; the
        // invite text goes in the "sms_body" extra.
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", getResources().getString(R.string.invite_body));
        // resolveActivity returns null when no installed app can handle the intent; checking first
        // avoids the ActivityNotFoundException that startActivity would throw, and shows a Toast
        // instead.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.invite_app_not_found_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToEmailInvites() {
        Intent intent = new Intent(mActivity, InviteEmailActivity.class);
        startActivity(intent);
    }
}

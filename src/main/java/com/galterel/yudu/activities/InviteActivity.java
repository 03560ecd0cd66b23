/*
 * Hosts the invite screen: it sets the layout and toolbar, puts a new InviteFragment in the
 * container under the tag "fragment_tag_invite", and later hands every activity result to that
 * fragment by finding it with the same tag, so the two tag strings must stay equal.
 */
package com.galterel.yudu.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galterel.yudu.R;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.fragments.InviteFragment;

public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);

        setupToolbar(getResources().getString(R.string.invite_title), false, false);

        FragmentManager fm = getSupportFragmentManager();
        InviteFragment inviteFragment = InviteFragment.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.id_fragment_container, inviteFragment, "fragment_tag_invite");
        ft.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fm = getSupportFragmentManager();
        // Null when no fragment holds that tag, in which case the result is dropped after the base
        // class has seen it.
        InviteFragment inviteFragment = (InviteFragment)fm.findFragmentByTag("fragment_tag_invite");
        if (inviteFragment != null) {
            inviteFragment.facebookCallback(requestCode, resultCode, data);
        }
    }

}

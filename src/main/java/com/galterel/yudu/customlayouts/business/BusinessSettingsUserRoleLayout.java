/*
 * Shows one member of a business page as a RecyclerView card: avatar, name, role label, a delete
 * icon, and an edit/save button that opens an inline role picker. The holder keeps edit mode in
 * the button's selected state. mBoundUser records which User that state belongs to, so a reused
 * holder does not carry edit mode over to another member. populateForBusinessEditor resolves role
 * labels by matching role ids against the page's roles and draws either edit or view mode. It then
 * sets delete, role-pick and save listeners that capture the bound user.
 */
package com.galterel.yudu.customlayouts.business;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

public class BusinessSettingsUserRoleLayout extends CardView {
    public BusinessSettingsUserRoleLayout(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.business_settings_page_role_item_layout, this);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
    }

    public BusinessPageHolder initViews() {
        BusinessPageHolder holder = new BusinessPageHolder(this);
        return holder;
    }

    public static class BusinessPageHolder extends BaseViewHolder {
        private QImageView mAvatarImage;
        private CustomTextView mNameText;
        private CustomTextView mRoleText;
        private ImageView mDeleteIcon;
        private CustomTextView mEditSaveBtn;
        private LinearLayout mRoleEditLayout;
        private CustomTextView mRoleEditText;
        /**
         * Taken from the avatar view and used only to look up colors.
         */
        private Context mContext;
        /**
         * Compared by reference, so rebinding the same User object keeps its edit mode, while an
         * equal but different object resets it.
         */
        private User mBoundUser;

        BusinessPageHolder(View itemView) {
            super(itemView);

            mAvatarImage = itemView.findViewById(R.id.id_avatar_image);
            mNameText = itemView.findViewById(R.id.id_username_text);
            mRoleText = itemView.findViewById(R.id.id_user_role_text);
            mDeleteIcon = itemView.findViewById(R.id.id_role_delete_icon);
            mEditSaveBtn = itemView.findViewById(R.id.id_edit_btn);
            mRoleEditLayout = itemView.findViewById(R.id.id_role_edit_layout);
            mRoleEditText = itemView.findViewById(R.id.id_role_edit_text);
            mContext = mAvatarImage.getContext();
        }

        @Override
        public void populateForBusinessEditor(Page page, User user, boolean canEdit) {
            super.populateForBusinessEditor(page, user, canEdit);

            if (user == null || page == null)
                return;

            mAvatarImage.showImage(user.getAvatarURL());
            mNameText.setText(user.getName());
            // Labels the user's current role. If no page role matches, both role texts keep
            // whatever they showed before.
            for (Page.PageRole role : page.getPageRolesList()) {
                if (role.getRoleId() == user.getRoleId()) {
                    mRoleText.setText(role.getMemberRole().toString());
                    mRoleEditText.setText(role.getMemberRole().toString());
                    break;
                }
            }

            // Edit-mode flag belongs to the member it was set for; clear it when rebound to another
            if (user != mBoundUser) {
                mEditSaveBtn.setSelected(false);
                mBoundUser = user;
            }

            // Stay in edit mode while a different role is picked or editing is in progress
            if (user.getRoleId() != user.getSelRoleId() || mEditSaveBtn.isSelected()) {
                mEditSaveBtn.setSelected(true);
                mEditSaveBtn.setText("SAVE");
                mEditSaveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mEditSaveBtn.setBackgroundResource(R.drawable.common_btn_rounded_drawable);
                mRoleEditLayout.setVisibility(View.VISIBLE);

                // For example, with a role id of 2 and a selected role id of 3, the row opens in
                // SAVE mode and the picker shows the name of role 3.
                for (Page.PageRole role : page.getPageRolesList()) {
                    if (role.getRoleId() == user.getSelRoleId()) {
                        mRoleEditText.setText(role.getMemberRole().toString());
                        break;
                    }
                }
            } else {
                mEditSaveBtn.setText("EDIT");
                mEditSaveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                mEditSaveBtn.setBackgroundResource(R.drawable.common_btn_rounded_border_drawable);
                mRoleEditLayout.setVisibility(View.GONE);
            }
            // The listeners are recreated on each bind so that each one captures the user just
            // bound and replaces the previous lambda.
            mDeleteIcon.setOnClickListener(view -> {
                if (getBusinessPageListener() != null) {
                    getBusinessPageListener().onUserRoleDeleted(user);
                }
            });
            mRoleEditText.setOnClickListener(view -> {
                if (getBusinessPageListener() != null) {
                    getBusinessPageListener().onRoleItemClicked(view, user);
                }
            });
            mEditSaveBtn.setOnClickListener(view -> {
                // Saving clears only the flag; the button text, colors and picker stay in edit
                // mode until the next populate call redraws the row.
                if (mEditSaveBtn.isSelected()) {
                    mEditSaveBtn.setSelected(false);
                    if (getBusinessPageListener() != null) {
                        getBusinessPageListener().onUserRoleSaveClicked(user);
                    }
                } else {
                    // Repeats the edit-mode appearance above but skips the role lookup, so the
                    // picker shows the role text that was set last.
                    mEditSaveBtn.setSelected(true);
                    mEditSaveBtn.setText("SAVE");
                    mEditSaveBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mEditSaveBtn.setBackgroundResource(R.drawable.common_btn_rounded_drawable);
                    mRoleEditLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}

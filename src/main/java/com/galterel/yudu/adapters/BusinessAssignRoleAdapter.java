/*
 * Lists users for assigning a business page role, showing each user's avatar, name and email. At
 * most one row is marked as selected, decided by comparing each user id with mSelectedId. Taps do
 * not change the selection themselves: the holder passes the tapped position to the
 * AdapterListener. Moving the mark therefore takes setSelectedId followed by a notify call.
 */
package com.galterel.yudu.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.util.ArrayList;

public class BusinessAssignRoleAdapter extends RecyclerView.Adapter<BusinessAssignRoleAdapter.AssignHolder> {

    private ArrayList<User> mUserRolesList;
    private AdapterListener mAdapterListener;
    /**
     * User id of the selected row. The constructor sets -1, which leaves every row unselected
     * unless some user has that id.
     */
    private long mSelectedId;

    public BusinessAssignRoleAdapter() {
        mUserRolesList = new ArrayList<>();
        mSelectedId = -1;
    }

    @Override
    public AssignHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.business_assign_role_item_layout,parent,false);

        return new AssignHolder(view);
    }

    @Override
    public void onBindViewHolder(AssignHolder holder, int position) {
        // The list is filled in place through getUserRolesList, so the rows reflect whatever that
        // list holds at bind time.
        if (mUserRolesList != null && !mUserRolesList.isEmpty()) {
            User user = mUserRolesList.get(position);
            holder.mAvatarImage.showImage(user.getAvatarURL());
            holder.mNameText.setText(user.getName());
            holder.mEmailText.setText(user.getEmail());

            // Both branches set the state of the row and the icon on every bind. Holders are
            // reused, so without the else branch a row could keep the mark from the previous user
            // it showed.
            if (user.getUserID() == mSelectedId) {
                holder.mView.setSelected(true);
                holder.mSelectIcon.setSelected(true);
            } else {
                holder.mView.setSelected(false);
                holder.mSelectIcon.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mUserRolesList != null ? mUserRolesList.size() : 0;
    }

    public long getSelectedId() {
        return mSelectedId;
    }

    public void setSelectedId(long mSelectedId) {
        this.mSelectedId = mSelectedId;
    }

    public ArrayList<User> getUserRolesList() {
        return mUserRolesList;
    }


    public class AssignHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText,mEmailText;
        private ImageView mSelectIcon;
        AssignHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mAvatarImage = (QImageView) itemView.findViewById(R.id.id_avatar_image);
            mNameText = (CustomTextView) itemView.findViewById(R.id.id_username_text);
            mEmailText= (CustomTextView) itemView.findViewById(R.id.id_user_email_text);
            mSelectIcon = (ImageView) itemView.findViewById(R.id.id_radio_btn_icon);

            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is checked at tap time because it may be set after holders are created.
            // The position comes from getAdapterPosition, so it reflects where the row is now.
            if (v.getId() == mView.getId() && mAdapterListener != null) {
                mAdapterListener.onClick(getAdapterPosition());
            }
        }
    }

    public void setAdapterListener(AdapterListener mAdapterListener) {
        this.mAdapterListener = mAdapterListener;
    }

    public interface AdapterListener {
        void onClick(int position);
    }
}

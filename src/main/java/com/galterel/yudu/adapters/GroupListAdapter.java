/*
 * Shows groups as square tiles sized from the screen width and reports which group was tapped. The
 * adapter owns its list from the start; callers fill it through getGroupList() and then notify the
 * adapter. Each holder is sized once, in its constructor, from the screen width and the context
 * stored by onCreateViewHolder. Its single click listener reads the Group from the view tag, which
 * populateForGroupList refreshes on every bind.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListHolder>  {
    public interface GroupAdapterListener {
        void onItemClick(Group group);
    }

    private WeakReference<Context> mContextRef;
    private ArrayList<Group> mGroupList = new ArrayList<>();
    private GroupAdapterListener mAdapterListener;

    public GroupListAdapter(GroupAdapterListener listener) {
        mAdapterListener = listener;
    }

    @NonNull
    @Override
    public GroupListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context must be stored before the holder is built, because the GroupListHolder
        // constructor reads mContextRef to convert dp to pixels.
        mContextRef = new WeakReference<>(parent.getContext());
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.group_list_item_layout, parent, false);
        return new GroupListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupListHolder holder, int position) {
        Group group = mGroupList.get(position);
        holder.populateForGroupList(group);
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    public ArrayList<Group> getGroupList() {
        return mGroupList;
    }

    class GroupListHolder extends RecyclerView.ViewHolder {
        private View mView;
        private QImageView mAvatarImage;
        private CustomTextView mNameText;

        GroupListHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mAvatarImage = mView.findViewById(R.id.id_avatar_image);
            mNameText = mView.findViewById(R.id.id_group_list_name);

            // Tile side is half of (screen width minus 48dp). For example, a 1080px screen at
            // density 3 gives 48dp = 144px, so width = 936 and the avatar and the name are each
            // 468px square.
            int width = (int) (DeviceUtils.getScreenWidth() - AppUtils.dp2px(mContextRef.get().getResources(), 48.0f));

            FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams)
                    mAvatarImage.getLayoutParams();
            imageViewParams.width = width/2;
            imageViewParams.height = width/2;
            mAvatarImage.setLayoutParams(imageViewParams);

            // The name box is given the same square size as the avatar, with 8dp of horizontal
            // padding so its text does not touch the edges.
            int padding = (int) AppUtils.dp2px(mContextRef.get().getResources(), 8.0f);
            FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams) mNameText.getLayoutParams();
            nameParams.width = width/2;
            nameParams.height = width/2;

            mNameText.setPadding(padding, 0, padding, 0);
            mNameText.setLayoutParams(nameParams);

            mView.setOnClickListener(v -> {
                // The tag stays null until the first bind, so a click before then is ignored
                // instead of failing the cast.
                if(v.getTag() == null){
                    return;
                }
                Group group = (Group) v.getTag();

                if(mAdapterListener != null){
                    mAdapterListener.onItemClick(group);
                }
            });
        }

        private void populateForGroupList(Group group) {
            // The tag is refreshed on each bind so that the click listener, created once in the
            // constructor, reports the group now shown after recycling.
            mView.setTag(group);
            mAvatarImage.showImage(group.getAvatarURL());
            mNameText.setText(group.getName());
        }
    }
}

/*
 * Builds a fixed eight-row menu: getItemViewType maps each position to one of the TYPE_ constants,
 * onBindViewHolder styles the single shared row layout according to that type, and a tap reports
 * the type, not the position, to the MenuItemListener. The profile row shows the avatar from
 * setAvatarUrl, the version row shows app version and build number, and the other rows show an
 * icon and a label. Binding reads the Context through a weak reference, so that context has to be
 * alive whenever rows are bound.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;

public class MenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface MenuItemListener{
        void onItemClick(int type);
    }

    private MenuItemListener mItemListener;
    /**
     * Held weakly so the adapter does not keep the context alive; each bind calls get() on it,
     * which returns null once the context has been collected.
     */
    private WeakReference<Context> mContextRef;
    /**
     * Read only when position 0 is bound, so a value set through setAvatarUrl shows after that row
     * is bound again.
     */
    private String mAvatarUrl;

    /**
     * These are view types, not positions: TYPE_LOGOUT (7) sits at position 6 and TYPE_VERSION (6)
     * at position 7, as getItemViewType maps them.
     */
    public static final int TYPE_MY_PROFILE = 0;
    public static final int TYPE_INVITE     = 1;
    public static final int TYPE_FRIENDS    = 2;
    public static final int TYPE_FRIENDREQ  = 3;
    public static final int TYPE_PAGES      = 4;
    public static final int TYPE_SETTINGS   = 5;
    public static final int TYPE_VERSION    = 6;
    public static final int TYPE_LOGOUT     = 7;

    public MenuAdapter(Context context){
        mContextRef = new WeakReference<>(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All types share one layout and differ only in what onBindViewHolder sets on it.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item_layout, parent, false);
        MenuHolder vh = new MenuHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        Resources resources = mContextRef.get().getResources();
        // The cast holds because onCreateViewHolder only ever creates MenuHolder.
        MenuHolder menuHolder = (MenuHolder) holder;

        if (type == TYPE_MY_PROFILE){
            menuHolder.mIconImage.setVisibility(View.GONE);
            menuHolder.mAvatarImage.setVisibility(View.VISIBLE);
            menuHolder.mAvatarImage.showImage(mAvatarUrl);
            menuHolder.mItemText.setText(resources.getString(R.string.menu_myprofile));
            // The relative variant puts the arrow on the end edge, which is the right side in
            // left-to-right layouts and the left side in right-to-left ones.
            menuHolder.mItemText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_more_tab_arrow, 0);
            menuHolder.mView.setBackgroundResource(R.color.color_F8F8F8);
        } else if (type == TYPE_VERSION){
            menuHolder.mIconImage.setVisibility(View.GONE);
            menuHolder.mAvatarImage.setVisibility(View.GONE);
            menuHolder.mView.setBackgroundResource(R.color.white);

            // For example version 2.1 with build 45 gives "2.1(45)", which then fills the
            // placeholder of the menu_app_version format string.
            String versionText = DeviceUtils.getAppVersion() + "(" + DeviceUtils.getAppBuildNo() + ")";
            menuHolder.mItemText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            menuHolder.mItemText.setText(String.format(resources.getString(R.string.menu_app_version), versionText));
            menuHolder.mItemText.setGravity(Gravity.CENTER);
            // COMPLEX_UNIT_PX because getDimension already returns pixels; a scaled unit here
            // would convert the value a second time.
            menuHolder.mItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.menu_item_version));
            menuHolder.mItemText.setTextColor(ContextCompat.getColor(mContextRef.get(), R.color.black_pressed));
        } else {
            // Regular rows set background, end drawable, text size and color back to their normal
            // values, since a recycled holder may have been styled as the profile or version row.
            menuHolder.mIconImage.setVisibility(View.VISIBLE);
            menuHolder.mAvatarImage.setVisibility(View.GONE);
            menuHolder.mView.setBackgroundResource(R.color.white);
            menuHolder.mItemText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            menuHolder.mItemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.menu_item));
            menuHolder.mItemText.setTextColor(ContextCompat.getColor(mContextRef.get(), R.color.black));

            if (type == TYPE_INVITE){
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_invite));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_invite));
            } else if (type == TYPE_FRIENDS){
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_friends));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_friends));
            } else if (type == TYPE_FRIENDREQ){
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_friend_requests));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_friend_req));
            } else if (type == TYPE_PAGES) {
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_pages));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_pages));
            } else if (type == TYPE_SETTINGS){
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_settings));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_settings));
            } else if ( type == TYPE_LOGOUT){
                menuHolder.mIconImage.setImageDrawable(ContextCompat.getDrawable(mContextRef.get(),
                                                                    R.drawable.ic_more_tab_logout));
                menuHolder.mItemText.setText(resources.getString(R.string.menu_logout));
            }
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public void setItemListener(MenuItemListener listener){
        mItemListener = listener;
    }

    @Override
    public int getItemCount() {
        // Matches the eight positions handled in getItemViewType.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return TYPE_MY_PROFILE;
        } else if (position == 1){
            return TYPE_INVITE;
        } else if (position == 2){
            return TYPE_FRIENDS;
        } else if (position == 3){
            return TYPE_FRIENDREQ;
        } else if (position == 4){
            return TYPE_PAGES;
        } else if (position == 5){
            return TYPE_SETTINGS;
        } else if (position == 6){
            return TYPE_LOGOUT;
        } else if (position == 7){
            return TYPE_VERSION;
        }
        // Fallback for positions outside 0 to 7, which the fixed count of eight never produces.
        return TYPE_MY_PROFILE;
    }

    class MenuHolder extends BaseViewHolder implements View.OnClickListener {

        private View mView;
        private ImageView mIconImage;
        private QImageView mAvatarImage;
        private CustomTextView mItemText;

        MenuHolder(View itemView) {
            super(itemView);
            mView = itemView;

            mIconImage = (ImageView) itemView.findViewById(R.id.id_item_icon);
            mAvatarImage = (QImageView) itemView.findViewById(R.id.id_avatar_image);
            mItemText = (CustomTextView) itemView.findViewById(R.id.id_item_text);

            // Registered once per holder; onClick reads mItemListener at tap time, so a listener
            // set after rows exist still receives clicks.
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemListener != null){
                // Passes the row's view type so the listener can switch on the TYPE_ constants
                // without knowing the row order.
                mItemListener.onItemClick(getItemViewType());
            }
        }
    }


}

/*
 * Shows a RecyclerView of PageGroups entries, each drawn as either a group or a page with its
 * avatar and name in a tile sized from the screen width. onCreateViewHolder stores the parent's
 * context in a weak reference before building the holder, because the holder's constructor reads
 * it to compute sizes. Each holder keeps its bound item as the row view's tag, and its click
 * handler reads that tag back and forwards it to the PageGroupAdapterListener. The Pagination
 * object is only stored and handed back to callers.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Group;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.PageGroups;
import com.galterel.yudu.datastructures.Pagination;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PageGroupsListAdapter extends RecyclerView.Adapter<PageGroupsListAdapter.ListHolder> {
	private ArrayList<PageGroups>      mPageGroupsList;
	private Pagination                 mPagination;
	private PageGroupAdapterListener   mAdapterListener;
	private WeakReference<Context>     mContextRef;

	public interface PageGroupAdapterListener{
		void onItemClick(PageGroups aPageGroups);
	}

	class ListHolder extends RecyclerView.ViewHolder{
		private View           mView;
		private QImageView     mAvatarImage;
		private CustomTextView mNameText;

		ListHolder(View v) {
			super(v);

			mView = v;

			mAvatarImage = v.findViewById(R.id.id_avatar_image);

			mNameText = v.findViewById(R.id.id_group_list_name);

			// mContextRef must already be set here; onCreateViewHolder assigns it just before
			// constructing the holder.
			Resources r = mContextRef.get().getResources();

			// Screen width less 48dp, then split. If dp2px gives 144 px for 48dp on a 1080 px
			// screen, width is 936. The avatar is then 468 by 468, the name box 468 by 234, and
			// the side padding 78.
			int width = (int)(DeviceUtils.getScreenWidth() - AppUtils.dp2px(r, 48.0F));

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mAvatarImage.getLayoutParams();

			layoutParams.width = width / 2;
			layoutParams.height = layoutParams.width;

			mAvatarImage.setLayoutParams(layoutParams);

			layoutParams = (FrameLayout.LayoutParams)mNameText.getLayoutParams();

			layoutParams.width = width / 2;
			layoutParams.height = width / 4;

			int padding = width / 12;

			mNameText.setPadding(padding,0,padding,0);

			mNameText.setLayoutParams(layoutParams);

			// Set once per holder and reads the tag at click time, so it sends the item most
			// recently bound to this row. A row that was never bound has no tag and is ignored.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag() == null){
						return;
					}

					PageGroups pageGroups = (PageGroups)v.getTag();

					if (mAdapterListener != null){
						mAdapterListener.onItemClick(pageGroups);
					}
				}
			});
		}

		private void populateForGroupList(PageGroups pageGroups){
			// Tagged before the type check so the click handler has the item even when its group
			// or page is null.
			mView.setTag(pageGroups);

			// The type picks which nested object supplies the avatar and name. For any other type,
			// or a null group or page, the views keep what an earlier bind left in them.
			if (pageGroups.getType().equals(PageGroups.Type.group)) {
				Group g = pageGroups.getGroup();

				if (g != null){
					mAvatarImage.showImage(g.getAvatarURL());
					mNameText.setText(g.getName());
				}
			}else if (pageGroups.getType().equals(PageGroups.Type.page)) {
				Page p = pageGroups.getPage();

				if (p != null) {
					mAvatarImage.showImage(p.getAvatarURL());
					mNameText.setText(p.getName());
				}
			}
		}
	}

	public PageGroupsListAdapter(ArrayList<PageGroups> aPagingGroupsList, PageGroupAdapterListener aAdapterListener, Pagination pagination){
		mPageGroupsList = aPagingGroupsList;
		mAdapterListener = aAdapterListener;
		mPagination = pagination;
	}

	@Override
	public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContextRef = new WeakReference<>(parent.getContext());

		View view = LayoutInflater.from(parent.getContext())
				                   .inflate(R.layout.group_list_item_layout,parent,false);

		return new ListHolder(view);
	}

	@Override
	public void onBindViewHolder(ListHolder holder, int position) {
		holder.populateForGroupList(mPageGroupsList.get(position));
	}

	@Override
	public int getItemCount() {
		return mPageGroupsList.size();
	}

	/**
	 * Returns the live list, so callers can add items here and then notify the adapter.
	 */
	public ArrayList<PageGroups> getPageGroupsList() {
		return mPageGroupsList;
	}

	public Pagination getPagination() {
		return mPagination;
	}
}

/*
 * Shows pages in a RecyclerView as tiles with an avatar and a name, laid out from the screen
 * width. The adapter owns its list, which starts empty; callers fill it through getPageList() and
 * then notify the adapter. onCreateViewHolder saves the parent context in a weak reference that
 * the holder's constructor reads for sizing. Each row's tag carries the bound Page so the click
 * handler can pass it to the PageAdapterListener.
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
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.utils.AppUtils;
import com.galterel.yudu.utils.DeviceUtils;
import com.galterel.yudu.widgets.CustomTextView;
import com.galterel.yudu.widgets.QImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PagesListAdapter extends RecyclerView.Adapter<PagesListAdapter.PagesListHolder> {
	private ArrayList<Page>          mPageList = new ArrayList<>();
	private PageAdapterListener      mAdapterListener;
	private WeakReference<Context>   mContextRef;

	public interface PageAdapterListener{
		void onItemClick(Page aPage);
	}

	class PagesListHolder extends RecyclerView.ViewHolder{
		private View           mView;
		private QImageView     mAvatarImage;
		private CustomTextView mNameText;

		PagesListHolder(View v) {
			super(v);

			mView = v;

			mAvatarImage = v.findViewById(R.id.id_avatar_image);

			mNameText = v.findViewById(R.id.id_group_list_name);

			Resources r = mContextRef.get().getResources();

			// Screen width less 48dp. Here the name box height equals its width, so for a width of
			// 936 px both the avatar and the name box are 468 by 468, with 78 px side padding.
			int width = (int)(DeviceUtils.getScreenWidth() - AppUtils.dp2px(r, 48.0F));

			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mAvatarImage.getLayoutParams();

			layoutParams.width = width / 2;
			layoutParams.height = layoutParams.width;

			mAvatarImage.setLayoutParams(layoutParams);

			layoutParams = (FrameLayout.LayoutParams)mNameText.getLayoutParams();

			layoutParams.width = width / 2;
			layoutParams.height = layoutParams.width;

			int padding = width / 12;

			mNameText.setPadding(padding,0,padding,0);

			mNameText.setLayoutParams(layoutParams);

			// Reads the tag at click time, so the Page forwarded is the one last bound to this
			// row. A row that was never bound has no tag and does nothing.
			v.setOnClickListener( (View vi) -> {
				if (vi.getTag() == null){
					return;
				}

				Page page = (Page)vi.getTag();

				if (mAdapterListener != null){
					mAdapterListener.onItemClick(page);
				}
			});
		}

		private void populateForPageList(Page p){
			// Tagging the row view is what links a later click to this Page.
			mView.setTag(p);

			mAvatarImage.showImage(p.getAvatarURL());
			mNameText.setText(p.getName());
		}
	}

	public PagesListAdapter(PageAdapterListener aAdapterListener){
		mAdapterListener = aAdapterListener;
	}

	@Override
	public PagesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		mContextRef = new WeakReference<>(parent.getContext());

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.group_list_item_layout,parent,false);

		return new PagesListHolder(view);
	}

	@Override
	public void onBindViewHolder(PagesListHolder holder, int position) {
		holder.populateForPageList(mPageList.get(position));
	}

	@Override
	public int getItemCount() {
		return mPageList.size();
	}

	public ArrayList<Page> getPageList() {
		return mPageList;
	}
}

/*
 * Builds a small section header card for a RecyclerView and the holder that binds it. The
 * constructor inflates the layout, initViews() wraps the card in a HeaderHolder, and
 * populateHeaderLayout sets the title and hides the right arrow for request headers.
 */
package com.galterel.yudu.customlayouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.BaseViewHolder;
import com.galterel.yudu.core.Constants;
import com.galterel.yudu.widgets.CustomTextView;

public class HeaderLayout extends CardView {
	
	public HeaderLayout(Context context) {
		super(context);
	    setupLayout(context);
	}
	
	private void setupLayout(Context context) {
		
	    inflate(context, R.layout.header_small_layout, this);
		
		// RecyclerView.LayoutParams let the card be used directly as a list item: full width, with
		// height wrapping its content.
		ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	
	public HeaderHolder initViews() {
		return new HeaderHolder(this);
	}
	
	public static class HeaderHolder extends BaseViewHolder {
		private CustomTextView mHeaderText;
		private ImageView mRightArrow;
		
		HeaderHolder(View itemView) {
			super(itemView);

			mHeaderText = itemView.findViewById(R.id.id_small_header_text);
			mRightArrow = itemView.findViewById(R.id.id_right_arrow_icon);
		}
		
		@Override
		public void populateHeaderLayout(int headerType, String title) {

			super.populateHeaderLayout(headerType, title);
			
			mHeaderText.setText(title);
			
			// Only the request header type hides the arrow. Every other type leaves the arrow's
			// visibility unchanged, so it stays as the layout or an earlier bind left it.
			if (headerType == Constants.HeaderType.request.toInt()) {
				mRightArrow.setVisibility(View.GONE);
			}
			
		}
		
	}
	
}

/*
 * Backs a list of pages to post as, with the current user as an extra first row: row 0 is the user
 * and row n is contentArray at n - 1. getView builds each row with PageCell, tags it with its
 * position and makes the adapter its click listener. onClick maps that position back to the user
 * or a page, reports the choice to the PostPageFragmentCallBacks, then calls the close listener
 * with a null view.
 */
package com.galterel.yudu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.customlayouts.PageCell;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.fragments.PostPageFragment;

import java.util.ArrayList;
import java.util.List;

public class PostPageAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	public List<Page> contentArray=new ArrayList<>();
	private PostPageFragment.PostPageFragmentCallBacks parent;
	private View.OnClickListener closeListener;

	public PostPageAdapter(Context aContext, PostPageFragment.PostPageFragmentCallBacks parent , View.OnClickListener listener) {
		if ( aContext != null )
			inflater = LayoutInflater.from(aContext);

		this.parent = parent;
		this.closeListener = listener;
	}

	/**
	 * Replaces rather than appends, since the list is cleared before the new pages are copied in.
	 * It does not notify observers itself.
	 */
	public void setContent(ArrayList<Page> tags){
		contentArray .clear();
		contentArray.addAll(tags);
	}

	@Override
	public void onClick(View view) {
		if ( view.getTag() != null ) {
			int pos = (Integer)view.getTag();

			// position 0 is the current user, the rest are pages
			if (pos != 0) {
				Page page = contentArray.get(pos - 1);
				// The close listener runs only when a callback is present.
				if (parent != null) {
					parent.onPageSelectedPage(page);
					closeListener.onClick (null);
				}//if
			}//if
			else {
				if (parent != null) {
					parent.onPageSelectedUser ();
					closeListener.onClick (null);
				}//if
			}//else
		}//if
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public int getCount() {
		// One extra row for the user at position 0.
		return contentArray.size() + 1;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		PageCell c;

		// A recycled view is wrapped in a new PageCell instead of being inflated again.
		if (v != null)
			c = new PageCell(v);
		else
			c = new PageCell (inflater);

		View c_v = c.getView ();
		

		if (pos != 0) {
			Page page = contentArray.get(pos-1);

			c.getView().setTag(pos);

			c.setPage (page);
		}//if
		else {
			// With no current user, row 0 keeps whatever PageCell produced, but it is still tagged
			// and clickable below.
			if (AppContext.get ().getUser_2 () != null)
				c.setUser(AppContext.get ().getUser_2 ());
		}//else

		if ( c_v != null ) {
			c_v.setTag (pos);
			c_v.setOnClickListener (this);
		}

		return c_v;
	}
}

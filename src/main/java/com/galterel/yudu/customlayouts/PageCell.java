/*
 * Wraps an avatar-and-name cell for a page or a user. The cell either uses a given view or
 * inflates its own. It then looks up the name and image views once, so that setPage or setUser can
 * fill them. The last setter called decides what is shown.
 */
package com.galterel.yudu.customlayouts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galterel.yudu.R;
import com.galterel.yudu.datastructures.Page;
import com.galterel.yudu.datastructures.User;
import com.galterel.yudu.widgets.QImageView;

/**
 * Cell showing an avatar image and a name for a page or a user
 */
public class PageCell {

    private View view;
    private TextView nameTextView;
    private QImageView pageImageView;

    public PageCell(View view)
    {
        this.view = view;
        initialiseViews();
    }

    public PageCell(LayoutInflater inflater)
    {
        // With a null root, the layout params declared on the inflated root are not applied until
        // a parent adds the view.
        view = inflater.inflate(R.layout.cell_page, null);
        initialiseViews();
    }

    private void initialiseViews()
    {
        nameTextView = view.findViewById(R.id.title_label);
        pageImageView = view.findViewById(R.id.cell_image_view);
    }

    /**
     * page must be non-null. setPage shows the page name, while setUser below shows the user's
     * composite name in the same views.
     */
    public void setPage(Page page)
    {
        pageImageView.showImage(page.getAvatarURL());
        nameTextView.setText(page.getName());
    }

    public void setUser(User user)
    {
        pageImageView.showImage(user.getAvatarURL());
        nameTextView.setText(user.getCompositeName());
    }

    public View getView()
    {
        return view;
    }
}

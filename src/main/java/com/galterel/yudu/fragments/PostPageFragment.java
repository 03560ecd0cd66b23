/*
 * Shows a list of pages in an overlay and closes itself by popping the back stack. The pages and
 * the callbacks object are handed to the adapter, together with the shared close listener. Tapping
 * the dimmed background or the cancel text closes the overlay, while taps on the content area are
 * swallowed. When the fragment has no pages or callbacks, it closes at once and lists nothing.
 */
package com.galterel.yudu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galterel.yudu.R;
import com.galterel.yudu.adapters.PostPageAdapter;
import com.galterel.yudu.core.BaseFragment;
import com.galterel.yudu.datastructures.Page;

import java.util.ArrayList;

public class PostPageFragment extends BaseFragment {

    /**
     * Public and static, so other code can find or add this fragment under this name.
     */
    public static String tag = "PostPageFragment";
    private PostPageAdapter adapter;
    private ListView mListView;
    /**
     * Never called here; it is only passed to PostPageAdapter, which can report a choice through
     * it.
     */
    private PostPageFragmentCallBacks parent;
    private ArrayList<Page> pages;
    private View view;

    public interface PostPageFragmentCallBacks {
        void onPageSelectedPage(Page page);
        void onPageSelectedUser();
    }

    public PostPageFragment() {

    }
    /**
     * The pages and callbacks come only from this constructor. The no-argument constructor leaves
     * both null, and the fragment then closes itself instead of listing.
     */
    public PostPageFragment(ArrayList<Page> pages, PostPageFragmentCallBacks obj) {
        this.pages = pages;
        this.parent = obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_post_page, container, false);

        mListView = (ListView) view.findViewById(R.id.id_list_view);
        // A tap on the root layout, outside the content, closes the overlay.
        view.setOnClickListener(closeClickListener);
        // This empty listener consumes taps on the content so they never reach the root's close
        // listener.
        view.findViewById(R.id.id_content_layout)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        view.findViewById(R.id.id_cancel_text).setOnClickListener(closeClickListener);

        if (pages == null || parent == null) {
            // Recreated by the system without pages or callbacks; close instead of listing.
            closeClickListener.onClick(view);
            return view;
        }

        // The same close listener goes to the adapter, so a row can dismiss the overlay too.
        adapter = new PostPageAdapter(getContext(),parent,closeClickListener);
        mListView.setAdapter(adapter);

        adapter.setContent(pages);
        return view;
    }

    /**
     * Set up when the fragment is built, so it already exists when onCreateView attaches it.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // getFragmentManager returns null when the fragment is not attached, and then the
            // click does nothing.
            if(getFragmentManager() != null)
                getFragmentManager().popBackStack();
        }
    };

}

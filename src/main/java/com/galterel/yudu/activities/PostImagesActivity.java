/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent under
 * "intent_images_url", with a row of indicator dots and a close button. onCreate reads the list,
 * attaches a fragment-state adapter that builds one PostImageFragment per URL, and draws the dots.
 * The page-change listener redraws the dots on every selection. The current page index is saved
 * under "viewpager_pos", so the dots can start from that page after the activity is recreated.
 */
package com.galterel.yudu.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.fragments.PostImageFragment;

import java.util.ArrayList;

public class PostImagesActivity extends BaseActivity {

    private ViewPager mViewPager;
    private LinearLayout mPagerLayout;
    private ArrayList<String> mImagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_images);
        // When the app-wide flag is not set, onCreate stops right after setting the layout, so the
        // view fields and the image list stay null; the null check in onSaveInstanceState covers
        // that case.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }
        ImageView closeLayout = (ImageView) findViewById(R.id.id_close_btn);
        mViewPager = (ViewPager) findViewById(R.id.id_view_pager);
        mPagerLayout = (LinearLayout) findViewById(R.id.id_pager_layout);

        if (getIntent().getExtras() != null) {
            mImagesList = getIntent().getExtras().getStringArrayList("intent_images_url");
        }

        //mViewPager pager adapter
        final SliderPagerAdapter mPagerAdapter = new SliderPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mPagerAdapter.notifyDataSetChanged();

        if (mImagesList != null && !mImagesList.isEmpty()) {
            mPagerLayout.setVisibility(View.VISIBLE);
            // After recreation the dots start at the page stored by onSaveInstanceState; on a
            // fresh start they start at the first page.
            updatePagerView(savedInstanceState != null ? savedInstanceState.getInt("viewpager_pos") : 0);
        } else {
            // INVISIBLE rather than GONE keeps the dot row's space in the layout when there are no
            // images.
            mPagerLayout.setVisibility(View.INVISIBLE);
        }

        closeLayout.setOnClickListener(closeListener);
        mViewPager.addOnPageChangeListener(pageListener);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mViewPager != null) {
            outState.putInt("viewpager_pos", mViewPager.getCurrentItem());
        }
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Only page selection matters here, so the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePagerView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Clears the row and adds one dot per image, selecting only the dot at pagerPos; with 3 images
     * and pagerPos 1, three dots are added and only the middle one is selected. With no images or
     * a single image, the row is left empty.
     */
    private void updatePagerView(int pagerPos) {
        mPagerLayout.removeAllViews();
        if (mImagesList == null || mImagesList.isEmpty() || mImagesList.size() == 1) {
            return;
        }
        for (int i = 0; i < mImagesList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.pager_item_layout, null);
            ImageView radioButton = (ImageView) view.findViewById(R.id.id_radio_button);
            if (i == pagerPos) {
                radioButton.setSelected(true);
            } else {
                radioButton.setSelected(false);
            }
            mPagerLayout.addView(view);
        }
    }


    /**
     * Pages always report POSITION_NONE, so they are recreated whenever the data set changes.
     */
    private class SliderPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the fragments that are currently attached, keyed by position; entries are added in
         * instantiateItem and dropped in destroyItem.
         */
        SparseArray<PostImageFragment> registeredFragments = new SparseArray<PostImageFragment>();

        SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the adapter has no fragment for this position, so the URL set
            // here covers newly created pages.
            PostImageFragment fragment = PostImageFragment.newInstance();
            if (mImagesList != null) fragment.setImageUrl(mImagesList.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            if (mImagesList == null) return 0;
            return mImagesList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PostImageFragment fragment = (PostImageFragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            // The URL is set again here because a fragment that FragmentStatePagerAdapter restores
            // from saved state is returned without passing through getItem.
            if (mImagesList != null) fragment.setImageUrl(mImagesList.get(position));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }
}

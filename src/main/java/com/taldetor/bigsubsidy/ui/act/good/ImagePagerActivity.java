/*
 * Shows a set of images as full-screen swipeable pages, one fragment per image URL. onCreate
 * splits the "image_urls" extra on ";" into a URL list, gives it to the inner adapter, wires a
 * back button that closes the screen, and keeps an "n of total" indicator in step with the
 * selected page. The start page comes from the "image_index" extra, or from the position stored by
 * onSaveInstanceState when the screen is rebuilt.
 */
package com.taldetor.bigsubsidy.ui.act.good;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.bigsubsidy.R;
import com.taldetor.bigsubsidy.ui.fragment.ImageDetailFragment;
import com.taldetor.bigsubsidy.ui.view.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片集合显示
 */
public class ImagePagerActivity extends FragmentActivity {
    private HackyViewPager mViewPager;
    /**
     * Start page. It defaults to 0 when no "image_index" extra is given, and the saved position
     * replaces it on recreation.
     */
    private int mPosition;
    private TextView mIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        mPosition = getIntent().getIntExtra("image_index", 0);

        String images = null;
        if (getIntent().getExtras() != null) {
            images = getIntent().getExtras().getString("image_urls");
        }
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(images)) {
            // A string "a.jpg;b.jpg" yields two pages. A null or empty string leaves the list
            // empty, so the pager has no pages and the indicator is formatted with 1 and a count
            // of 0.
            Collections.addAll(urls, images.split(";"));
        }
        mViewPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mViewPager.setAdapter(adapter);
        ImageView backButton = (ImageView) findViewById(R.id.header_bar_photo_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIndicator = (TextView) findViewById(R.id.indicator);
        CharSequence text = getString(R.string.viewpager_indicator, 1, mViewPager
                .getAdapter().getCount());
        mIndicator.setText(text);
        // Registered before setCurrentItem at the end of onCreate, so moving to a start page other
        // than 0 also refreshes the indicator through onPageSelected.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third page shows 3.
                CharSequence text =
                        getString(R.string.viewpager_indicator, position + 1, mViewPager
                                .getAdapter().getCount());
                mIndicator.setText(text);
            }
        });
        // A saved position wins over the intent index, so a rebuilt screen keeps the page the user
        // was on.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        mViewPager.setCurrentItem(mPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", mViewPager.getCurrentItem());
    }


    /**
     * FragmentStatePagerAdapter builds an ImageDetailFragment for a page only when the pager asks
     * for it. It may drop the fragments of pages far from view and keep only their saved state.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> mUrls;

        public ImagePagerAdapter(FragmentManager fm, List<String> fileList) {
            super(fm);
            this.mUrls = fileList;
        }

        @Override
        public int getCount() {
            // Reports 0 pages when no list is set.
            return mUrls == null ? 0 : mUrls.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = mUrls.get(position);
            return ImageDetailFragment.newInstance(url);
        }
    }
}

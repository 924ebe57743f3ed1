/*
 * Lets the user swipe through the images of an ad, one page per image. The URL list comes from the
 * intent under "images"; the adapter makes one ScreenSlidePageFragment per position and passes the
 * matching URL in an "image" argument.
 */
package com.eltenix.customer.ui.activity.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.eltenix.customer.R;

import java.util.List;

public class ScreenSlidePagerActivity extends FragmentActivity {

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    private List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must be present before the adapter is set, since getCount reads its size.
        images= getIntent().getStringArrayListExtra("images");
        Log.i("Image", "Received images: " + images);

        setContentView(R.layout.activity_image_slide);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
    }

    /**
     * The state pager adapter keeps only nearby pages alive and rebuilds the others through
     * getItem when the user swipes back to them.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment res = new ScreenSlidePageFragment();

            final Bundle bundle = new Bundle();
            // The key "image" must match the key ScreenSlidePageFragment reads in setArguments.
            bundle.putString("image", images.get(position));

            res.setArguments(bundle);

            return res;
        }

        @Override
        public int getCount() {
            // The page count follows the list size, so an empty list gives a pager with no pages.
            return images.size();
        }
    }

}

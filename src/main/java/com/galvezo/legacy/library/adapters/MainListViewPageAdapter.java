/*
 * Supplies a two-page pager of feed fragments and remembers the fragment instance shown for each
 * page. getItem creates a fragment only when the FragmentManager has none for that position.
 * instantiateItem records whatever super returns, new or restored, so getExistingItem returns the
 * live instance, or null before that page has been instantiated.
 */
package com.galvezo.legacy.library.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvezo.legacy.library.fragments.FeedAllListFragment;
import com.galvezo.legacy.library.fragments.FeedListFragmentBase;
import com.galvezo.legacy.library.fragments.FeedRecommendedListFragment;
import com.galvezo.shared.util.XLog;

public class MainListViewPageAdapter extends FragmentPagerAdapter {
    /**
     * Length must match NUM_ITEMS; a larger count would overflow this array in instantiateItem.
     */
    private FeedListFragmentBase[] mPageFragments = new FeedListFragmentBase[2];
    private int NUM_ITEMS = 2;


    public MainListViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new FeedAllListFragment();
            case 1:
                return new FeedRecommendedListFragment();
            default:
                throw new IndexOutOfBoundsException("can only be 0 or 1");
        }
    }

    @Override
    public FeedListFragmentBase instantiateItem(ViewGroup container, int position) {
        XLog.d("position:" + position);
        mPageFragments[position] = (FeedListFragmentBase) super.instantiateItem(container, position);
        return mPageFragments[position];
    }

    public FeedListFragmentBase getExistingItem(int position) {
        return mPageFragments[position];
    }


}

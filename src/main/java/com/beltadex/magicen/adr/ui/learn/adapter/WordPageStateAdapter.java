/*
 * Pages a ViewPager through three fixed WordFeedFragment pages, one per learn status, all sharing
 * the same filter string. Titles, statuses and fragments are parallel arrays indexed by page
 * position, so page 1 is titled by titles[1] and built with statuses[1], the LEARNING id.
 * Fragments restored by the FragmentManager fill slots first, getItem creates the rest lazily, and
 * getFragments exposes the same array to callers.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.ui.learn.WordFeedFragment;

public class WordPageStateAdapter extends FragmentStatePagerAdapter {

    private Fragment[] fragments;
    private Integer[] statuses;
    private String filter;
    private String[] titles = {"未学习", "学习中", "已掌握"};

    public WordPageStateAdapter(FragmentManager fm, ViewPager pager, String filter) {
        super(fm);
        statuses = new Integer[]{
            LearnStatus.UNLEARN.getId(),
            LearnStatus.LEARNING.getId(),
            LearnStatus.MASTERY.getId()
        };
        this.filter = filter;
        // The page count comes from the titles array. statuses must keep the same length and
        // order, or getItem would pair a page with the wrong status or read past the end.
        this.fragments = new Fragment[titles.length];
        int viewId = pager.getId();
        // Reuse fragments already restored by the FragmentManager
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fm.findFragmentByTag(AppInfo.fragmentTag(viewId, i));
        }
    }

    /**
     * Returns the live array, not a copy. Slots that getItem has not yet created and that were not
     * restored are null.
     */
    public Fragment[] getFragments() {
        return fragments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof View) {
            View item = (View) object;
            ViewParent parent = item.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(item);
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = WordFeedFragment.newInstance(filter, statuses[position]);
        }
        return fragments[position];
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < fragments.length; i++) {
            if (object == fragments[i]) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

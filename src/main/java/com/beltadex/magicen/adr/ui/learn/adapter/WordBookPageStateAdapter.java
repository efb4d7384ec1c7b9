/*
 * Pages a ViewPager through one WordBookFragment per BookLabel, with the labels' list order fixing
 * both page order and page titles. The constructor sizes a fragment array to the label count. It
 * fills slots from fragments the FragmentManager already holds under the tag AppInfo.fragmentTag
 * builds from the pager id and index. getItem creates only the slots still empty, so the array is
 * the one cache that both it and getItemPosition consult.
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
import com.beltadex.magicen.adr.model.BookLabel;
import com.beltadex.magicen.adr.ui.learn.WordBookFragment;

import java.util.List;

public class WordBookPageStateAdapter extends FragmentStatePagerAdapter {

    private Fragment[] fragments;
    private List<BookLabel> labels;

    public WordBookPageStateAdapter(FragmentManager fm, ViewPager pager, List<BookLabel> labels) {
        super(fm);
        this.labels = labels;
        // The page count is fixed here, because getCount reads the array length: labels added to
        // the list later never get a slot.
        fragments = new Fragment[labels.size()];
        int viewId = pager.getId();
        // Reuse fragments already restored by the FragmentManager
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fm.findFragmentByTag(AppInfo.fragmentTag(viewId, i));
        }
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
            BookLabel label = labels.get(position);
            fragments[position] = WordBookFragment.newInstance(label.getId(), label.getChildren());
        }
        return fragments[position];
    }

    @Override
    public int getItemPosition(Object object) {
        for (int i = 0; i < fragments.length; i++) {
            // This is an identity match, not equals. A fragment absent from the array yields
            // POSITION_NONE, which tells the pager to drop that page.
            if (object == fragments[i]) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels.get(position).getName();
    }
}

/*
 * Supplies one feed page per ModuleBean to a ViewPager, with the module name as each page's title.
 * Page fragments are kept in its own array, which the constructor seeds from fragments the manager
 * already holds under AppInfo.fragmentTag(pager id, index). That way a rebuilt adapter reuses live
 * pages; empty slots are filled later in getItem with a MainFeedFragment for that module's id.
 * getFragments exposes the array so MainFragment can reach the page on screen.
 */
package com.beltadex.magicen.adr.ui.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.model.ModuleBean;
import com.beltadex.magicen.adr.ui.main.MainFeedFragment;

import java.util.List;

public class MainPageStateAdapter extends FragmentStatePagerAdapter {

	private Fragment[] fragments;
	private List<ModuleBean> modules;

	public MainPageStateAdapter(FragmentManager fm, ViewPager viewPager, List<ModuleBean> modules) {
		super(fm);
		this.modules = modules;
		// The page count is fixed here from the list size and does not follow later changes to the
		// list.
		fragments = new Fragment[modules.size()];

		int viewId = viewPager.getId();
		for (int i = 0; i < fragments.length; i++) {
			// A slot stays null when no fragment is held under that tag; getItem fills it when it
			// is first needed.
			fragments[i] = fm.findFragmentByTag(AppInfo.fragmentTag(viewId, i));
		}
	}

	public Fragment[] getFragments() {
		return fragments;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		super.destroyItem(container, position, object);

		// Also detaches the object from its parent when it is a View; fragment objects do not
		// match this check.
		if (object instanceof View) {
			View view = (View) object;
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public Fragment getItem(int position) {

		// Each slot is created at most once and then returned on every later call.
		if (fragments[position] == null) {
			String id = modules.get(position).getId();
			fragments[position] = MainFeedFragment.newInstance(id);
		}
		return fragments[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// Compares by identity: a fragment in the array keeps its index, and anything else returns
		// POSITION_NONE, which makes the pager remove it.
		for (int i = 0; i < fragments.length; i++) {
			if (object == fragments[i]) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return modules.get(position).getName();
	}

}

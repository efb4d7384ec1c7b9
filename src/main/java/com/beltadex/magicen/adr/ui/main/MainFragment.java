/*
 * Hosts the home screen's swipeable channel pages and the tab strip above them, built from the
 * channel list in ChannelCache. A tap on the search bar opens SearchActivity, and a tap on the
 * level icon opens VideoLevelPopup. Picking a level there stores it and rebuilds the pages through
 * lazyLoad. The fragment is on the EventBus from onCreate to onDestroy, so other screens can
 * switch it to a tab by module name. currentPage follows the visible page so that reselecting the
 * main tab can scroll that page's feed back to the top.
 */
package com.beltadex.magicen.adr.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.beltadex.magicen.adr.cache.ChannelCache;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.model.ModuleBean;
import com.beltadex.magicen.adr.model.event.MainTabSelectEvent;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.main.adapter.MainPageStateAdapter;
import com.beltadex.magicen.adr.ui.search.SearchActivity;
import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;
import com.yaoniu.movieen.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener 
		   , MainActivity.TabReselectListener, VideoLevelPopup.OnLevelSelectListener {

	private TabPagerIndicator tabIndicator;
	private ViewPager viewPager;
	private MainPageStateAdapter pageAdapter;
	private View videoLevelView;

	/**
	 * Channels shown as pages, in tab order; null until lazyLoad first runs, which
	 * onMainTabSelectEvent checks for.
	 */
	private List<ModuleBean> modules;
	/**
	 * Index of the page on screen; it skips repeat tracking in the page listener and picks the
	 * fragment in onTabReselected.
	 */
	private int currentPage;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	protected void initViews(View rootView) {

		tabIndicator = rootView.findViewById(R.id.main_tabs);
		viewPager = rootView.findViewById(R.id.main_pager);

		videoLevelView = rootView.findViewById(R.id.iv_video_level);
		videoLevelView.setOnClickListener(this);
		rootView.findViewById(R.id.ll_search_view).setOnClickListener(this);

	}

	@Override
	protected void lazyLoad() {

		// Read again on every call, so a rebuild after a level change uses the current channel
		// list.
		modules = ChannelCache.getChannels();
		// The adapter first looks up page fragments the child manager already holds, so existing
		// pages are reused rather than recreated.
		pageAdapter = new MainPageStateAdapter(getChildFragmentManager(), viewPager, modules);
		viewPager.setAdapter(pageAdapter);
		// A new adapter puts the pager back on its first page.
		currentPage = viewPager.getCurrentItem();
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Logs only real page changes: if page 2 is selected again while currentPage is 2,
				// nothing is tracked.
				if (position != currentPage) {
					currentPage = position;
					EventTracker.trackEvent(666003, "moduleId", modules.get(position).getId());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_search_view:
			EventTracker.trackEvent(666007);
			Intent searchIntent = new Intent(getContext(), SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.iv_video_level:

			EventTracker.trackEvent(666008);
			// The popup gets the stored level so it can tick the current choice.
			int level = CoreConfig.getAssetLevel(getContext());
			VideoLevelPopup levelPopup = new VideoLevelPopup(getActivity(), level);
			// This fragment receives the choice in onLevelSelected.
			levelPopup.setLevelListener(this);
			levelPopup.showAt(v);
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life, so an event can arrive before lazyLoad has
		// filled modules.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainTabSelectEvent(MainTabSelectEvent event) {

		if (modules != null) {
			// Defaults to the first page when the event name is empty or contains no module name.
			// For example, "Movies Hot" with modules TV and Movies matches Movies at index 1; the
			// first match in list order wins.
			int position = 0;
			for (int i = 0; i < modules.size(); i++) {
				if (!TextUtils.isEmpty(event.moduleName) && event.moduleName.contains(modules.get(i).getName())) {
					position = i;
					break;
				}
			}
			viewPager.setCurrentItem(position);
		}
	}

	//set new value
	@Override
	public void onLevelSelected(int level) {

		// Saves the level, then rebuilds the pager through lazyLoad, which leaves it on its first
		// page.
		EventTracker.trackEvent(666009, "assetLevel", level);
		CoreConfig.setAssetLevel(getContext(), level);
		lazyLoad();
	}


	@Override
	public void onTabReselected() {
		// currentPage follows the pager (page listener and lazyLoad), so this is the page on
		// screen.
		Fragment fragment = pageAdapter.getFragments()[currentPage];
		// A slot for a page not created yet is null and fails instanceof, so it is skipped like
		// any fragment that is not a feed.
		if (fragment instanceof MainFeedFragment) {
			((MainFeedFragment) fragment).scrollToTopAndRefresh();
		}
	}
}

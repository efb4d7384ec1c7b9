/*
 * Download manager screen with two pager tabs, in progress and finished, backed by
 * BaseDownloadFragment instances. The pager adapter creates these fragments and caches them in the
 * fragments array. The edit button toggles edit mode on every created fragment at once, while
 * select all and delete act only on the page shown. The delete button label shows a selection
 * count and is refreshed from the current page's count whenever the page changes.
 */
package com.beltadex.magicen.adr.ui.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;
import com.yaoniu.movieen.R;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener, SelectedCountListener {
    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    private TextView editButton;
    private View optionsBar;
    private TextView deleteButton;
    /**
     * Index of the page shown; select all and delete use it to pick the fragment.
     */
    private int currentPage;
    private String[] tabTitles = {"下载中", "已完成"};
    /**
     * Slot 0 holds the downloading tab and slot 1 the finished tab; getItem fills them lazily.
     */
    protected BaseDownloadFragment[] fragments = new BaseDownloadFragment[2];

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {

        TabPagerIndicator indicator = (TabPagerIndicator) findViewById(R.id.download_tabs);
        viewPager = (ViewPager) findViewById(R.id.download_pager);
        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
        editButton = (TextView) findViewById(R.id.download_edit);
        editButton.setOnClickListener(this);
        optionsBar = findViewById(R.id.download_options);
        deleteButton = (TextView) findViewById(R.id.download_delete);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.download_all_check).setOnClickListener(this);
        findViewById(R.id.download_delete).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // Skips a page whose fragment has not been created yet.
                if (fragments != null && fragments.length > currentPage && fragments[currentPage] != null) {
                    onSelectedCountChanged(fragments[currentPage].getSelectedCount());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.download_edit:
                // Ends as the value returned by the last created fragment. With both tabs created
                // and both off, both return true and the options bar shows.
                boolean isEditMode = false;
                for (BaseDownloadFragment fragment : fragments) {
                    if (fragment != null) {
                        isEditMode = fragment.toggleEditMode();
                    }
                }
                editButton.setText(isEditMode ? R.string.text_cancel : R.string.edit);
                if (isEditMode) {
                    optionsBar.setVisibility(View.VISIBLE);
                } else {
                    optionsBar.setVisibility(View.GONE);
                }
                break;
            case R.id.download_all_check:
                // Only the visible tab is affected; the other tab's selection stays.
                fragments[currentPage].toggleSelectAll();
                break;
            case R.id.download_delete:
                fragments[currentPage].delete();
                // Resets the label, then the simulated tap on edit toggles every fragment again,
                // ending edit mode when both tabs were in it.
                onSelectedCountChanged(0);
                editButton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count > 0) {
            // A count of 2 fills delete_label with 2 and marks the button selected; 0 shows the
            // plain label.
            deleteButton.setText(getString(R.string.delete_label, count));
        } else {
            deleteButton.setText(R.string.delete);
        }
        deleteButton.setSelected(count > 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_list;
    }

    /**
     * PagerAdapter
     */
    private class DownloadPagerAdapter extends FragmentPagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Created once per slot; later calls return the cached instance.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new DownloadingFragment();
                } else {
                    fragments[position] = new DownloadFinishFragment();
                }
            }
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}

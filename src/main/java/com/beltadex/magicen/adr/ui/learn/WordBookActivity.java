/*
 * Fetches the list of book labels once, then builds a tab strip and a pager with one page per
 * label. loadData shows the loading view and calls loadBookLabels, which keeps the pending request
 * in disposable so that a retry or onDestroy can cancel it. The pager, its adapter and the tab
 * indicator are wired up only inside the success callback, because the set of pages comes from the
 * response. Any failure, including a null result, shows a retry view that repeats the same
 * request.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordBookPageStateAdapter;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

/**
 * 单词本
 *
 */

public class WordBookActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Created anew on each successful label reply, and null until the first one arrives.
     */
    private WordBookPageStateAdapter pageAdapter;
    private TabPagerIndicator tabIndicator;
    private Disposable disposable;
    private LoadingView loadingView;

    @Override
    protected void loadData() {
        loadingView.showLoading();
        loadBookLabels();
    }

    /**
     * 加载图书标签
     */
    private void loadBookLabels() {
        // dispose() is called only on a handle not yet disposed. In every case the field is then
        // replaced by the new request.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        disposable = ApiRequests.getBookLabels(new ResultCallback<Messages.BOOK_LABEL_RESULT>() {
            @Override
            public void onSuccess(final Messages.BOOK_LABEL_RESULT result) {
                if (result != null && result.data != null) {
                    loadingView.hide();
                    // The adapter is built from the loaded labels, and the indicator is bound to
                    // the pager only after the pager has that adapter, so the tabs follow the
                    // loaded labels.
                    pageAdapter = new WordBookPageStateAdapter(getSupportFragmentManager(), viewPager, result.data);
                    viewPager.setAdapter(pageAdapter);
                    tabIndicator.setViewPager(viewPager);
                    tabIndicator.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // The listener uses the page position as an index into result.data, so it
                    // depends on the pages being in the same order as that list. The final
                    // parameter lets the callback keep a reference to that list.
                    tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            super.onPageSelected(position);
                            EventTracker.trackEvent(666043, "moduleId", result.data.get(position).getId());
                        }
                    });
                } else {
                    // A null result or null data list leads to the same retry view as a network
                    // error.
                    loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadBookLabels();
                        }
                    });
                }
            }

            @Override
            public void onError(ErrorType error) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadBookLabels();
                    }
                });
            }
        });
    }

    @Override
    protected void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        tabIndicator = (TabPagerIndicator) findViewById(R.id.words_tabs);
        viewPager = (ViewPager) findViewById(R.id.book_pager);
        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_stock;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a label request still in flight, so it is not left running after the activity
        // ends.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}

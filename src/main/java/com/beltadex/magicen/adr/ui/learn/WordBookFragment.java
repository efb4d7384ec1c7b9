/*
 * Shows one category's books as a three-column grid, filtered by a row of label tags built from
 * the labels passed in the arguments. newInstance puts the category id and label list into a
 * Bundle, and onCreate reads them back, so both are set before initViews builds the tag adapter.
 * Choosing a tag calls loadBooks for that label, which cancels the previous request and replaces
 * the grid's contents on success. lazyLoad starts the first load by clicking the first tag, and a
 * failed load shows a retry view that reloads the same label.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.beltadex.magicen.adr.model.BookLabel;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.WordBookAdapter;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.flowlayout.OnTagSelectedListener;
import com.beltadex.magicen.adr.widgets.flowlayout.TagAdapter;
import com.beltadex.magicen.adr.widgets.flowlayout.TagFlowLayout;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.List;

/**
 * 单词本页面：展示按不同标签划分的图书列表
 *
 */

public class WordBookFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private WordBookAdapter adapter;
    private List<BookLabel> bookLabels; //图书标签列表
    private TagFlowLayout tagFlowLayout;
    private String categoryId; //分类ID
    private Disposable disposable;
    private LoadingView loadingView;
    private TagAdapter tagAdapter;

    @Override
    protected void lazyLoad() {
        // There is no direct loadBooks call here. The first request depends on this click reaching
        // the selection listener registered in initViews, and it assumes the label list has at
        // least one entry.
        tagAdapter.getTagView(0).performClick();
        loadingView.showLoading();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the Bundle that newInstance fills. The unchecked cast assumes the
        // same list type is stored under this key.
        bookLabels = (List<BookLabel>) getArguments().getSerializable("bookLabelList");
        categoryId = getArguments().getString("categoryId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public static Fragment newInstance(String categoryId, List<BookLabel> bookLabels) {
        Fragment fragment = new WordBookFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        // The cast needs the given list's class to implement Serializable, or it throws
        // ClassCastException. A null list passes the cast.
        bundle.putSerializable("bookLabelList", (Serializable) bookLabels);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_book;
    }

    private void loadBooks(final String labelId) {
        // Cancelling the older request keeps a slow reply for a label chosen earlier from
        // replacing the grid after a newer tag was picked.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        disposable = ApiRequests.getWordBookList(categoryId, labelId, new ResultCallback<Messages.WORD_BOOK_LIST>() {
            @Override
            public void onSuccess(Messages.WORD_BOOK_LIST result) {
                if (result != null && result.data != null) {
                    loadingView.hide();
                    adapter.setBooks(result.data);
                } else {
                    showLoadError(labelId);
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(labelId);
            }
        });
    }

    @Override
    protected void initViews(View view) {
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.single_flow_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.word_feed_list);
        tagAdapter = new TagAdapter(getContext(), bookLabels);
        tagFlowLayout.setAdapter(tagAdapter);
        tagAdapter.setOnTagSelectedListener(new OnTagSelectedListener<BookLabel>() {
            @Override
            public void onSelected(List<BookLabel> selectTagList) {
                // Only the first selected label is used, and an empty selection starts no load.
                // Books are requested even for a label with an empty id, but the event is tracked
                // only when the id is non-empty.
                if (selectTagList != null && !selectTagList.isEmpty()) {
                    BookLabel bookLabel = selectTagList.get(0);
                    loadBooks(bookLabel.getId());
                    if (!TextUtils.isEmpty(bookLabel.getId())) {
                        EventTracker.trackEvent(666044, "labelId", bookLabel.getId());
                    }
                }
            }
        });
        // With nested scrolling off, the grid does not send nested scroll events to its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        // The adapter is made once per fragment instance, so a rebuilt view reuses the same
        // adapter and its books.
        if (adapter == null) {
            adapter = new WordBookAdapter(getContext());
        }
        recyclerView.setAdapter(adapter);
    }

    private void showLoadError(final String labelId) {
        // labelId is captured, so the retry repeats the request for the label that failed.
        loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingView.setOnClickListener(null);
                loadBooks(labelId);
            }
        });
    }
}

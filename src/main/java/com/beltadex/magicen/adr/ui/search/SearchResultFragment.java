/*
 * Loads paged search results for the keyword passed in through newInstance and feeds them to a
 * SearchResultAdapter inside a load-more list. lazyLoad and the error retry call loadData(true)
 * for page 0, the load-more listener calls loadData(false) for the next page, and both paths share
 * the request and currentPage fields. Each successful page is flattened into the word entry
 * followed by the programs. On a refresh that list replaces the adapter contents; otherwise it is
 * appended. Failures go to onLoadFailed, which offers a retry that repeats the same kind of load.
 */
package com.beltadex.magicen.adr.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordProgInfo;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.search.adapter.SearchResultAdapter;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows search results for a single keyword, 8 per page. Pull-to-refresh is switched off, so the
 * user can only load more; the page-0 load comes from lazyLoad or the error retry.
 */
public class SearchResultFragment extends BaseFragment {

    /**
     * Index of the last page that loaded successfully. It only moves in onSuccess, so a failed
     * load-more leaves it unchanged and the retry asks for the same page again.
     */
    private int currentPage;

    private PtrRecyclerView refreshView;

    private RecyclerView recyclerView;

    private SearchResultAdapter adapter;

    private LoadingView loadingView;

    private String keyword;

    /**
     * Handle of the search in flight. loadData and onDestroy dispose it before replacing or
     * dropping it.
     */
    private Disposable request;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance. A fragment created without them gets null
        // from getArguments and throws here.
        keyword = getArguments().getString("keyword");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending search when the fragment is destroyed, the same way loadData drops one
        // before starting another.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
    }

    @Override
    protected void lazyLoad() {
        // The full-screen loading state stays until onSuccess hides it, replaces it with the empty
        // text, or onLoadFailed turns it into the retry error.
        loadingView.showLoading();
        loadData(true);
    }

    private void onLoadFailed(boolean refresh) {
        if (refresh) {
            refreshView.finishRefresh(false);
            // The error screen only covers an empty list. If earlier rows are shown, a failed
            // refresh just ends the refresh state and keeps them.
            if (adapter.getItemCount() == 0) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setOnClickListener(null);
                        loadData(true);
                    }
                });
            }
        } else {
            // A failed load-more shows a retry in the list footer. Tapping it requests currentPage
            // + 1 again, because currentPage did not move.
            refreshView.showLoadMoreFailed(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(false);
                }
            });
        }
    }

    /**
     * The keyword travels in the arguments Bundle under "keyword", which onCreate reads back, so
     * the fragment needs to be built here.
     */
    public static SearchResultFragment newInstance(String keyword) {
        SearchResultFragment resultFragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        resultFragment.setArguments(args);
        return resultFragment;
    }

    private void loadData(final boolean refresh) {
        // A still-pending search is disposed before a new one starts, so moving between a
        // load-more and a retry leaves only the newest request in the field.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
        // a refresh starts again at page 0, otherwise the page after the last loaded one is requested
        final int requestPage = refresh ? 0 : (currentPage + 1);
        // Page size is fixed at 8. For example, after pages 0 and 1 have loaded, currentPage is 1
        // and a load-more asks for page 2.
        request = ApiRequests.searchProgs(keyword, requestPage, 8, new ResultCallback<Messages.WORDPROG_INFO_RESULT>() {
            @Override
            public void onSuccess(Messages.WORDPROG_INFO_RESULT result) {
                // A reply with no result or no data is handled the same way as onError.
                if (result != null && result.data != null) {
                    currentPage = requestPage;
                    WordProgInfo info = result.data;
                    // Rows for this page are the word entry first, if present, then the programs.
                    // The adapter tells them apart by their type.
                    List<Object> data = new ArrayList<>();
                    if (info.getWord() != null) {
                        data.add(info.getWord());
                    }
                    if (info.getProgList() != null && !info.getProgList().isEmpty()) {
                        data.addAll(info.getProgList());
                    }
                    if (refresh) {
                        refreshView.refreshComplete();
                        // On a refresh, an empty page shows the empty-state text in the loading
                        // view instead of an empty list.
                        if (data.size() > 0) {
                            adapter.setData(data);
                            loadingView.hide();
                        } else {
                            loadingView.setEmpty("暂无数据");
                        }
                    } else {
                        if (data.size() > 0) {
                            adapter.appendData(data);
                            refreshView.loadMoreComplete();
                        } else {
                            // An empty load-more page is taken as the end of the results, so
                            // loadMoreEnd stops further loading. currentPage has still advanced to
                            // that empty page.
                            refreshView.loadMoreEnd();
                        }
                    }
                } else {
                    onLoadFailed(refresh);
                }
            }

            @Override
            public void onError(ErrorType errorType) {
                onLoadFailed(refresh);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected void initViews(View view) {
        refreshView = view.findViewById(R.id.search_result_list);
        // Refresh is disabled, which is why the listener below only overrides onLoadMore.
        refreshView.setRefreshEnabled(false);
        recyclerView = refreshView.getRefreshableView();
        loadingView = view.findViewById(R.id.search_result_loading);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        // An existing adapter is reused, so rows already loaded are kept if initViews runs again
        // for new views.
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext(), keyword);
        }
        recyclerView.setAdapter(adapter);
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                EventTracker.trackEvent(666032);
                loadData(false);
            }
        });
    }
}

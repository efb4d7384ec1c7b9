/*
 * Shows a paged list of words from one book, filtered by a learn status and fetched ten per page,
 * in a pull-to-refresh list. A refresh asks for page 0 and replaces the adapter's items, while a
 * load-more asks for the page after currentPage and appends to them. currentPage changes only when
 * a response arrives with non-null data. Status changes reported by the adapter are each sent to
 * the server as their own request, and a failure shows only a toast.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.learn.adapter.WordFeedAdapter;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

/**
 * pendingRequests holds two handles: slot 0 for page loads and slot 1 for the latest status update.
 * A new page load replaces the one in slot 0; status updates each run to their end.
 */
public class WordFeedFragment extends BaseFragment implements WordFeedAdapter.OnStatusChangeListener {
    /**
     * bookId and learnStatus come from the arguments written by newInstance and are sent with
     * every page request.
     */
    private String bookId;
    private int learnStatus;
    private Disposable[] pendingRequests = new Disposable[2];

    private LoadingView loadingView;
    private PtrRecyclerView ptrRecyclerView;
    private RecyclerView recyclerView;
    private WordFeedAdapter adapter;
    /**
     * Last page that arrived with data; a failed request leaves it unchanged, so a retry asks for
     * the same page again.
     */
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_word_feed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set, as newInstance does, and these keys must match the ones it
        // writes.
        bookId = getArguments().getString("bookId");
        learnStatus = getArguments().getInt("learnStatus");
    }

    @Override
    protected void lazyLoad() {
        // The first load shows the full-screen spinner and fetches page 0 as a refresh.
        loadingView.showLoading();
        loadWords(true);
    }

    private void loadWords(final boolean refresh) {
        // Unlike the detail screen, dispose() is called on any previous page-load handle without
        // checking its state first.
        if (pendingRequests[0] != null) {
            pendingRequests[0].dispose();
            pendingRequests[0] = null;
        }
        // Example: with currentPage 2, a load-more asks for page 3, while a refresh always asks
        // for page 0; the page size is fixed at 10.
        final int requestPage = refresh ? 0 : currentPage + 1;
        pendingRequests[0] = ApiRequests.getWordItems(bookId, learnStatus, requestPage, 10,
                new ResultCallback<Messages.WORD_ITEM_RESULT>() {
                    @Override
                    public void onSuccess(Messages.WORD_ITEM_RESULT result) {
                        if (result != null && result.data != null) {
                            currentPage = requestPage;

                            if (refresh) {
                                ptrRecyclerView.finishRefresh();
                                // An empty first page shows the empty view instead of the list,
                                // and the adapter is not touched.
                                if (!result.data.isEmpty()) {
                                    loadingView.hide();
                                    adapter.replaceItems(result.data);
                                } else {
                                    loadingView.setEmpty("暂无单词");
                                }
                            } else {
                                // An empty later page marks the end of the list instead of
                                // appending anything.
                                if (result.data.size() > 0) {
                                    adapter.addItems(result.data);
                                    ptrRecyclerView.finishLoadMore();
                                } else {
                                    ptrRecyclerView.setNoMoreData();
                                }
                            }
                        } else {
                            showLoadError(refresh);
                        }
                    }

                    @Override
                    public void onError(ErrorType error) {
                        showLoadError(refresh);
                    }
                });
    }

    public static Fragment newInstance(String bookId, int learnStatus) {
        Fragment fragment = new WordFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", bookId);
        bundle.putInt("learnStatus", learnStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLoadError(final boolean refresh) {
        // A failed refresh ends the pull gesture as failed. The full-screen error appears only
        // when the list has no rows, so words already shown stay visible.
        if (refresh) {
            ptrRecyclerView.finishRefresh(false);
            if (adapter.getItemCount() == 0) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry also removes the loading view's own click listener before
                        // reloading.
                        loadingView.setOnClickListener(null);
                        loadWords(refresh);
                    }
                });
            }
        } else {
            // A failed load-more installs a retry that again asks for the page after currentPage,
            // which the failure did not advance.
            ptrRecyclerView.setLoadMoreErrorListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWords(refresh);
                }
            });
        }
    }

    @Override
    protected void initViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);
        ptrRecyclerView = rootView.findViewById(R.id.prv_word_list);
        // Load-more is switched off, so in this setup only the refresh listener below starts page
        // loads.
        ptrRecyclerView.setLoadMoreEnabled(false);
        recyclerView = ptrRecyclerView.getRefreshableView();
        // With no item animator, item changes are shown without RecyclerView's default animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter is kept when the view is rebuilt, so loaded words survive; the listener and
        // the adapter binding are set again on the new views.
        if (adapter == null) {
            adapter = new WordFeedAdapter(getContext());
        }
        adapter.setStatusListener(this);
        recyclerView.setAdapter(adapter);
        ptrRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 0 in place of the list.
                loadWords(true);
            }
        });
    }

    public void setCoverHidden(boolean hidden) {
        // Before the first view is built there is no adapter, and the call does nothing.
        if (adapter != null) {
            adapter.setCoverHidden(hidden);
        }
    }

    @Override
    public void onStatusChanged(String wordId, int status) {
        // An earlier update of another word is left to finish, so that its status is stored too.
        // A failed update is reported with a toast; the row stays where the tap moved it.
        pendingRequests[1] = ApiRequests.updateWordStatus(bookId, status, wordId, new ResultCallback<Messages.BOOL_OBJ>() {
            @Override
            public void onSuccess(Messages.BOOL_OBJ result) {
            }

            @Override
            public void onError(ErrorType error) {
                ToastUtils.showToast(getContext(), "修改失败", Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page load still running is dropped with the screen; status updates run to their end.
        if (pendingRequests[0] != null) {
            pendingRequests[0].dispose();
        }
    }
}

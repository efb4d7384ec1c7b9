/*
 * Shows a paged list of video example sentences for the word passed in the launching intent under
 * the key "word". loadData shows the loading view and asks for page 0. loadSentences is the one
 * request path, shared by the first load, the refresh listener and both retry buttons, and it
 * keeps one pending request in disposable. A reply either replaces or extends the list, and any
 * failure goes through showLoadError, which picks the error UI by whether the first page was being
 * loaded.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.VideoSentenceAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

/**
 * 视频例句
 *
 */

public class VideoSentenceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private VideoSentenceAdapter adapter;
    private PtrRecyclerView ptrRecyclerView;
    private Disposable disposable;
    /**
     * Zero-based index of the last page received. Only a successful reply with a non-null data
     * list changes it.
     */
    private int currentPage;
    private LoadingView loadingView;
    private String word;

    @Override
    protected void loadData() {
        loadingView.showLoading();
        loadSentences(true);
    }

    private void loadSentences(boolean isLoadFirstPage) {
        // Cancels any request still pending, so a late reply from an earlier load cannot replace
        // or append to the list out of order.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // Pages start at 0 and hold 10 items. Example: with currentPage 2, a later load asks for
        // page 3; if it fails, currentPage stays 2, so the retry asks for page 3 again.
        int nextPage = isLoadFirstPage ? 0 : currentPage + 1;
        disposable = ApiRequests.getWordProgList(word,nextPage, 10, new ResultCallback<Messages.PROG_LST_RESULT>() {
            @Override
            public void onSuccess(Messages.PROG_LST_RESULT result) {
                if (result != null && result.data != null) {
                    currentPage = nextPage;
                    // A first page replaces the adapter's contents, and an empty first page shows
                    // the empty-state message instead of a list.
                    if (isLoadFirstPage) {
                        if (!result.data.isEmpty()) {
                            loadingView.hide();
                            adapter.setItems(result.data);
                        } else {
                            loadingView.setEmpty("暂无视频例句");
                        }
                    } else {
                        if (result.data.size() > 0) {
                            adapter.addItems(result.data);
                            ptrRecyclerView.finishLoadMore();
                        } else {
                            ptrRecyclerView.finishLoadMoreWithNoMoreData();
                        }
                    }
                } else {
                    // A null result or a null data list is handled the same way as a network
                    // error.
                    showLoadError(isLoadFirstPage);
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(isLoadFirstPage);
            }
        });
    }

    private void showLoadError(boolean isLoadFirstPage) {
        if (isLoadFirstPage) {
            ptrRecyclerView.finishRefresh(false);
            // The full error view appears only when nothing is on screen yet. If items are already
            // loaded, they stay visible and the refresh is only ended as failed.
            if (adapter.getItemCount() == 0) {
                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadingView.setOnClickListener(null);
                        loadSentences(isLoadFirstPage);
                    }
                });
            }
        } else {
            ptrRecyclerView.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSentences(isLoadFirstPage);
                }
            });
        }
    }

    @Override
    protected void initViews() {
        word = getIntent().getStringExtra("word");
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        ptrRecyclerView = (PtrRecyclerView) findViewById(R.id.ptr_video_sentence_list);
        // Pull-to-refresh is disabled, and the onRefresh callback set below requests the next page
        // rather than page 0.
        ptrRecyclerView.setPullRefreshEnabled(false);
        recyclerView = ptrRecyclerView.getRefreshableView();
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        // The adapter is created only once, so running initViews again keeps the existing adapter
        // and its items.
        if (adapter == null) {
            adapter = new VideoSentenceAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        ptrRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadSentences(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_sentence;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_title_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any pending request handle gets dispose() and is cleared when the activity ends, as
        // before each new load.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }
}

/*
 * Shows the user's saved new words in a paged list and lets them select and delete words.
 * loadWords fetches pages of 10 through ApiRequests. A refresh replaces the list, a load-more
 * appends to it, and failures go to showLoadError, whose retry handlers call loadWords again in
 * the same mode. The edit button toggles the adapter's edit mode and the options bar, and the
 * adapter reports selection counts back through onSelectedCountChanged. The one pending request is
 * held in wordsRequest and disposed before each new load and in onDestroy.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.network.ErrorType;
import com.beltadex.magicen.adr.network.ResultCallback;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.mine.adapter.NewWordsAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 生词本页面
 */
public class NewWordsActivity extends BaseActivity implements View.OnClickListener, SelectedCountListener {

    /**
     * 生词列表
     */
    private PtrRecyclerView refreshList;

    /**
     * 生词列表
     */
    private RecyclerView recyclerView;

    /**
     * 加载状态
     */
    private LoadingView loadingView;

    /**
     * 编辑
     */
    private TextView editButton;

    /**
     * Shown together with divider only while the adapter is in edit mode, as set in onClick.
     */
    private View optionsLayout;
    private View divider;

    /**
     * 删除按钮
     */
    private TextView deleteButton;

    /**
     * 生词列表请求
     */
    private Disposable wordsRequest;
    private NewWordsAdapter adapter;
    private int pageIndex;

    /**
     * 加载生词列表
     *
     * @param isRefresh 是否是刷新
     */
    private void loadWords(final boolean isRefresh) {
        // Disposes any request still pending, so wordsRequest holds at most one load and a
        // load-more does not overlap a refresh or a retry.
        if (wordsRequest != null && !wordsRequest.isDisposed()) {
            wordsRequest.dispose();
            wordsRequest = null;
        }
        // Pages start at 0 and hold 10 items, and a refresh always asks for page 0. A load-more asks
        // for the page that holds the word after the listed ones (with 30 listed, page 3; after one
        // of them is deleted, page 2 without its 9 listed words), so words that moved up after a
        // deletion are not skipped.
        final int listed = isRefresh ? 0 : adapter.getItemCount();
        final int requestPage = listed / 10;
        // Both outcomes use isRefresh to choose between the whole-screen states of loadingView and
        // the footer states of refreshList.
        wordsRequest = ApiRequests.getNewWords(requestPage, 10, new ResultCallback<Messages.WORD_ITEM_RESULT>() {

            @Override
            public void onSuccess(Messages.WORD_ITEM_RESULT result) {
                // A reply without a data list is treated the same as onError.
                if (result == null || result.data == null) {
                    showLoadError(isRefresh);
                    return;
                }
                // pageIndex moves only on a usable reply. After a failed load-more, the list is
                // unchanged, so the retry asks for the same page again.
                pageIndex = requestPage;
                if (isRefresh) {
                    if (result.data.size() > 0) {
                        loadingView.hide();
                        adapter.setData(result.data);
                    } else {
                        loadingView.setEmpty(R.string.newwords_list_empty);
                    }
                } else {
                    // listed % 10 is how many words of the requested page are already shown, and
                    // subList skips them. With 25 listed, page 2 is requested and 5 words are
                    // skipped. A reply of 7 adds 2 words, while a reply of 5 or fewer adds nothing
                    // and shows the no-more-data footer.
                    if (result.data.size() > listed % 10) {
                        adapter.addData(result.data.subList(listed % 10, result.data.size()));
                        refreshList.finishLoadMore();
                    } else {
                        //没有更多数据
                        refreshList.showNoMoreData();
                    }
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(isRefresh);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_words;
    }

    @Override
    protected void loadData() {
        // Shows the loading state and fetches page 0. It uses loadingView and adapter, so
        // initViews must have run first.
        loadingView.showLoading();
        loadWords(true);
    }

    @Override
    protected void initViews() {
        refreshList = findViewById(R.id.new_words_list);
        // Pull-down refresh is disabled. The listener set below loads the next page rather than
        // page 0, and page 0 is fetched only by loadData or the error view's retry.
        refreshList.setRefreshEnabled(false);
        recyclerView = refreshList.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, adapter updates appear at once without RecyclerView's default
        // animations.
        recyclerView.setItemAnimator(null);

        loadingView = findViewById(R.id.new_words_loading);
        deleteButton = findViewById(R.id.new_words_delete);
        findViewById(R.id.new_words_all_check).setOnClickListener(this);
        findViewById(R.id.new_words_delete).setOnClickListener(this);
        divider = findViewById(R.id.new_words_divider);
        optionsLayout = findViewById(R.id.new_words_options);
        editButton = findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);

        // The adapter receives this activity, which implements SelectedCountListener and updates
        // the delete button through onSelectedCountChanged.
        adapter = new NewWordsAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadWords(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_edit:
                // Flips edit mode first, then reads the new value to show or hide the options bar
                // and divider and to switch the button text between cancel and edit.
                adapter.setEditMode(!adapter.isEditMode());
                if (adapter.isEditMode()) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.text_cancel);
                } else {
                    optionsLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    editButton.setText(R.string.edit);
                }
                break;
            case R.id.new_words_all_check:
                adapter.selectAll();
                break;
            case R.id.new_words_delete:
                final List<WordItemResult> items = adapter.getSelectedItems();
                // A null or empty selection only shows a hint toast.
                if (items != null && items.size() > 0) {
                    List<String> newwordIds = new ArrayList<>();
                    for (WordItemResult item : items) {
                        newwordIds.add(item.getId());
                    }
                    // The IDs are sent with no callback and the words are removed from the adapter
                    // right away, so the list and the success toast do not wait for the server.
                    // Later load-more offsets are based on the shorter list.
                    ApiRequests.deleteNewWords(newwordIds, null);
                    adapter.removeItems(items);
                    // Resets the delete button to its unselected label, since every selected word
                    // was just removed.
                    onSelectedCountChanged(0);
                    // Runs the same toggle as tapping the edit button, which leaves edit mode when
                    // it is on and hides the options bar again.
                    editButton.performClick();
                    if (adapter.isEmpty()) {
                        loadingView.setEmpty(R.string.newwords_list_empty);
                    }
                    ToastUtils.showToastResId(this, R.string.del_newwords_success, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showToastResId(this, R.string.select_newwords_tips, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * 显示加载失败
     *
     * @param isRefresh 是否刷新加载
     */
    protected void showLoadError(boolean isRefresh) {
        // A failed first load shows an error over the whole screen whose retry starts again from
        // page 0. A failed load-more shows the error in the list footer, and its retry runs the
        // load-more again.
        if (isRefresh) {
            loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWords(true);
                }
            });
        } else {
            refreshList.showLoadMoreError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWords(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the pending load so it does not keep running after the activity is destroyed.
        if (wordsRequest != null && !wordsRequest.isDisposed()) {
            wordsRequest.dispose();
            wordsRequest = null;
        }
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // With a count of 3 the button shows delete_label formatted with 3 and is marked selected.
        // With 0 it shows the plain delete text and is unselected.
        if (count > 0) {
            deleteButton.setText(getString(R.string.delete_label, count));
        } else {
            deleteButton.setText(R.string.delete);
        }
        deleteButton.setSelected(count > 0);
    }
}

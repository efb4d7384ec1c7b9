/*
 * Shows the user's collected programs in a paged list with an edit mode for selecting and deleting
 * them. loadData() shows the loading view and requests page 0, and the listener set through
 * setOnRefreshListener calls loadData(false) to fetch the following pages. Only one request runs
 * at a time through the task field, which is disposed before each new load and again in onDestroy.
 * In edit mode the adapter reports the selection count through onSelectedCountChanged. Deleting
 * removes the items locally right after the delete request is sent, without waiting for its
 * result.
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
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.mine.adapter.CollectAdapter;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,
        SelectedCountListener {
    private RecyclerView recyclerView;

    private LoadingView loadingView;
    private TextView editButton;
    private TextView deleteButton;
    private View divider;
    private View options;

    /**
     * The page request in flight, or null; each load replaces it.
     */
    private Disposable task;
    /**
     * Page index of the last successful load, set only inside onSuccess.
     */
    private int currentPage;
    private PtrRecyclerView refreshList;
    private CollectAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_list;
    }

    @Override
    protected void loadData() {
        loadingView.showLoading();
        loadData(true);
    }

    /**
     * Disposes any request still running first, so only one page load is active. Without this, an
     * older callback could overwrite currentPage or the list. A refresh asks for page 0; load-more
     * asks, in pages of 10, for the page that holds the program after the listed ones. For example,
     * with 20 listed the next load asks for page 2; after one of them is deleted it asks for page 1
     * and drops its 9 listed programs, so programs that moved up are not skipped.
     */
    private void loadData(final boolean refresh) {
        if (task != null && !task.isDisposed()) {
            task.dispose();
            task = null;
        }

        final int listed = refresh ? 0 : adapter.getItemCount();
        final int page = listed / 10;

        task = ApiRequests.getCollectList(page, 10, new ResultCallback<Messages.PROG_LST_RESULT>() {
            @Override
            public void onSuccess(Messages.PROG_LST_RESULT result) {
                // A missing body or a missing list is handled the same way as a network error.
                if (result == null || result.data == null) {
                    showLoadError(refresh);
                    return;
                }

                currentPage = page;

                if (refresh) {
                    // If the first page is empty, the empty-state message is shown instead of the
                    // list.
                    if (result.data.size() > 0) {
                        loadingView.hide();
                        adapter.setData(result.data);
                    } else {
                        loadingView.setEmpty(R.string.collect_list_empty);
                    }
                } else {
                    // listed % 10 is how many items of this page are already shown. For example,
                    // with 23 listed the request asks for page 2 and skips its first 3 items. If
                    // that page returns only those 3, there is nothing new to add, so the list is
                    // marked as having no more data.
                    if (result.data.size() > listed % 10) {
                        adapter.addData(result.data.subList(listed % 10, result.data.size()));
                        refreshList.finishLoadMore();
                    } else {
                        refreshList.setNoMoreData();
                    }
                }
            }

            @Override
            public void onError(ErrorType error) {
                showLoadError(refresh);
            }
        });
    }

    @Override
    protected void initViews() {
        refreshList = findViewById(R.id.collect_list);
        // The refresh gesture is turned off, so the registered listener only ever runs
        // loadData(false), which appends pages.
        refreshList.setRefreshEnabled(false);
        recyclerView = refreshList.getRefreshableView();
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(null);
        loadingView = findViewById(R.id.collect_loading);
        deleteButton = findViewById(R.id.collect_delete);

        findViewById(R.id.collect_all_check).setOnClickListener(this);
        findViewById(R.id.collect_delete).setOnClickListener(this);
        divider = findViewById(R.id.collect_divider);
        options = findViewById(R.id.collect_options);

        editButton = findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);

        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData(false);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                return;
            case R.id.tv_edit:
                // Flips the mode first and then reads it back, so the option bar, the divider and
                // the button label always follow the new mode.
                adapter.setEditMode(!adapter.isEditMode());
                if (adapter.isEditMode()) {
                    options.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.text_cancel);
                } else {
                    options.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    editButton.setText(R.string.edit);
                }
                return;
            case R.id.collect_all_check:
                adapter.selectAll();
                return;
            case R.id.collect_delete:
                List<ProgramInfo> delList = adapter.getSelectedItems();

                // With nothing selected, a hint toast is shown and no request is made.
                if (delList == null || delList.size() <= 0) {
                    ToastUtils.showToastResId(this, R.string.select_collect_tips, Toast.LENGTH_SHORT);
                    return;
                }

                List<String> delIds = new ArrayList<>();

                for (ProgramInfo info :
                        delList) {
                    delIds.add(info.getId());
                }

                // The request is sent with a null callback. The list below changes regardless of
                // whether the server succeeds.
                ApiRequests.deleteCollects(delIds, null);

                // The count reset clears the delete button's number and selected state, and the
                // simulated click on the edit button runs the tv_edit branch, which toggles the
                // mode and so leaves edit mode.
                adapter.removeItems(delList);
                //重置删除引导
                onSelectedCountChanged(0);
                //返回之前非编辑状态
                editButton.performClick();
                // 重新显示空页面
                if (adapter.isEmpty()) {
                    loadingView.setEmpty(R.string.collect_list_empty);
                }
                ToastUtils.showToastResId(this, R.string.decollect_success, Toast.LENGTH_SHORT);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here keeps the callback from touching views after the activity is gone.
        if (task != null && !task.isDisposed()) {
            task.dispose();
            task = null;
        }
    }

    /**
     * When a refresh fails, a full-screen error is shown with a retry for page 0. When load-more
     * fails, a retry is set on the list that asks for the same page again.
     */
    protected void showLoadError(final boolean refresh) {
        if (refresh) {
            loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(true);
                }
            });
        } else {
            refreshList.setLoadMoreErrorListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData(false);
                }
            });
        }
    }

    /**
     * A positive count shows delete_label formatted with the number (for example 3) and marks the
     * button selected; a count of 0 restores the plain label and clears the selected state.
     */
    @Override
    public void onSelectedCountChanged(int count) {
        if (count > 0) {
            deleteButton.setText(getString(R.string.delete_label, count));
        } else {
            deleteButton.setText(R.string.delete);
        }
        deleteButton.setSelected(count > 0);
    }

}

/*
 * Pages watch history from HistoryManager ten entries at a time, using the timestamp of the last
 * shown entry as the cursor for the next page. The edit button switches the adapter's edit mode
 * and, with it, the options bar, divider and button label. Select-all and delete work on the
 * adapter's selection. onResume reloads from the first page on every return to the screen, so the
 * list reflects deletions made elsewhere.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.HistoryListAdapter;
import com.beltadex.magicen.adr.widgets.pulltorefresh.PtrRecyclerView;
import com.beltadex.magicen.adr.widgets.pulltorefresh.api.RefreshLayout;
import com.beltadex.magicen.adr.widgets.pulltorefresh.listener.OnRefreshListener;
import com.yaoniu.movieen.R;

import java.util.List;

/**
 * Paged watch history with an edit mode for multi-select delete. The adapter reports selection
 * counts back through onSelectedCountChanged.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, SelectedCountListener {
    private TextView editView;
    private TextView deleteView;
    private View optionsView;
    private View dividerView;
    private PtrRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    private HistoryListAdapter historyAdapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initViews() {

        refreshLayout=findViewById(R.id.history_list);
        // Pull-to-refresh is turned off. When the layout does call onRefresh, the listener below
        // appends the next page instead of reloading the first.
        refreshLayout.setRefreshEnabled(false);
        recyclerView=refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // With no item animator, data changes redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        historyAdapter = new HistoryListAdapter(this);
        recyclerView.setAdapter(historyAdapter);

        deleteView = (TextView) findViewById(R.id.history_delete);
        emptyView = findViewById(R.id.history_empty);
        dividerView = findViewById(R.id.history_divider);
        optionsView = findViewById(R.id.history_options);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        editView = (TextView) findViewById(R.id.tv_edit);
        editView.setOnClickListener(this);
        findViewById(R.id.history_all_check).setOnClickListener(this);
        findViewById(R.id.history_delete).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Loads the next page after a 200 ms delay on the list's handler rather than
                // inside the callback.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadHistory(false);
                    }
                }, 200);
            }
        });
    }



    /**
     * Left empty because loading is driven by onResume.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_edit:
                // Flips the mode first, then reads the new state to choose which controls to show.
                historyAdapter.setEditMode(!historyAdapter.isEditMode());
                if (historyAdapter.isEditMode()) {
                    optionsView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    editView.setText(R.string.text_cancel);

                } else {
                    optionsView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    editView.setText(R.string.edit);
                }
                break;
            case R.id.history_all_check:
              historyAdapter.toggleSelectAll();

                break;
            case R.id.history_delete:

                List<HistoryItem> selectedItems = historyAdapter.getSelectedItems();
                // A null or empty selection only shows a toast and deletes nothing.
                if (selectedItems == null || selectedItems.size() == 0) {
                    ToastUtils.showToastResId(this, R.string.delete_history_none, Toast.LENGTH_SHORT);
                    return;
                }
                HistoryManager.getInstance(this).deleteByIds(selectedItems);

                if (historyAdapter!=null){
                    historyAdapter.clearSelected();
                }

                // Reloads the first page so deleted entries disappear and paging restarts from the
                // newest entry.
                loadHistory(true);
                // Resets the delete button's label and selected state directly, after the
                // selection has been cleared.
                onSelectedCountChanged(0);
                // Runs the tv_edit branch again, which from edit mode hides the options bar and
                // restores the edit label.
                editView.performClick();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHistory(true);

    }
    private void loadHistory(boolean isFirstPage) {
        // The first page uses -1 as its cursor. Later pages continue from the last shown item's
        // timestamp, or fall back to -1 when the adapter has no last item.
        long timestamp = -1;
        // 不是首页时，从当前最后一条的 timestamp 继续查询
        if (!isFirstPage && historyAdapter
                .getLastItem() != null) {
            timestamp = historyAdapter
                    .getLastItem().getTimestamp();
        }
        // Page size is 10.
        List<HistoryItem> items = HistoryManager.getInstance(this).queryPage(timestamp, 10);
        boolean canUseItems = items != null && items.size()>0;
        if (canUseItems) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            // A first page replaces the adapter data. Later pages are appended, and the load-more
            // state is closed.
            if (isFirstPage) {
                historyAdapter.setData(items);
            } else {
                historyAdapter.addData(items);
                refreshLayout.finishLoadMore();
            }
        } else {
            // 没有下页数据
            if (isFirstPage) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.finishLoadMoreNoData();
            }
        }
    }



    @Override
    public void onSelectedCountChanged(int selectedCount) {
        // With 3 selected, the button shows delete_label formatted with 3 and is marked selected.
        // With 0, it shows the plain delete label and is not selected.
        if (selectedCount > 0) {
            deleteView.setText(getString(R.string.delete_label, selectedCount));
        } else {
            deleteView.setText(R.string.delete);
        }
        deleteView.setSelected(selectedCount > 0);
    }



}

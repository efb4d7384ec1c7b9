package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.CountdownListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史列表。编辑模式下点击切换勾选，选中数通过 CountdownListener.onTick 告知页面；
 * 非编辑模式点击打开节目。
 */
public class HistoryListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<HistoryItem> items;
    private List<HistoryItem> selectedItems;
    private boolean editMode;

    public HistoryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Entering or leaving edit mode always starts with nothing selected.
     */
    public void setEditMode(boolean editMode) {
        selectedItems.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list (first page). Selected rows that come back with the same id stay
     * selected, so a reload in edit mode keeps the selection; the count is reported if it changed.
     */
    public void setData(List<HistoryItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        int before = selectedItems.size();
        List<HistoryItem> kept = new ArrayList<>();
        for (HistoryItem item : items) {
            if (isSelectedId(item.getId())) {
                kept.add(item);
            }
        }
        selectedItems.clear();
        selectedItems.addAll(kept);
        if (before != selectedItems.size()) {
            dispatchSelectedCount();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the next page; only the new range is notified.
     */
    public void addData(List<HistoryItem> data) {
        if (data != null && data.size() > 0) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    /**
     * 最后一条（分页游标），列表为空时为 null
     */
    public HistoryItem getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    //获取选中项
    public List<HistoryItem> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelected() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    //全选或者全部取消
    public void toggleSelectAll() {
        // Same toggle as DownloadAnthologyAdapter.selectAll: when every row is selected (an empty
        // list included) all are deselected, otherwise all are selected.
        boolean allSelected = true;
        for (HistoryItem item : items) {
            if (!selectedItems.contains(item)) {
                allSelected = false;
                break;
            }
        }
        selectedItems.clear();
        if (!allSelected) {
            selectedItems.addAll(items);
        }
        dispatchSelectedCount();
        notifyDataSetChanged();
    }

    private boolean isSelectedId(int id) {
        for (HistoryItem selected : selectedItems) {
            if (selected.getId() == id) {
                return true;
            }
        }
        return false;
    }

    //更新编辑栏
    private void dispatchSelectedCount() {
        if (context instanceof CountdownListener) {
            ((CountdownListener) context).onTick(selectedItems.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.list_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    class HistoryViewHolder extends BaseViewHolder<HistoryItem> {

        private ImageView check;
        private SimpleDraweeView cover;
        private TextView name;
        private TextView progress;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.history_check);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.history_cover);
            name = (TextView) itemView.findViewById(R.id.history_name);
            progress = (TextView) itemView.findViewById(R.id.history_progress);
        }

        @Override
        public void bindData(final HistoryItem item, int position) {
            // The check box is shown only in edit mode; its state follows selectedItems.
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setSelected(selectedItems.contains(item));
            ImageLoader.loadImage(cover, item.getCover());
            name.setText(item.getName());
            String text = HistoryAdapter.progressText(item);
            progress.setText(text == null ? "未观看" : text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item);
                        } else {
                            selectedItems.add(item);
                        }
                        dispatchSelectedCount();
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            notifyItemChanged(pos);
                        }
                    } else {
                        AppInfo.openProgram(context, item.getVideoId(), item.getVideoType());
                    }
                }
            });
        }
    }
}

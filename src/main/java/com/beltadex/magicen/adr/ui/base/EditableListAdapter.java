package com.beltadex.magicen.adr.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.beltadex.magicen.adr.ui.SelectedCountListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑的分页列表：编辑模式下点击切换勾选，选中数通过 SelectedCountListener.onSelectedCountChanged 告知页面；
 * 非编辑模式点击由子类打开对应页面。T 的 id 由 idOf 给出。
 */
public abstract class EditableListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<T> items = new ArrayList<>();
    protected final List<T> selectedItems = new ArrayList<>();
    protected boolean editMode;

    protected EditableListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    protected abstract String idOf(T item);

    /**
     * Replaces the list (first page). Selected rows that come back with the same id stay
     * selected, so a reload in edit mode keeps the selection; the count is reported if it changed.
     */
    public void setData(List<T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        int before = selectedItems.size();
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (isSelectedId(idOf(item))) {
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
     * Appends a page; only the new range is notified.
     */
    public void addData(List<T> data) {
        if (data != null && data.size() > 0) {
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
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

    //获取选中项
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    //全选或者全部取消
    public void selectAll() {
        // When every row is selected (an empty list included) all are deselected, otherwise all
        // are selected.
        boolean allSelected = true;
        for (T item : items) {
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

    /**
     * Removes the given rows from the list and from the selection. The argument may be the
     * selection list itself (the screens pass getSelectedItems()), so it is copied first.
     */
    public void removeItems(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<T> removed = new ArrayList<>(list);
        items.removeAll(removed);
        selectedItems.removeAll(removed);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private boolean isSelectedId(String id) {
        for (T selected : selectedItems) {
            if (TextUtils.equals(idOf(selected), id)) {
                return true;
            }
        }
        return false;
    }

    //更新编辑栏
    protected void dispatchSelectedCount() {
        if (context instanceof SelectedCountListener) {
            ((SelectedCountListener) context).onSelectedCountChanged(selectedItems.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    /**
     * The check box is shown only in edit mode; its state follows selectedItems. A click toggles
     * the row in edit mode, otherwise it opens the row.
     */
    protected void bindCheck(final RecyclerView.ViewHolder holder, ImageView check, final T item,
                             final View.OnClickListener open) {
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setSelected(selectedItems.contains(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    dispatchSelectedCount();
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        notifyItemChanged(pos);
                    }
                } else {
                    open.onClick(v);
                }
            }
        });
    }
}

package com.beltadex.magicen.adr.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.AssetLevel;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.CountdownListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表（分页）。编辑模式下点击切换勾选，选中数通过 CountdownListener.onTick 告知页面；
 * 非编辑模式点击打开节目。
 */
public class CollectAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ProgramInfo> items;
    private List<ProgramInfo> selectedItems;
    private boolean editMode;

    public CollectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Replaces the list (first page). Selected programs that come back with the same id stay
     * selected; the count is reported if it changed.
     */
    public void setData(List<ProgramInfo> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        int before = selectedItems.size();
        List<ProgramInfo> kept = new ArrayList<>();
        for (ProgramInfo item : items) {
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
     * Appends a page; only the new range is notified.
     */
    public void addData(List<ProgramInfo> data) {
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
    public List<ProgramInfo> getSelectedItems() {
        return selectedItems;
    }

    //全选或者全部取消
    public void selectAll() {
        // When every row is selected (an empty list included) all are deselected, otherwise all
        // are selected.
        boolean allSelected = true;
        for (ProgramInfo item : items) {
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
     * Removes the given programs from the list and from the selection. The argument may be the
     * selection list itself (CollectActivity passes getSelectedItems()), so it is copied first.
     */
    public void removeItems(List<ProgramInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<ProgramInfo> removed = new ArrayList<>(list);
        items.removeAll(removed);
        selectedItems.removeAll(removed);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    private boolean isSelectedId(String id) {
        for (ProgramInfo selected : selectedItems) {
            if (TextUtils.equals(selected.getId(), id)) {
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
        return new CollectViewHolder(inflater.inflate(R.layout.list_item_collect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    class CollectViewHolder extends BaseViewHolder<ProgramInfo> {

        ImageView check;
        SimpleDraweeView cover;
        TextView name;
        TextView detail;
        TextView duration;

        public CollectViewHolder(@NonNull View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.collect_check);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_prog_cover);
            name = (TextView) itemView.findViewById(R.id.tv_program_name);
            detail = (TextView) itemView.findViewById(R.id.tv_program_detail);
            duration = (TextView) itemView.findViewById(R.id.tv_program_time);
        }

        @Override
        public void bindData(final ProgramInfo program, int position) {
            // The check box is shown only in edit mode; its state follows selectedItems.
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setSelected(selectedItems.contains(program));
            ImageLoader.loadImage(cover, program.getCover());
            name.setText(program.getTitle());
            detail.setText(program.getPlayCount() + "次观看·" + AssetLevel.getAssetLevel(program.getLevel()));
            if (program.getDurations() > 0) {
                duration.setVisibility(View.VISIBLE);
                duration.setText(TimeUtils.formatDuration(program.getDurations()));
            } else {
                duration.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedItems.contains(program)) {
                            selectedItems.remove(program);
                        } else {
                            selectedItems.add(program);
                        }
                        dispatchSelectedCount();
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            notifyItemChanged(pos);
                        }
                    } else {
                        // Movies and US TV open the detail page, other programs the player.
                        AppInfo.openProgram(context, program.getId(), program.getAssetType());
                    }
                }
            });
        }
    }
}

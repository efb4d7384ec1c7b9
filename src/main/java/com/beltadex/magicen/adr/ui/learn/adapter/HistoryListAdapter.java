/*
 * Adapts EditableListAdapter to watch history: rows come from list_item_history and ids are the
 * item id as a string. Each row binds its cover, name, progress label and check box. Selection,
 * edit mode and paging are handled by the base class. This adapter adds access to the last row,
 * clearing of the selection and a select-all toggle.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.base.EditableListAdapter;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;


/**
 * 观看历史列表。编辑模式下点击切换勾选，选中数通过 SelectedCountListener.onSelectedCountChanged 告知页面；
 * 非编辑模式点击打开节目。
 */
public class HistoryListAdapter extends EditableListAdapter<HistoryItem> {

    public HistoryListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String idOf(HistoryItem item) {
        // The string form lets the base setData keep selected rows across a reload by matching
        // ids.
        return String.valueOf(item.getId());
    }

    /**
     * 最后一条（分页游标），列表为空时为 null
     */
    public HistoryItem getLastItem() {
        // Null on an empty list, otherwise the final row of the last page appended.
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public void clearSelected() {
        // Unlike selectAll, the new count is not sent to SelectedCountListener.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    //全选或者全部取消
    public void toggleSelectAll() {
        // With every row selected, or an empty list, the selection is cleared; otherwise every row
        // becomes selected.
        selectAll();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.list_item_history, parent, false));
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
            ImageLoader.loadImage(cover, item.getCover());
            name.setText(item.getName());
            String text = HistoryAdapter.progressText(item);
            // Unlike the horizontal card, a missing progress reads "未观看" instead of hiding the
            // label.
            progress.setText(text == null ? "未观看" : text);

            // In edit mode a tap toggles the row's check; otherwise this listener opens the
            // program.
            bindCheck(this, check, item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo.openProgram(context, item.getVideoId(), item.getVideoType());
                }
            });
        }
    }
}

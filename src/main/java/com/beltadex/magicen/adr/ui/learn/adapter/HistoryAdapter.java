/*
 * Backs a horizontal list of recently watched programs. setData copies the entries into the
 * adapter's own list, and each row is inflated from list_item_program and bound by
 * HistoryViewHolder, which loads the cover, the name and a progress label. progressText turns a
 * HistoryItem's completion flag and watch percentage into that label; HistoryListAdapter uses it
 * too. Tapping a card opens the program through AppInfo.openProgram with the item's video id and
 * type.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习页的最近观看（横向卡片）。卡片与推荐列表相同（list_item_program），点击打开节目。
 */
public class HistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter; setData refills it rather than keeping the caller's list.
     */
    private List<HistoryItem> items;

    public HistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Replaces the whole list. The entries are copied; null or empty shows nothing.
     */
    public void setData(List<HistoryItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(inflater.inflate(R.layout.list_item_program, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    /**
     * 观看进度文字：看完 / 百分比；没有进度时为 null
     */
    static String progressText(HistoryItem item) {
        // The completion flag wins over any percentage.
        if (item.isPlayCompletion()) {
            return "已看完";
        }
        int progress = item.getWatchProgress();
        // For example 45 gives "观看至45%", 130 gives "已看完", and 0 or a negative value gives null.
        if (progress > 0) {
            // A position past the end reads above 100; it is shown as watched to the end.
            return progress > 100 ? "已看完" : "观看至" + progress + "%";
        }
        return null;
    }

    class HistoryViewHolder extends BaseViewHolder<HistoryItem> {

        SimpleDraweeView cover;
        TextView name;
        TextView progress;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.movies_cover);
            name = (TextView) itemView.findViewById(R.id.movies_name);
            progress = (TextView) itemView.findViewById(R.id.movies_hint);
        }

        @Override
        public void bindData(final HistoryItem item, int position) {
            // Every view is rewritten on each bind, since a recycled holder still shows its
            // previous item.
            ImageLoader.loadImage(cover, item.getCover());
            name.setText(item.getName());
            String text = progressText(item);
            if (text != null) {
                progress.setVisibility(View.VISIBLE);
                progress.setText(text);
            } else {
                // Hidden when there is no progress, so a recycled card does not keep the previous
                // item's label.
                progress.setVisibility(View.GONE);
            }
            // Set on every bind, so a recycled card opens the program now bound to it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo.openProgram(context, item.getVideoId(), item.getVideoType());
                }
            });
        }
    }
}

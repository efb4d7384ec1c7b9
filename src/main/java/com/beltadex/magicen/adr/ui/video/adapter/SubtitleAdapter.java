/*
 * Lists subtitles with one marked as current. The current row shows dark text, the others show
 * grey, and taps are passed to the listener with the item and its index. The current index is kept
 * in two places: selectedPosition and each Subtitles object's selected flag, which bindData reads.
 * setSubtitles and setSelectedPosition therefore update both together.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.widgets.SubtitleView;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private LayoutInflater inflater;
    private List<Subtitles> subtitles;
    private OnSubtitleClickListener listener;
    /**
     * Starts at 0, so the first item is current until setSelectedPosition moves it.
     */
    private int selectedPosition;
    private int viewMode;

    public SubtitleAdapter(Context context, int viewMode) {
        this.viewMode = viewMode;
        this.inflater = LayoutInflater.from(context);
        this.subtitles = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subtitles == null ? 0 : subtitles.size();
    }

    public void setOnSubtitleClickListener(OnSubtitleClickListener listener) {
        this.listener = listener;
    }

    public void setSubtitles(List<Subtitles> items) {
        this.subtitles.clear();
        this.subtitles.addAll(items);
        // Marks the item at the current index. The list must hold more than selectedPosition
        // entries, so an empty list throws here.
        this.subtitles.get(selectedPosition).setSelected(true);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubtitleViewHolder(inflater.inflate(R.layout.list_item_subtitle, parent, false));
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    public class SubtitleViewHolder extends BaseViewHolder<Subtitles> {

        SubtitleView subtitleView;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitleView = itemView.findViewById(R.id.subtitle_view);
        }

        @Override
        public void bindData(final Subtitles item, final int position) {
            subtitleView.setSubtitle(item);
            subtitleView.setDisplayMode(viewMode);
            itemView.setSelected(item.isSelected());
            if (item.isSelected()) {
                subtitleView.setTextColors(R.color.color_030303, R.color.color_9C9C9C);
            } else {
                subtitleView.setTextColors(R.color.color_9C9C9C, R.color.color_9C9C9C);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSubtitleClick(item, position);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(subtitles.get(position), position);
    }



    public void setSelectedPosition(int selectedPosition) {
        // The old index is read before it is overwritten. Moving from 2 to 5 clears item 2, sets
        // item 5 and rebinds only those two rows. Passing the current index clears and then sets
        // the same item, so it stays selected.
        subtitles.get(this.selectedPosition).setSelected(false);
        subtitles.get(selectedPosition).setSelected(true);
        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(selectedPosition);
        this.selectedPosition = selectedPosition;
    }

    public interface OnSubtitleClickListener {
        void onSubtitleClick(Subtitles subtitle, int position);
    }
}

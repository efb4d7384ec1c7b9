/*
 * Lists the episodes of one program with their titles and formatted durations, and highlights one
 * row as selected. A tap selects that row, logs an event with the program's id and type, and opens
 * VideoEnglishActivity with the program and the tapped index. setData must run before any row is
 * tapped, because the click handler reads the program that setData stores.
 */
package com.beltadex.magicen.adr.ui.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.TimeUtils;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogueAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<MediaInfo> items;
    /**
     * A value of -1 highlights no row; a value that matches a position highlights that row when it
     * is bound.
     */
    private int selectedIndex = -1;
    private ProgramInfo program;

    public CatalogueAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedIndex(int index) {
        // Nothing is rebound when the index is unchanged. A change rebinds every row, so the old
        // row loses its highlight and the new one gains it.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CatalogueViewHolder(inflater.inflate(R.layout.list_item_prog_catalogue, parent, false));
    }

    public void setData(ProgramInfo program, List<MediaInfo> catalogueItems) {
        this.program = program;
        // Entries are copied into the adapter's own list, so later changes to the caller's list do
        // not appear until setData runs again. A null list throws at addAll.
        this.items.clear();
        this.items.addAll(catalogueItems);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(this.items.get(position), position);
    }

    public class CatalogueViewHolder extends BaseViewHolder<MediaInfo> {
        TextView titleView;
        TextView durationView;

        public CatalogueViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_episode_title);
            durationView = itemView.findViewById(R.id.tv_episode_duration);
        }

        @Override
        public void bindData(final MediaInfo item, final int position) {
            titleView.setText(item.getTitle());
            durationView.setText(item.getTitle());
            // A duration of zero or less hides the duration view; a positive one is shown through
            // TimeUtils.formatDuration.
            if (item.getDuration() > 0) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(TimeUtils.formatDuration(item.getDuration()));
            } else {
                durationView.setVisibility(View.GONE);
            }
            // Views are reused, so the selected state, which drives the row's highlighted look,
            // must be reset on every bind.
            itemView.setSelected(selectedIndex == position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time. setData and setSelectedIndex both rebind
                    // every row, which keeps it current.
                    setSelectedIndex(position);
                    EventTracker.trackEvent(666100, "programId", program.getId(), "programType",
                            program.getAssetType());
                    context.startActivity(new Intent(context, VideoEnglishActivity.class)
                            .putExtra("program_info", program)
                            .putExtra("media_index", position));
                }
            });
        }
    }

}

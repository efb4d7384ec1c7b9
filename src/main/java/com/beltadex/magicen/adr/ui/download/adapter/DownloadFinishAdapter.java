/*
 * Lists finished downloads as groups of tasks, one row per group, and mixes in an advert row when
 * the advert item is open. updateData flattens the map's groups into items, with the advert object
 * itself placed in that list, and getItemViewType tells the two row kinds apart by reference. In
 * select mode, tapping a row toggles its group in selectedGroups and reports the new count to the
 * context if it implements SelectedCountListener. Outside select mode, a tap opens either the
 * anthology screen or the player. Switching mode either way empties the selection.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.download.DownloadAnthologyActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadFinishAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int VIEW_TYPE_NORMAL = 0x01;
    private static final int VIEW_TYPE_AD = 0x02;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds both List<DownloadTask> groups and the advertItem instance, so each entry's runtime
     * type must match the view holder its view type creates.
     */
    private List<Object> items=new ArrayList<>();
    /**
     * The map's values, kept for select-all. It stays null until the first updateData, which makes
     * toggleSelectAll return early.
     */
    private List<List<DownloadTask>> groups;
    /**
     * Shared by the row click handler, toggleSelectAll and callers of getSelectedGroups, which
     * hands out this same list object.
     */
    private List<List<DownloadTask>> selectedGroups=new ArrayList<>();
    private boolean selectMode;
    /**
     * While this is null or not open, updateData adds no advert rows.
     */
    private AdvertItem advertItem;

    public DownloadFinishAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedGroups = new ArrayList<>();
    }



    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Reference comparison: only the advertItem instance itself gets the advert type, and
        // every group list is a normal row.
        if (items.get(position)==advertItem){
            return VIEW_TYPE_AD;
        }else {
            return VIEW_TYPE_NORMAL;
        }

    }
    public void updateData(Map<String, List<DownloadTask>> data) {
        groups = new ArrayList<>(data.values());
        // Only items is rebuilt. selectedGroups is kept, so a previous selection still matches a
        // new group whenever the two lists are equal by List.equals.
        items.clear();
        int count=0;
        // With no groups, the list holds just the advert row when it is open, or stays empty.
        if (data == null || data.size() == 0) {
            if (advertItem!=null&&advertItem.isOpen()){
                items.add(advertItem);
            }
        } else {
            // Rows follow the map's key iteration order.
            for (String key : data.keySet()) {
                items.add(data.get(key));

                // 每 5 组插入一条广告
                if (advertItem!=null&&advertItem.isOpen()&&(count%5)==0){
                    items.add(advertItem);
                }
                count++;
            }
        }

        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        // contains and remove use List.equals, which compares elements in order, so two groups
        // with equal tasks count as one. Before the first data there is nothing to select.
        if (groups == null) {
            return;
        }
        // allSelected stays true only when every group is already selected. An empty groups list
        // also leaves it true, and then the loops below change nothing.
        boolean allSelected = true;
        for (List<DownloadTask> group : groups) {
            if (!selectedGroups.contains(group)) {
                allSelected = false;
            }
        }

        if (allSelected) {
            for (List<DownloadTask> group : groups) {
                selectedGroups.remove(group);
            }
        } else {
            for (List<DownloadTask> group : groups) {
                // Removing before adding keeps each group in the list once. For example, with 2 of
                // 3 groups already selected, the result holds exactly 3 entries. Selected lists
                // not in groups are left alone.
                selectedGroups.remove(group);
                selectedGroups.add(group);
            }
        }

        if (context instanceof SelectedCountListener) {
            ((SelectedCountListener) context).onSelectedCountChanged(selectedGroups.size());
        }
        notifyDataSetChanged();
    }

    public List<List<DownloadTask>> getSelectedGroups() {
        return selectedGroups;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEW_TYPE_NORMAL:
                // Normal rows use the inflated finish layout. Advert rows below are a bare
                // FrameLayout whose bindData does nothing, so they show no content from this
                // adapter.
                return new DownloadItemViewHolder(inflater.inflate(R.layout.list_item_download_finish, parent, false));
            case VIEW_TYPE_AD:
                return new DownloadADViewHolder(new FrameLayout(context));
            default:
                throw new IllegalArgumentException("Unknown ViewHolder type : " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        // Both view types pass the raw item to the holder's bindData; the holder's generic type
        // decides how the item is read.
        int viewType = getItemViewType(position);
        switch (viewType){
            case VIEW_TYPE_NORMAL:
                viewHolder.bindData(items.get(position),position);
                break;
            case VIEW_TYPE_AD:
                viewHolder.bindData(items.get(position),position);
                break;
        }


    }

    public void setSelectMode(boolean selectMode) {
        // Any mode change, on or off, empties the selection without notifying the
        // SelectedCountListener.
        selectedGroups.clear();
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public class DownloadADViewHolder extends BaseViewHolder<AdvertItem> {

        public DownloadADViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(AdvertItem data, int position) {

        }

    }
    /**
     * Shows one group through its last task, and in select mode adds a check mark that follows
     * selectedGroups.
     */
    class DownloadItemViewHolder  extends BaseViewHolder<List<DownloadTask>>{




        private SimpleDraweeView coverView;
        private TextView nameView;
        private TextView countView;
        private TextView fileSizeView;
        private ImageView checkView;
        public DownloadItemViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.download_cover);
            nameView = (TextView) itemView.findViewById(R.id.download_name);
            countView = (TextView) itemView.findViewById(R.id.download_count);
            fileSizeView = (TextView) itemView.findViewById(R.id.download_file_size);
            checkView = (ImageView) itemView.findViewById(R.id.download_check);


        }

        @Override
        public void bindData(final List<DownloadTask> group, final int position) {
            // Precondition: the group holds at least one task. The last task supplies the cover,
            // name, size and click target for the whole row.
            final DownloadTask task = group.get(group.size() - 1);
            ImageLoader.loadImage(coverView, task.getCoverUrl());
            checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            // contains uses List.equals, so a stored group that equals this one by content also
            // checks the box.
            checkView.setSelected(selectedGroups.contains(group));
            nameView.setText(shortenTitle(task.getFileName()));
            if (task.isMovies()) {
                countView.setVisibility(View.VISIBLE);
                // Only movie and US TV groups show how many tasks they hold.
                countView.setText(context.getString(R.string.download_count, String.valueOf(group.size())));
            } else {
                countView.setVisibility(View.GONE);
            }
            // Shows the size of the last task only, not a total over the group.
            fileSizeView.setText(AppInfo.formatSize(task.getTotalSize()));

            // The listener captures group, task and position from this bind, and a rebind replaces
            // it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        if (selectedGroups.contains(group)) {
                            selectedGroups.remove(group);
                        } else {
                            selectedGroups.add(group);
                        }

                        if (context instanceof SelectedCountListener) {
                            ((SelectedCountListener) context).onSelectedCountChanged(selectedGroups.size());
                        }
                        // Redraws only this row, at the position captured when it was bound.
                        notifyItemChanged(position);
                    } else {
                        // Movie and US TV groups open the anthology screen by album id; other groups
                        // play the last task's saved file.
                        if (task.isMovies()) {
                            // Passes the shortened title shown in the row, not the full file name.
                            context.startActivity(new Intent(context, DownloadAnthologyActivity.class)
                                    .putExtra("videoName", nameView.getText().toString())
                                    .putExtra("albumId", task.getAlbumId()));
                        } else {

                            //点击文件播放

                            ProgramInfo programInfo = new ProgramInfo();
                            programInfo.setId(task.getAlbumId());
                            programInfo.setTitle(task.getFileName());
                            programInfo.setAssetType(task.getType());
                            programInfo.setCover(task.getCoverUrl());
                            // The saved path is used as the origin link, so the player is pointed
                            // at the downloaded file.
                            programInfo.setOriginLink(task.getSavePath());
                            // 剧集时带上 media_info，否则播放页按 media_index 去取并不存在的剧集列表
                            MediaInfo mediaInfo = new MediaInfo();
                            mediaInfo.setTitle(task.getFileName());
                            mediaInfo.setMediaIndex(task.getMediaIndex());
                            mediaInfo.setOriginLink(task.getSavePath());
                            context.startActivity(new Intent(context, VideoEnglishActivity.class)
                                    .putExtra("program_info", programInfo)
                                    .putExtra("media_index", task.getMediaIndex())
                                    .putExtra("media_info", mediaInfo));
                        }
                    }
                }
            });
        }

        /**
         * Keeps the text before the first space, so "Friends S01E02" becomes "Friends". A title
         * with no space comes back whole, and a leading space yields an empty string.
         */
        private String shortenTitle(String title) {
            int index = title.indexOf(" ");
            if (index != -1) {
                return title.substring(0, index);
            }
            return title;

        }
    }


}

/*
 * Lists downloaded episodes for a DownloadAnthologyActivity, one row per DownloadTask in a private
 * copy of the list given to setPrograms. In edit mode a row click toggles that task in
 * selectedItems and reports the new count to the activity. Otherwise the click builds a
 * ProgramInfo and a MediaInfo from the task's saved file and opens VideoEnglishActivity to play
 * it. The activity reads the selection through getSelectedItems and switches edit mode through
 * setEditMode, which clears the selection.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.download.DownloadAnthologyActivity;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAnthologyAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private LayoutInflater inflater;
    private boolean editMode;
    /**
     * Created empty in the constructor and afterwards only cleared and refilled.
     */
    private List<DownloadTask> programs;
    private DownloadAnthologyActivity activity;
    /**
     * Tasks picked in edit mode; the activity receives this same list object from
     * getSelectedItems.
     */
    private List<DownloadTask> selectedItems;

    public DownloadAnthologyAdapter(DownloadAnthologyActivity activity) {
        this.activity = activity;
        programs = new ArrayList<>();
        inflater = LayoutInflater.from(this.activity);
        selectedItems = new ArrayList<>();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public int getItemCount() {
        return null == programs ? 0 : programs.size();
    }

    public void setEditMode(boolean editMode) {
        // Switching mode in either direction empties the selection and redraws every row to show
        // or hide its check box.
        selectedItems.clear();
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    //数据填充
    public void setPrograms(List<DownloadTask> list) {
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // do not appear until the next call. list must not be null, because addAll throws on null.
        programs.clear();
        programs.addAll(list);
        notifyDataSetChanged();
    }

    //获取选中项
    public List<DownloadTask> getSelectedItems() {
        return selectedItems;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored.
        return new AnthologyViewHolder(inflater.inflate(R.layout.list_item_download_finish, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bindData(programs.get(position), position);
    }

    //全选或者全部取消
    public void selectAll(){
        boolean all_selected = true;

        // An empty program list leaves all_selected true, so the call removes nothing but still
        // reports the count and redraws.
        for(DownloadTask v : programs) {
            if (!selectedItems.contains(v)) {
                all_selected = false;
            }
        }
        if(all_selected) {
            for(DownloadTask v : programs) {
                selectedItems.remove(v);
            }
        } else {
            for(DownloadTask v : programs) {
                // Removing before adding keeps each task in the selection only once.
                selectedItems.remove(v);
                selectedItems.add(v);
            }
        }

        //更新编辑栏
        if(activity instanceof SelectedCountListener) {
            ((SelectedCountListener) activity).onSelectedCountChanged(selectedItems.size());
        }
        this.notifyDataSetChanged();
    }
    class AnthologyViewHolder extends BaseViewHolder<DownloadTask>{

        private SimpleDraweeView cover;
        private TextView name;
        private TextView fileSize;
        private ImageView check;


        public AnthologyViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.download_cover);
            name = itemView.findViewById(R.id.download_name);
            fileSize = itemView.findViewById(R.id.download_file_size);
            check = itemView.findViewById(R.id.download_check);
        }

        @Override
        public void bindData(final DownloadTask task, final int position) {
            ImageLoader.loadImage(this.cover, task.getCoverUrl());
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            //待选
            check.setSelected(selectedItems.contains(task));
            this.name.setText(task.getFileName());
            // These rows show only the total size, not downloaded progress.
            fileSize.setText(AppInfo.formatSize(task.getTotalSize()));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (selectedItems.contains(task)) {
                            selectedItems.remove(task);
                        } else {
                            selectedItems.add(task);
                        }
                        if(activity instanceof SelectedCountListener) {
                            activity.onSelectedCountChanged(selectedItems.size());
                        }
                        // Only this row is redrawn, to update its check mark.
                        notifyItemChanged(position);
                    } else {
                        // Outside edit mode the task plays from its local file. The save path
                        // becomes the origin link of both ProgramInfo and MediaInfo, and the album
                        // id becomes the program id.
                        ProgramInfo programInfo = new ProgramInfo();
                        programInfo.setId(task.getAlbumId());
                        programInfo.setTitle(task.getFileName());
                        programInfo.setAssetType(task.getType());
                        programInfo.setCover(task.getCoverUrl());
                        programInfo.setOriginLink(task.getSavePath());

                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setTitle(task.getFileName());
                        mediaInfo.setMediaIndex(task.getMediaIndex());
                        mediaInfo.setOriginLink(task.getSavePath());
                        //播放
                        activity.startActivity(new Intent(activity, VideoEnglishActivity.class)
                                .putExtra("program_info", programInfo)
                                .putExtra("media_index", task.getMediaIndex())
                                .putExtra("media_info", mediaInfo));

                    }
                }
            });
        }
    }
}

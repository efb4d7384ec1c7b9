/*
 * Adapts download tasks for a RecyclerView by flattening them into one items list that mixes
 * section header strings, DownloadTask rows and, when an open advert is set, advert rows.
 * setVideos splits the tasks into two sections by status and rebuilds items, while updateProgress
 * patches one row in place by task key. Selection and edit mode live here and are shared with the
 * hosting fragment through getSelectedItems and setEditMode. Row clicks either toggle selection or
 * send pause and resume intents to MUDownloadService. getItemViewType picks each row type from the
 * item's class or its identity with the advert.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.ad.BaseAd;
import com.beltadex.magicen.adr.downloader.DownloadPaths;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.ImageLoader;
import com.beltadex.magicen.adr.util.NetworkUtils;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DownloadAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * View type codes. onCreateViewHolder and onBindViewHolder switch on these, and
     * onCreateViewHolder throws for any other value.
     */
    private final int TYPE_NORMAL_DOWN_VIDEO = 1;
    private final int TYPE_TITLE_RECOMEND_VIDEO = 2;
    private final int TYPE_AD_RECOMEND_VIDEO = 3;
    private LayoutInflater inflater;
    /**
     * Stays true until the first progress event arrives; while it is true, a running row with no
     * reported speed shows a random estimate instead.
     */
    private boolean estimateSpeed = true;
    Context context;
    /**
     * Tasks picked in edit mode, kept free of duplicates by the toggle and select-all code; the
     * fragment reads this same list object.
     */
    List<DownloadTask> selectedItems;
    boolean editMode;
    /**
     * Flattened rows in display order: String headers, DownloadTask objects and references to
     * advert.
     */
    private List<Object> items          = new ArrayList<>();
    private List<BaseAd> observers       = new ArrayList<>();
    private AdvertItem advert;
    /**
     * The last list passed to setVideos, kept for selectAll; it is null until the first call.
     */
    private List<DownloadTask> videos;

    public DownloadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        selectedItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Advert rows are recognised by identity with the advert field, so the same advert object
        // can sit at several positions. An item that matches no check falls to the default type 0,
        // which onCreateViewHolder rejects.
        Object item = items.get(position);
        if (item instanceof DownloadTask) {
            return TYPE_NORMAL_DOWN_VIDEO;
        } else if (item == advert) {
            return TYPE_AD_RECOMEND_VIDEO;
        } else if (item instanceof String) {
            return TYPE_TITLE_RECOMEND_VIDEO;
        }
        return super.getItemViewType(position);
    }
    public void onDestroy(){
        // Destroys every ad registered in observers; the fragment calls this from its own
        // onDestroy.
        if(!observers.isEmpty()) {
            for(BaseAd o : observers) {
                o.destroy();
            }
        }
    }
    private void addVideos(List<DownloadTask> videos, int container) {
        // After the first task of a section and after every fifth one (indices 0, 5, 10, ...) the
        // advert is inserted if it exists and is open. For 7 tasks the section reads T0, ad, T1,
        // T2, T3, T4, T5, ad, T6.
        for(int i = 0; i < videos.size(); i ++) {
            items.add(videos.get(i));
            if(null != advert && advert.isOpen()) {
                if (i % 5 == 0) {
                    items.add(advert);
                }
            }
        }
    }
    private long randomSpeed() {
        // Returns a value in [300000, 800000), since nextDouble lies in [0, 1); for example 0.5
        // gives 300000 + 250000 = 550000. The result is formatted as a speed in the row's status
        // text.
        Random random = new Random();
        return (long)(300000 + random.nextDouble() * 500000);
    }

    //设置数据
    public void setVideos(List<DownloadTask> list) {
        this.videos = list;
        // items is rebuilt from scratch on every call, so changes made earlier by updateProgress
        // are replaced by what the new list holds.
        items.clear();

        if(null == list || list.size() == 0) {
            // With no tasks there are no headers, and at most the single advert row is shown.
            if(null != advert && advert.isOpen()) {
                items.add(advert);
            }
        } else {
            List<DownloadTask> downloadingVideos = new ArrayList<>();
            List<DownloadTask> readyVideos = new ArrayList<>();

            //状态为1或0的归入正在下载，其余归入等待下载
            for (DownloadTask v : list) {
                if (v.getStatus() == 1 || v.getStatus() == 0) {
                    downloadingVideos.add(v);
                } else {
                    readyVideos.add(v);
                }
            }
            // A header is added only when its section has tasks, so a lone waiting section puts
            // its header at position 0, and TitleViewHolder then hides that header's divider.
            if (downloadingVideos.size() > 0) {
                items.add("正在下载");
                this.addVideos(downloadingVideos, 1);
            }
            if (readyVideos.size() > 0) {
                items.add("等待下载");
                this.addVideos(readyVideos, this.items.size());
            }
        }

        // A full refresh is needed because the position of every row may have shifted.
        this.notifyDataSetChanged();
    }

    //获得选择项
    public List<DownloadTask> getSelectedItems() {
        // Returns the live list, not a copy, so the caller sees every later toggle.
        return selectedItems;
    }

    //是否是编辑模式
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NORMAL_DOWN_VIDEO:
                return new DownloadingViewHolder(inflater.inflate(R.layout.list_item_downloading, parent, false));
            case TYPE_TITLE_RECOMEND_VIDEO:
                return new TitleViewHolder(inflater.inflate(R.layout.list_item_downvideo_title, parent, false));
            case TYPE_AD_RECOMEND_VIDEO:
                // Advert rows get an empty FrameLayout built in code instead of an inflated
                // layout.
                return new DownloadADViewHolder(new FrameLayout(context));
            default:
                throw new IllegalArgumentException("Unknown ViewHolder type : " + viewType);
        }
    }

    public void setEditMode(boolean editMode) {
        // Entering or leaving edit mode always starts from an empty selection, and every row is
        // redrawn to show or hide its check box.
        selectedItems.clear();
        this.editMode = editMode;
        this.notifyDataSetChanged();
    }

    public void updateProgress(DownloadTask video) {
        // Any progress event, even one for a task not in the list, turns estimation off for all
        // rows from then on.
        estimateSpeed = false;

        if(null != items && items.size() > 0) {
            for(int i = 0; i < items.size(); i ++) {
                Object o = items.get(i);
                if(null != o && o instanceof DownloadTask) {
                    DownloadTask v = (DownloadTask)o;
                    // Only the first row with a matching task key is updated, and only its sizes
                    // and speed are copied; its status stays as last loaded until setVideos runs
                    // again.
                    if (TextUtils.equals(v.getTaskKey(), video.getTaskKey())) {
                        v.setDownloadedSize(video.getDownloadedSize());
                        v.setTotalSize(video.getTotalSize());
                        v.setSpeed(video.getSpeed());
                        this.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The cast used here must match getItemViewType, so a header row gets its String and a
        // task row gets its DownloadTask.
        switch (getItemViewType(position)) {
            case TYPE_AD_RECOMEND_VIDEO:
                holder.bindData(items.get(position), position);
                break;
            case TYPE_NORMAL_DOWN_VIDEO:
                holder.bindData((DownloadTask)items.get(position), position);
                break;
            case TYPE_TITLE_RECOMEND_VIDEO:
                holder.bindData((String)items.get(position), position);
                break;
        }
    }

    //全选或者全部取消
    public void selectAll(){
        boolean all_selected = true;

        // If every task is already selected, all are deselected. Otherwise all are selected. An
        // empty list counts as all selected and changes nothing; before any list there is nothing to select.
        if (null == videos) {
            return;
        }
        // Membership is checked with contains, which uses DownloadTask equality; a single task
        // outside the selection sets all_selected to false.
        for(DownloadTask v : videos) {
            if (!selectedItems.contains(v)) {
                all_selected = false;
            }
        }
        if(all_selected) {
            for(DownloadTask v : videos) {
                selectedItems.remove(v);
            }
        } else {
            for(DownloadTask v : videos) {
                // Removing before adding keeps each task in the list only once, even if it was
                // already selected.
                selectedItems.remove(v);
                selectedItems.add(v);
            }
        }

        //更新编辑栏
        if(context instanceof SelectedCountListener) {
            ((SelectedCountListener) context).onSelectedCountChanged(selectedItems.size());
        }
        this.notifyDataSetChanged();
    }
    public class DownloadADViewHolder extends BaseViewHolder<AdvertItem> {

        public DownloadADViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(AdvertItem t, int position) {

        }
    }

    class TitleViewHolder extends BaseViewHolder<String>{
        private TextView title; //正在下载或者等待下载
        private View divider; //分割线
        public TitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_download_title);
            divider = itemView.findViewById(R.id.divideView); //正在下载文字上的分割线
        }

        @Override
        public void bindData(String s, int position) {
            title.setText(s);
            // Only a header at position 0 hides its divider, so the first section starts without a
            // line above it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
    }
    class DownloadingViewHolder extends BaseViewHolder<DownloadTask>{
        private SimpleDraweeView cover; //视频封面
        private ProgressBar progress; //下载进度
        private TextView name; //文件名
        private TextView status; //下载状态
        private TextView size; //文件总大小
        private ImageView check; //编辑状态下的选择框

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.download_cover);
            progress = itemView.findViewById(R.id.download_progress);
            name = itemView.findViewById(R.id.download_name);
            status = itemView.findViewById(R.id.download_status);
            size = itemView.findViewById(R.id.download_size);
            check = itemView.findViewById(R.id.download_check);
        }

        @Override
        public void bindData(final DownloadTask task, final int position) {
            ImageLoader.loadImage(cover, task.getCoverUrl());

            // Both sizes must be positive, otherwise the bar shows 0. For example, 30 of 120 bytes
            // gives 30 * 100.0 / 120 = 25. Any computed value above 100 is shown as 99.
            int percent = (task.getDownloadedSize() > 0 && task.getTotalSize() > 0) ? (int)(task.getDownloadedSize() * 100.0F / task.getTotalSize()) : 0;
            if(percent > 100) {
                percent = 99;
            }

            progress.setProgress(percent);

            String statusText = "";
            // Only status 1 shows a speed; every other status takes its text from
            // DownloadPaths.getStatusText.
            if(task.getStatus() == 1) {

                long speed = task.getSpeed();
                // A speed of zero or less is replaced by randomSpeed only before the first
                // progress event; after that the reported value is shown as it is.
                if(speed <= 0 && estimateSpeed) {
                    speed = randomSpeed();
                }

                statusText = context.getString(R.string.speed_label, AppInfo.formatSize(speed));

            }

            status.setText(TextUtils.isEmpty(statusText) ?
                    DownloadPaths.getStatusText(task.getStatus()) : statusText);

            // The selected state is on when the text comes from the status lookup and off when it
            // is the speed label.
            status.setSelected(TextUtils.isEmpty(statusText));
            name.setText(task.getFileName());

            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            //画勾
            check.setSelected(selectedItems.contains(task));

            // The downloaded/total line is shown only once a total size is known.
            if(task.getTotalSize() > 0) {
                size.setVisibility(View.VISIBLE);
                size.setText(new StringBuilder()
                        .append(AppInfo.formatSize(task.getDownloadedSize()))
                        .append("/")
                        .append(AppInfo.formatSize(task.getTotalSize())).toString());
            } else {
                size.setVisibility(View.GONE);
            }

            // The listener captures task and position at bind time and is replaced on each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //编辑模式
                    if (editMode) {
                        // In edit mode a click toggles this task's selection, reports the new
                        // count if the context is a SelectedCountListener, and redraws only this
                        // row.
                        if (selectedItems.contains(task)) {
                            selectedItems.remove(task);
                        } else {
                            selectedItems.add(task);
                        }
                        if(context instanceof SelectedCountListener) {
                            ((SelectedCountListener)context).onSelectedCountChanged(selectedItems.size());
                        }
                        notifyItemChanged(position);
                    } else {
                        // Outside edit mode nothing is sent when no network is available; a toast
                        // is shown instead.
                        if(!NetworkUtils.isNetworkAvailable()) {
                            ToastUtils.showToast(context, "当前网络不可用,请稍后重试", Toast.LENGTH_SHORT) ;
                            return;
                        }

                        //暂停或者继续：状态为4或3时继续下载，否则暂停
                        final boolean resume = (task.getStatus() == 4 || task.getStatus() == 3);
                        // Only a resume on a mobile network asks for confirmation first. A pause,
                        // or a resume on any other network, sends the intent right away.
                        if(resume && NetworkUtils.isMobileNetwork()) {
                            MessageDialog dialog = new MessageDialog(context, "您正在使用手机流量下载，是否继续下载？");
                            dialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    toggleDownload(task, resume);
                                }
                            });
                            dialog.setNegativeButton((MessageDialog.OnNegativeClickListener)null);
                            dialog.show();
                        } else {
                            toggleDownload(task, resume);
                        }
                    }
                }
            });
        }

        private void toggleDownload(DownloadTask v, boolean resume) {
            Intent intent = new Intent(context, MUDownloadService.class);
            // Deletion sends a list under videoIds, but pause and resume send a single key under
            // videoId.
            String action = resume ? "com.magicen.downloadmu.ACTION_RESUME" : "com.magicen.downloadmu.ACTION_PAUSE";
            intent.setAction(action);
            intent.putExtra("videoId", v.getTaskKey());
            context.startService(intent);
        }
    }
}

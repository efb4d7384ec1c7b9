/*
 * Shows the tasks that DownloadRepository.getUnfinishedTasks returns in a list, with an empty view
 * when there are none, and passes user actions on to the adapter or the download service. lazyLoad
 * fills the adapter. EventBus progress events update one row in place, while status events reload
 * the whole list. Deletion collects the keys of the selected tasks and sends them to
 * MUDownloadService in one intent. Edit mode, select-all and the selected count are all kept
 * inside the adapter.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.event.DownloadProgressChangedEvent;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadAdapter;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadingFragment extends BaseDownloadFragment {
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initViews(View view) {
        emptyView      = view.findViewById(R.id.download_empty);
        recyclerView   = view.findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The default item animator would animate every notifyItemChanged caused by progress
        // events, so animations are turned off to keep rows steady while a download runs.
        recyclerView.setItemAnimator(null);
        adapter = new DownloadAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        // Reloads the unfinished tasks from the repository and rebuilds the adapter. Status events
        // call this too, so the list and the empty view follow the repository.
        List<DownloadTask> list = DownloadRepository.getInstance(getContext()).getUnfinishedTasks();
        adapter.setVideos(list);
        // A null result is handled like an empty one; the adapter has already received it and then
        // shows at most its advert row.
        if(null == list || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void toggleSelectAll() {
        adapter.selectAll();
    }

    @Override
    protected void delete() {
        List<DownloadTask> selectedItems = adapter.getSelectedItems();
        // Keys are collected without duplicates, so selected tasks with keys a, b, a give the list
        // [a, b].
        ArrayList<String> videoIds = new ArrayList<>();

        if(null != selectedItems && selectedItems.size() > 0) {
            for(DownloadTask video : selectedItems) {
                if(!videoIds.contains(video.getTaskKey())) {
                    videoIds.add(video.getTaskKey());
                }
            }

            // One intent carries every selected key to the service under the delete action; the
            // list on screen is not changed here.
            Intent intent = new Intent(getContext(), MUDownloadService.class);
            intent.setAction("com.magicen.downloadmu.ACTION_DEL");
            intent.putExtra("videoIds", videoIds);
            getContext().startService(intent);

        } else {
            // With nothing selected only a short toast appears and no intent is sent.
            ToastUtils.showToastResId(getContext(), R.string.download_delete_select_none, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected boolean toggleEditMode(){
        // Flipping the mode also empties the selection, because setEditMode clears it; the
        // returned value is the new mode, so true means editing has just started.
        adapter.setEditMode( !adapter.isEditMode() );
        return adapter.isEditMode();
    }

    @Override
    protected int getSelectedCount() {
        // Reads the adapter's live selection list, which its toggle and select-all code keep free
        // of duplicates.
        return adapter.getSelectedItems().size();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive before
        // initViews has created the adapter. Both handlers check for null for this reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // adapter stays null if the view was never created, hence the check before releasing the
        // adverts it holds.
        if(null != adapter) {
            adapter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemProgressChanged(DownloadProgressChangedEvent event) {
        if (null != adapter) {
            // event.video carries fresh sizes and speed; the adapter copies them onto the row with
            // the same task key and redraws only that row.
            adapter.updateProgress(event.video);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        // Any status change rebuilds the whole list, because a task can move between the two
        // sections and shift every position. Before initViews there is no list yet.
        if (null != adapter) {
            lazyLoad();
        }
    }
}

/*
 * Tab listing finished downloads grouped by album. lazyLoad reads the finished tasks from
 * DownloadRepository on the calling thread and groups them by album id on an io thread. It stores
 * each group's summed size in the group's last task and delivers the map to the adapter on the
 * main thread, hiding the loading view on success or error. It runs on first visibility and on
 * every DownloadStatusChangedEvent, and disposing the previous subscription first means only the
 * newest load delivers. Selection and edit mode live in the adapter, and delete sends the chosen
 * task keys to MUDownloadService.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadFinishAdapter;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.yaoniu.movieen.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载完成的Fragment
 */

public class DownloadFinishFragment extends BaseDownloadFragment {
    private DownloadFinishAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;


    /**
     * Subscription of the load in flight; it is disposed before a new load starts and in
     * onDestroy.
     */
    private Disposable loadDisposable;//for transform data
    private LoadingView loadingView;

    /**
     * 删除已完成项
     */
    @Override
    protected void delete() {
        // Selection works by album group, so one selected row may stand for several tasks.
        List<List<DownloadTask>> selectedGroups = adapter.getSelectedGroups();
        ArrayList<String> videoIds = new ArrayList<String>();
        if (selectedGroups != null && selectedGroups.size() > 0) {
            for (List<DownloadTask> group : selectedGroups) {
                for (DownloadTask task : group) {
                    // Keys already collected are skipped, so each key is sent once even across
                    // groups.
                    if (!videoIds.contains(task.getTaskKey())) {
                        videoIds.add(task.getTaskKey());
                    }
                }
            }
            Intent intent = new Intent(getContext(), MUDownloadService.class);
            intent.setAction("com.magicen.downloadmu.ACTION_DEL");
            intent.putExtra("videoIds", videoIds);
            // Only the delete request is sent here; the list reloads when a
            // DownloadStatusChangedEvent arrives.
            getContext().startService(intent);
        } else {
            ToastUtils.showToastResId(getContext(), R.string.download_delete_select_none, Toast.LENGTH_SHORT);
        }

    }

    @Override
    protected int getSelectedCount() {
        // Counts selected groups, not tasks: two albums of five episodes each give 2.
        return adapter.getSelectedGroups().size();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops a load that is still running from touching the loading view and adapter
        // after destroy.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        // Before initViews there is no list yet.
        if (adapter != null) {
            lazyLoad();
        }
    }

    @Override
    protected void lazyLoad() {
        // Shown at once; both the success and the error consumer hide it again.
        loadingView.showLoading();

        // Each load groups into a map of its own, so a load still running in the background never
        // shares one with a newer load; the map is then handed to the adapter.
        final Map<String, List<DownloadTask>> albumGroups = new HashMap<>();
        // Queried on the calling thread; only the grouping and size summing move to the io thread.
        final List<DownloadTask> finishedDownLoads = DownloadRepository.getInstance(getContext()).getFinishedTasks();
        // Disposing the earlier subscription drops its pending result, so a slower old load cannot
        // overwrite a newer list.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        loadDisposable = Observable.create(new ObservableOnSubscribe<Map<String, List<DownloadTask>>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Map<String, List<DownloadTask>>> e) throws Exception {
                if (loadDisposable != null && loadDisposable.isDisposed()) {
                    return;
                }
                Iterator iterator = finishedDownLoads.iterator();
                while (iterator.hasNext()) {
                    DownloadTask data = (DownloadTask) iterator.next();
                    if (albumGroups.containsKey(data.getAlbumId())) {
                        albumGroups.get(data.getAlbumId()).add(data);
                    } else {
                        List<DownloadTask> group = new ArrayList();
                        group.add(data);
                        albumGroups.put(data.getAlbumId(), group);
                    }
                }
                ArrayList<List<DownloadTask>> taskGroup = new ArrayList<List<DownloadTask>>(albumGroups.values());
                long totalSize;
                for (List<DownloadTask> group : taskGroup) {
                    // For example, tasks with sizes 100 and 250 in one group give the last task a
                    // total size of 350, while the other task keeps its own size.
                    totalSize = calculateTotalSize(group);
                    // 将下载完成列表组的最后一项来存储总大小值
                    group.get(group.size() - 1).setTotalSize(totalSize);
                }
                e.onNext(albumGroups);
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, List<DownloadTask>>>() {
                    @Override
                    public void accept(Map<String, List<DownloadTask>> mapType) throws Exception {
                        // Runs on the main thread because of observeOn, so the view and adapter
                        // are touched there.
                        loadingView.hide();
                        //更新数据
                        if (albumGroups != null) {
                            adapter.updateData(albumGroups);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the loading view is hidden and the list keeps its previous
                        // data.
                        loadingView.hide();
                    }
                });
        // Decided from the raw list right away, independent of the asynchronous grouping.
        if (finishedDownLoads == null || finishedDownLoads.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void toggleSelectAll() {
        adapter.toggleSelectAll();
    }

    @Override
    protected boolean toggleEditMode() {
        // Returns the mode after toggling, which DownloadListActivity uses to set its button
        // label.
        adapter.setSelectMode(!adapter.isSelectMode());
        return adapter.isSelectMode();
    }

    @Override
    protected void initViews(View v) {
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        emptyView = v.findViewById(R.id.download_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.download_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        adapter = new DownloadFinishAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }


    /**
     * 计算多个下载链接总的大小
     *
     * @param downloadLinks 下载链接
     * @return 总的大小
     */
    private long calculateTotalSize(List<DownloadTask> downloadLinks) {
        long t = 0;
        // An empty list gives 0.
        for (DownloadTask link : downloadLinks) {
            t += link.getTotalSize();
        }
        return t;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }
}

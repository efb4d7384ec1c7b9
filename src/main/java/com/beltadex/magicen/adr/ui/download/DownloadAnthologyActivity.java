/*
 * Screen listing the finished downloads of one album, identified by the albumId intent extra and
 * titled with videoName. loadData groups every finished task by album id and gives the adapter
 * only this album's group. It runs at creation and again on each DownloadStatusChangedEvent, and
 * closes the screen once the album has no finished task left. The edit button toggles the
 * adapter's edit mode, and delete sends the selected task keys to MUDownloadService.
 */
package com.beltadex.magicen.adr.ui.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.DownloadTask;
import com.beltadex.magicen.adr.model.event.DownloadStatusChangedEvent;
import com.beltadex.magicen.adr.ui.SelectedCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.download.adapter.DownloadAnthologyAdapter;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.yaoniu.movieen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadAnthologyActivity extends BaseActivity implements View.OnClickListener, SelectedCountListener {
    private DownloadAnthologyAdapter adapter;
    private RecyclerView recyclerView;
    private TextView editButton;
    private View optionsLayout, dividerView;
    private TextView deleteButton;
    private TextView titleText;

    /**
     * Rebuilt on every load; keys are album ids and values are that album's finished tasks in
     * repository order.
     */
    private Map<String, List<DownloadTask>> albumGroups = new HashMap<>();
    private List<DownloadTask> currentGroup;

    @Override
    public void onSelectedCountChanged(int count) {
        if (count > 0) {
            // For a count of 3, the delete_label format is filled with 3, and the button is marked
            // selected only while something is chosen.
            deleteButton.setText(getString(R.string.delete_label, count));
        } else {
            deleteButton.setText(R.string.delete);
        }
        deleteButton.setSelected(count > 0);
    }

    private String videoName;
    private String albumId;

    @Override
    protected void loadData() {
        List<DownloadTask> finishedDownLoads = DownloadRepository.getInstance(this).getFinishedTasks();
        // Cleared first, so tasks deleted since the last load do not linger in old groups.
        albumGroups.clear();
        Iterator iterator = finishedDownLoads.iterator();

        while (iterator.hasNext()) {
            DownloadTask data = (DownloadTask) iterator.next();
            // For example, tasks a1 and a2 of album x and b1 of album y give x mapped to a1, a2
            // and y mapped to b1.
            if (albumGroups.containsKey(data.getAlbumId())) {
                albumGroups.get(data.getAlbumId()).add(data);
            } else {
                currentGroup = new ArrayList();
                currentGroup.add(data);
                albumGroups.put(data.getAlbumId(), currentGroup);
            }
        }

        // When album x is requested, only a1 and a2 are shown. If no finished task of the album is
        // left, for example after its last one was deleted, a toast appears and the screen closes.
        if (albumGroups != null && albumGroups.containsKey(albumId)) {
            List<DownloadTask> tasks = albumGroups.get(albumId);
            adapter.setPrograms(tasks);
        } else {
            ToastUtils.showToast(this,"删除成功",  Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    protected void initViews() {

        // The extras are read here because loadData runs after initViews and needs albumId.
        videoName = getIntent().getStringExtra("videoName");
        albumId = getIntent().getStringExtra("albumId");
        editButton = (TextView) findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);

        optionsLayout = findViewById(R.id.download_options);
        dividerView = findViewById(R.id.view_divider);
        deleteButton = (TextView) findViewById(R.id.download_delete);

        titleText = (TextView) findViewById(R.id.tv_anthology_title);

        findViewById(R.id.download_all_check).setOnClickListener(this);
        findViewById(R.id.download_delete).setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        titleText.setText(videoName);

        recyclerView = (RecyclerView) findViewById(R.id.rv_download_anthology);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);

        adapter = new DownloadAnthologyAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_edit:
                // Edit mode flips on every tap; the options bar, divider and button label follow
                // the new state.
                adapter.setEditMode(!adapter.isEditMode());
                if (adapter.isEditMode()) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.text_cancel);
                } else {
                    optionsLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                    editButton.setText(R.string.edit);
                }
                break;
            case R.id.download_all_check:
                adapter.selectAll();
                break;
            case R.id.download_delete:
                List<DownloadTask> selectedTasks = adapter.getSelectedItems();
                ArrayList<String> videoIds = new ArrayList<String>();
                if (selectedTasks != null && selectedTasks.size() > 0) {
                    for (DownloadTask task : selectedTasks) {
                        // Several selected rows may share a task key, so each key is sent only
                        // once.
                        if (!videoIds.contains(task.getTaskKey())) {
                            videoIds.add(task.getTaskKey());
                        }
                    }
                    Intent intent = new Intent(this, MUDownloadService.class);
                    // The keys go to the download service in an ACTION_DEL intent; this screen
                    // reloads only when a DownloadStatusChangedEvent arrives.
                    intent.setAction("com.magicen.downloadmu.ACTION_DEL");
                    intent.putExtra("videoIds", videoIds);
                    startService(intent);
                } else {
                    ToastUtils.showToastResId(this, R.string.download_delete_select_none, Toast.LENGTH_SHORT);
                }
                // Resets the delete label, then a simulated tap on the edit button flips edit mode
                // again, closing it when delete was pressed in edit mode.
                onSelectedCountChanged(0);
                editButton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so the first load has already run before any event can
        // trigger a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemStatusChanged(DownloadStatusChangedEvent event) {
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_anthology;
    }
}

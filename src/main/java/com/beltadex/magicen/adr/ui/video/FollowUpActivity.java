/*
 * Runs a read-along training screen that plays a program's video beside its subtitle lines and
 * stops at the end of each line. loadData reads the program, media index and media info from the
 * intent, attaches the adapter, then loadProgram picks a player, loads subtitles, restores the
 * saved line and starts playback, possibly after a mobile-data prompt. A handler polling loop on
 * message 2457, started and stopped by play-state changes, pauses the video once the current
 * line's end time is reached. currentIndex and currentSubtitle are shared by the adapter
 * callbacks, the poll and the lifecycle methods. On destroy the screen deletes the "ise_" work
 * directory and saves the selected line.
 */
package com.beltadex.magicen.adr.ui.video;

import android.app.Dialog;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.hello.video.listener.OnVideoViewStateChangeListener;
import com.hello.video.player.VideoView;
import com.hello.video.player.exo.ExoMediaPlayerFactory;
import com.hello.video.player.ijk.IjkPlayerFactory;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.config.FollowupConfig;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.NetworkUtils;
import com.beltadex.magicen.adr.util.SubtitleParser;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.WeakHandler;
import com.beltadex.magicen.adr.ui.video.adapter.FollowUpAdapter;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.beltadex.magicen.adr.widgets.video.EmptyVideoController;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class FollowUpActivity extends BaseActivity implements WeakHandler.MessageCallback, View.OnClickListener,
        FollowUpAdapter.OnFollowUpActionListener {

    private RecyclerView subtitleRecycler;
    private LinearLayoutManager listLayoutManager;

    private Disposable playbackHandle;
    private VideoView videoView;
    private EmptyVideoController videoController;
    private FollowUpAdapter subtitleAdapter;
    private MediaInfo mediaInfo;
    private int mediaIndex;
    /**
     * Created in the constructor with this activity as its MessageCallback, so its messages arrive
     * in onMessage.
     */
    private WeakHandler handler;
    private List<Subtitles> subtitles;
    private String programId;
    private TextView titleView;
    /**
     * Index of the line being played, used to look up its row holder. It is also the starting line
     * handed to the adapter and to playUrl.
     */
    private int currentIndex;

    /**
     * The line whose end time the polling loop watches for.
     */
    private Subtitles currentSubtitle;

    public FollowUpActivity() {
        handler = new WeakHandler(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_follow_up;
    }

    /**
     * Both the system back key and the title back button lead here. Only the positive button
     * finishes the screen.
     */
    private void showExitDialog() {
        MessageDialog dialog = new MessageDialog(this, "是否退出跟读训练？");
        dialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                finish();
            }
        });
        dialog.setTitleText("提示");
        dialog.setNegativeButton(null);
        dialog.show();
    }

    private void removeHandlerMessages() {
        if (handler != null) {
            // A null token removes every pending message, which stops the polling loop until
            // something sends 2457 again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void loadData() {
        // The intent must carry "program_info", because its id is read right away. "media_index"
        // defaults to -1 when absent.
        ProgramInfo programInfo = (ProgramInfo) getIntent().getSerializableExtra("program_info");
        mediaIndex = getIntent().getIntExtra("media_index", -1);
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        // loadData uses subtitleRecycler, so initViews must already have run.
        programId = programInfo.getId();
        subtitleAdapter = new FollowUpAdapter(this, programId);
        subtitleAdapter.setFollowUpListener(this);
        subtitleRecycler.setAdapter(subtitleAdapter);
        loadProgram(programInfo);
    }

    @Override
    protected void initViews() {
        setStatusBarTransparent(false);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_prog_title);
        subtitleRecycler = findViewById(R.id.rv_subtitles);
        videoView = findViewById(R.id.videoView);
        // CenterLayoutManager makes every smooth scroll put the chosen line in the middle of the
        // list.
        subtitleRecycler.setLayoutManager(listLayoutManager = new CenterLayoutManager(this, OrientationHelper.VERTICAL,
                false));
        // With no item animator, row updates such as icon changes apply at once without change
        // animations.
        subtitleRecycler.setItemAnimator(null);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                showExitDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playbackHandle != null) {
            playbackHandle.dispose();
            playbackHandle = null;
        }
        if (videoView != null) {
            videoView.release();
        }
        removeHandlerMessages();
        // Removes this program's "ise_" work directory each time the screen is destroyed.
        FileUtils.deleteRecursively(FileUtils.getSubDirectory(this, "ise_" + programId));
        // The key is the id and index joined as text; for example program "p7" with media index 2
        // gives "p7" + 2 = "p72". loadProgram reads the same key.
        FollowupConfig.setFollowupValue(this, programId + mediaIndex, subtitleAdapter.getSelectedPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        // Fakes a tap on the current row's playback button so the adapter's own handling runs as
        // the screen leaves the foreground. If that row is off screen the holder is null and
        // nothing is tapped.
        FollowUpAdapter.FollowUpViewHolder holder = (FollowUpAdapter.FollowUpViewHolder)
                subtitleRecycler.findViewHolderForAdapterPosition(currentIndex);
        if (holder != null) {
            holder.playbackButton.performClick();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingViewManager.getInstance().hide();
    }

    /**
     * Toggles playback for a line. A playing video is paused; otherwise it resumes and seeks to
     * the line's start time. The row icon then follows the resulting isPlaying state.
     */
    @Override
    public void onPlayRequested(Subtitles subtitle, int position) {
        currentIndex = position;
        currentSubtitle = subtitle;
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.resume();
            videoView.seekTo(subtitle.getSt());
        }

        FollowUpAdapter.FollowUpViewHolder holder = (FollowUpAdapter.FollowUpViewHolder)
                subtitleRecycler.findViewHolderForAdapterPosition(currentIndex);
        if (holder != null) {
            holder.updatePlayIcon(videoView.isPlaying());
        }
    }

    /**
     * A one-shot listener that removes itself on its first pre-draw and then marks the current row
     * as playing. Returning true lets that frame draw.
     */
    private ViewTreeObserver.OnPreDrawListener playbackDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            subtitleRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
            FollowUpAdapter.FollowUpViewHolder holder = (FollowUpAdapter.FollowUpViewHolder)
                    subtitleRecycler.findViewHolderForAdapterPosition(currentIndex);
            if (holder != null) {
                holder.updatePlayIcon(true);
            }
            return true;
        }
    };

    @Override
    public void onItemSelected(Subtitles subtitle, int position) {
        // Selecting a line always starts playback from its start, unlike onPlayRequested, which
        // can pause.
        currentIndex = position;
        currentSubtitle = subtitle;
        listLayoutManager.smoothScrollToPosition(subtitleRecycler, new RecyclerView.State(), position);
        // The holder is looked up on the next pre-draw rather than now, so the row is found after
        // the list has re-laid out.
        subtitleRecycler.getViewTreeObserver().addOnPreDrawListener(playbackDrawListener);
        videoView.resume();
        videoView.seekTo(subtitle.getSt());
    }

    // Polls the playback position and pauses once the current subtitle line has ended
    @Override
    public void onMessage(Message message) {
        try {
            // The default delay is 100 ms. While playing with a line set, the next poll is
            // scheduled for the exact time left; for example an end of 12000 ms at position 11400
            // gives 600 ms.
            long delay = 100;
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    long curPosition = videoView.getCurrentPosition();
                    if (currentSubtitle != null) {
                        delay = currentSubtitle.getEt() - curPosition;
                    }
                    // Once the position reaches the line's end time, the video pauses and the row
                    // icon switches back to the stopped state.
                    if (curPosition >= currentSubtitle.getEt()) {
                        videoView.pause();
                        FollowUpAdapter.FollowUpViewHolder holder = (FollowUpAdapter.FollowUpViewHolder)
                                subtitleRecycler.findViewHolderForAdapterPosition(currentIndex);
                        if (holder != null) {
                            holder.updatePlayIcon(false);
                        }
                    }
                }
            }
            // Reposting here keeps the loop alive; it ends only when removeHandlerMessages clears
            // the queue.
            if (handler != null) {
                handler.sendEmptyMessageDelayed(2457, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter; it only pauses and never resumes.
     */
    @Override
    public void onPlaybackStopped() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Prepares and starts playback of url from the current line.
     */
    private void playUrl(String url) {
        videoView.setUrl(url);
        videoController = new EmptyVideoController(this);
        videoView.setVideoController(videoController);
        videoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {

            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Playing restarts polling and paused stops it. The messages are cleared first so
                // two polling loops never run at once.
                if (playState == VideoView.STATE_PLAYING) {
                    removeHandlerMessages();
                    handler.sendEmptyMessage(2457);
                } else if (playState == VideoView.STATE_PAUSED) {
                    removeHandlerMessages();
                }
            }
        });
        // currentIndex must be a valid index into subtitles, including a restored saved value, and
        // subtitles must be non-null.
        currentSubtitle = subtitles.get(currentIndex);
        // A line starting at 0 needs no skip. A later line makes playback begin at its start time.
        if (currentSubtitle.getSt() > 0) {
            videoView.skipPositionWhenPlay(currentSubtitle.getSt());
        }
        videoView.start();
        subtitleRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                subtitleRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                if (currentIndex > 0) {
                    listLayoutManager.smoothScrollToPosition(subtitleRecycler, new RecyclerView.State(), currentIndex);
                }
                FollowUpAdapter.FollowUpViewHolder holder = (FollowUpAdapter.FollowUpViewHolder)
                        subtitleRecycler.findViewHolderForAdapterPosition(currentIndex);
                if (holder != null) {
                    holder.updatePlayIcon(true);
                }
                return true;
            }
        });
        // Starts polling after 100 ms regardless of the state listener above.
        handler.sendEmptyMessageDelayed(2457, 100);
    }

    /**
     * Loads subtitles and the playback address for either a movie or a non-movie program, then
     * plays it.
     */
    private void loadProgram(ProgramInfo programInfo) {
        // Non-movie programs use the Exo player factory, and movies use the Ijk factory.
        if (!programInfo.isMovies()) {
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
        } else {
            videoView.setPlayerFactory(IjkPlayerFactory.create());
        }
        String url = null;
        if (programInfo.isMovies()) {
            videoView.setVisibility(View.GONE);
            // The media entry is taken from the program's list only when the intent gave no media
            // info but did give an index.
            if (mediaInfo == null && mediaIndex != -1) {
                mediaInfo = programInfo.getMediaInfoList().get(mediaIndex);
            }
            String subDir = FileUtils.getSubDirectory(this, "subtitle");
            // For example, id "p7" with index 2 reads "p7_2.srt" from the "subtitle" directory.
            String path = programInfo.getId() + "_" + mediaIndex + ".srt";
            File subFile = new File(subDir, path);
            subtitles = SubtitleParser.parseSubtitles(subFile.getAbsolutePath());
            url = mediaInfo.getOriginLink();
            titleView.setText(programInfo.getTitle() + " " + mediaInfo.getTitle());
        } else {
            subtitles = programInfo.getSubtitlesList();
            // The cache is the fallback when the program itself carries a null or empty subtitle
            // list.
            if (subtitles == null || subtitles.isEmpty()) {
                subtitles = DataCache.getInstance().getSubtitles(programInfo.getId());
            }
            url = programInfo.getOriginLink();
            titleView.setText(programInfo.getTitle());
        }
        int followupValue = FollowupConfig.getFollowupValue(this, programId + mediaIndex);
        // Only positive saved values are restored. A saved 0 and no saved value both start at the
        // first line.
        if (followupValue > 0) {
            ToastUtils.showToast(this, "已为你跳转到上次跟读位置", Toast.LENGTH_SHORT);
            currentIndex = followupValue;
        }
        // The adapter gets the starting index and the lines before playback begins.
        subtitleAdapter.setData(currentIndex, subtitles);
        // The prompt appears only for addresses starting with "http", on a mobile network, with
        // mobile playback turned off; the positive button starts playback. In every other case
        // playback starts directly. url must be non-null.
        if (url.startsWith("http") && NetworkUtils.isMobileNetwork() && !CoreConfig.isPlayOnMobile(this)) {
            MessageDialog dialog = new MessageDialog(this, "您正在使用手机流量观看，是否继续播放？");
            final String finalUrl = url;
            dialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    playUrl(finalUrl);
                }
            });
            dialog.setTitleText("提示");
            dialog.setNegativeButton(null);
            dialog.show();
        } else {
            playUrl(url);
        }
    }

}

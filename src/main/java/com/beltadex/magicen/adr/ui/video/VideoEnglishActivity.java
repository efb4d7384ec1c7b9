/*
 * Plays one program, or one entry of it, with a subtitle list whose highlighted line follows
 * playback. loadData takes the program from the intent or fetches it through loadProgramInfo;
 * bindProgramInfo then gets the lines from a local .srt file, a download, the program itself or
 * DataCache and passes them to setupSubtitles, which may ask before using mobile data and then
 * calls playVideo. playVideo takes its VideoView from VideoPlayerHolder, attaches a new
 * VideoController and starts a loop of 2184 messages on progressHandler that onMessage keeps
 * rescheduling. Click handlers, the loop and the seek bar share subtitleList, subtitleMode,
 * playSpeed, cyclePlay and the single-sentence state; choices made before a player exists are
 * applied in playVideo. For movies the player is left with VideoPlayerHolder on destroy, and a
 * floating view can reopen the screen.
 */
package com.beltadex.magicen.adr.ui.video;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hello.video.listener.OnVideoProgressListener;
import com.hello.video.listener.OnVideoViewStateChangeListener;
import com.hello.video.player.VideoView;
import com.hello.video.player.exo.ExoMediaPlayerFactory;
import com.hello.video.player.ijk.IjkPlayerFactory;
import com.prirara.social.AppConfig;
import com.prirara.social.ShareContent;
import com.beltadex.magicen.adr.cache.DataCache;
import com.beltadex.magicen.adr.cache.UserSession;
import com.beltadex.magicen.adr.cache.VideoPlayerHolder;
import com.beltadex.magicen.adr.config.CoreConfig;
import com.beltadex.magicen.adr.downloader.MUDownloadService;
import com.beltadex.magicen.adr.downloader.database.DownloadRepository;
import com.beltadex.magicen.adr.downloader.entity.VideoInfo;
import com.beltadex.magicen.adr.history.HistoryManager;
import com.beltadex.magicen.adr.network.ApiRequests;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtils;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.HistoryItem;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.service.DownloadTask;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.WeakHandler;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.adapter.SubtitleAdapter;
import com.beltadex.magicen.adr.util.AppInfo;
import com.beltadex.magicen.adr.util.EventTracker;
import com.beltadex.magicen.adr.util.FileUtils;
import com.beltadex.magicen.adr.util.NetworkUtils;
import com.beltadex.magicen.adr.util.SubtitleParser;
import com.beltadex.magicen.adr.util.ToastUtils;
import com.beltadex.magicen.adr.widgets.MessageDialog;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingMagnetView;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewClickListener;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.beltadex.magicen.adr.widgets.video.VideoController;
import com.yaoniu.movieen.R;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for its own views, the subtitle rows, the sync handler, the player's
 * controller, the seek bar and the controller's progress reports, so all of them read and write
 * the same fields.
 */
public class VideoEnglishActivity extends BaseActivity implements View.OnClickListener, SubtitleAdapter.OnSubtitleClickListener, WeakHandler.MessageCallback, VideoController.ControlClickListener, SeekBar.OnSeekBarChangeListener, OnVideoProgressListener {
    protected SeekBar seekBar;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    private TextView speedText;
    /**
     * Current playback speed, 1 for normal. It is kept here so the speed popup opens on it and
     * playVideo can apply it to a player made after the choice.
     */
    private float playSpeed = 1f;
    private ImageView subtitleIconView;
    private ViewGroup playContainer;
    private RecyclerView subtitleRecycler;
    private ImageView playButtonView;

    /**
     * Subtitle display mode: 0 shows both languages, 1 English only, 3 hides the list. Only these
     * three values are set, by the ll_subtitles cycle in onClick.
     */
    private int subtitleMode;
    private View operationView;
    /**
     * Full pixel height of the extra controls bar; opening and closing animate between 0 and this
     * value.
     */
    private int operationViewHeight;
    /**
     * Whether that bar is open; it is read from and saved to CoreConfig, so the choice carries
     * over to the next time the screen opens.
     */
    private boolean isMoreExpanded;
    private View collectView;
    private View shareView;
    /**
     * Whole-video looping, saved in CoreConfig and passed to the player with setLooping.
     */
    private boolean cyclePlay;
    private LinearLayoutManager layoutManager;
    /**
     * timeFormatter appends into timeBuilder, so formatTime clears the builder before each use;
     * both are made once in initViews.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;

    private SubtitleAdapter subtitleAdapter;
    private VideoView videoView;
    private VideoController videoController;
    /**
     * Set from the program in bindProgramInfo. It picks the player factory and decides whether the
     * player is paused in onPause and released in onDestroy.
     */
    private boolean isMovie;
    private TextView programTitleView;
    ProgramInfo programInfo;
    private MediaInfo mediaInfo;
    /**
     * -1 means the program plays as one video; otherwise it selects an entry of the program's
     * media list and names the subtitle file.
     */
    private int mediaIndex;
    /**
     * Parsed lines in play order, read by the sync loop and the sentence buttons; a line's sid
     * minus 1 is used as its position in this list and in the adapter.
     */
    private List<Subtitles> subtitleList;
    /**
     * When on, onMessage keeps seeking back to currentSubtitle instead of following the playhead.
     */
    private boolean singleSentenceLoop;
    private Subtitles currentSubtitle;
    LoadingView loadingView;
    /**
     * Position in milliseconds to jump to on first play, taken from the videoSt extra or from
     * watch history.
     */
    private long startPosition;
    /**
     * Handle of the pending program request, disposed before a new request is made and in
     * onDestroy.
     */
    private Disposable requestSubscription;
    /**
     * Drives the subtitle sync loop: every message queued on it uses what 2184 and ends up in
     * onMessage.
     */
    WeakHandler progressHandler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_english;
    }

    @Override
    protected void initViews() {
        applyStatusBarPadding(false);
        loadingView = findViewById(R.id.loading_view);
        playContainer = findViewById(R.id.video_play_container);
        programTitleView = findViewById(R.id.tv_prog_title);
        subtitleRecycler = findViewById(R.id.rv_subtitles);
        speedText = findViewById(R.id.tv_speed_video);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.ll_sentences_cycle).setOnClickListener(this);
        findViewById(R.id.ll_subtitles).setOnClickListener(this);
        findViewById(R.id.ll_speed).setOnClickListener(this);
        findViewById(R.id.ll_download).setOnClickListener(this);
        shareView = findViewById(R.id.iv_prog_share);
        shareView.setOnClickListener(this);
        findViewById(R.id.ll_follow_up).setOnClickListener(this);
        playButtonView = findViewById(R.id.iv_play_video);
        playButtonView.setOnClickListener(this);
        findViewById(R.id.iv_before_sentence).setOnClickListener(this);
        findViewById(R.id.iv_after_sentence).setOnClickListener(this);
        subtitleIconView = findViewById(R.id.iv_subtitle);
        collectView = findViewById(R.id.iv_collect);
        collectView.setOnClickListener(this);
        View cyclePlayView = findViewById(R.id.ll_cycle_play);
        // The saved loop setting is shown on its button here; playVideo passes it to the player.
        cyclePlay = CoreConfig.isCyclePlay(this);
        cyclePlayView.setSelected(cyclePlay);
        cyclePlayView.setOnClickListener(this);
        operationView = findViewById(R.id.ll_operation_view);
        operationViewHeight = getResources().getDimensionPixelSize(R.dimen.d140);
        findViewById(R.id.iv_open_more).setOnClickListener(this);

        currentTimeView = findViewById(R.id.tv_curr_time);
        totalTimeView = findViewById(R.id.tv_total_time);
        seekBar = findViewById(R.id.sb_seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());


        // The layout manager is kept in a field because onMessage scrolls through it directly.
        subtitleRecycler.setLayoutManager(layoutManager = new CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With no item animator, moving the highlight from row to row rebinds rows without change
        // animations.
        subtitleRecycler.setItemAnimator(null);
        // The adapter starts with the subtitle type saved in CoreConfig.
        subtitleAdapter = new SubtitleAdapter(this, CoreConfig.getSubtitleType(this));
        subtitleAdapter.setOnSubtitleClickListener(this);
        subtitleRecycler.setAdapter(subtitleAdapter);
        isMoreExpanded = CoreConfig.isShowPlayBar(this);
        // An open bar is restored at full height without animation; a closed one keeps the height
        // given by the layout.
        if (isMoreExpanded) {
            ViewGroup.LayoutParams params = operationView.getLayoutParams();
            params.height = operationViewHeight;
            operationView.setLayoutParams(params);
        }
    }

    /**
     * Turns milliseconds into mm:ss, or h:mm:ss from one hour up. Example: 3,725,000 ms is 3725 s,
     * so 5 s, 2 min and 1 h give "1:02:05"; 65,000 ms gives "01:05".
     */
    protected String formatTime(int time) {
        int seconds = (time / 1000) % 60;
        int minutes = (time / 1000 / 60) % 60;
        int hours = (time / 1000) / 3600;
        // The formatter appends, so without this reset each call would also return every earlier
        // time.
        timeBuilder.setLength(0);
        return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();
    }
    @Override
    protected void loadData() {
        // The screen takes a program id to fetch or a ready ProgramInfo, plus an optional media
        // entry or index and a start position in videoSt.
        String programId = getIntent().getStringExtra("programId");
        programInfo = (ProgramInfo) getIntent().getSerializableExtra("program_info");
        mediaInfo = (MediaInfo) getIntent().getSerializableExtra("media_info");
        mediaIndex = getIntent().getIntExtra("media_index", -1);
        startPosition = getIntent().getIntExtra("videoSt", 0);
        // With only an index given, the entry is taken from the program's media list, so an index
        // here needs program_info as well.
        if (mediaInfo == null && mediaIndex != -1) {
            mediaInfo = programInfo.getMediaInfoList().get(mediaIndex);
        }
        // The loading view stays up until setupSubtitles hides it or an error is shown in its
        // place.
        loadingView.showLoading();
        if (programInfo != null) {
            bindProgramInfo(programInfo);
        } else {
            loadProgramInfo(programId);
        }
    }

    void loadProgramInfo(String programId) {
        // Any earlier handle goes through dispose() and is dropped before the new one is stored, so
        // at most one request handle is kept.
        if (requestSubscription != null) {
            requestSubscription.dispose();
            requestSubscription = null;
        }
        // The callback carries this activity and the id, which the reload listeners use to call
        // loadProgramInfo again with the same id.
        requestSubscription = ApiRequests.getProgInfo(programId, new EnglishProgramInfoCallback(this, programId));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ll_subtitles:
                EventTracker.trackEvent(666013);
                // Cycles: both languages (0) -> English only (1) -> hidden (3) -> both languages
                if (subtitleMode == 0) {
                    if (subtitleRecycler.getVisibility() == View.INVISIBLE) {
                        subtitleRecycler.setVisibility(View.VISIBLE);
                    }
                    subtitleMode = 1;
                    subtitleIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_subtitle_en));
                } else if (subtitleMode == 1) {
                    if (subtitleRecycler.getVisibility() == View.VISIBLE) {
                        subtitleRecycler.setVisibility(View.INVISIBLE);
                    }
                    subtitleMode = 3;
                    subtitleIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_subtitle_hide));
                } else if (subtitleMode == 3) {
                    if (subtitleRecycler.getVisibility() == View.INVISIBLE) {
                        subtitleRecycler.setVisibility(View.VISIBLE);
                    }
                    subtitleMode = 0;
                    subtitleIconView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_subtitle_both));
                }

                // The list and the on-video controller both get the new mode, so they show the
                // same languages.
                subtitleAdapter.setViewMode(subtitleMode);
                if (videoController != null) {
                    videoController.setSubtitleMode(subtitleMode);
                }
                break;
            case R.id.ll_download:
                // Downloading goes ahead only when both storage permissions are granted; a refusal
                // only shows a toast.
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        addToDownloads();
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showToastResId(VideoEnglishActivity.this, R.string.get_permission_fail, 0);
                    }
                });
                break;
            case R.id.iv_open_more:
                ValueAnimator animator;
                // Each tap animates the whole way, from 0 to operationViewHeight or back, over 400
                // ms, and flips the flag at once rather than when the animation ends.
                if (!isMoreExpanded) {
                    animator = ValueAnimator.ofInt(0, operationViewHeight);
                    isMoreExpanded = true;
                } else {
                    animator = ValueAnimator.ofInt(operationViewHeight, 0);
                    isMoreExpanded = false;
                }
                // The same LayoutParams object is changed on every frame and set again, so the
                // view lays out at the new height.
                ViewGroup.LayoutParams params = operationView.getLayoutParams();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (int) animation.getAnimatedValue();
                        params.height = height;
                        operationView.setLayoutParams(params);
                    }
                });
                animator.setDuration(400);
                animator.start();
                // The new state is saved as soon as the animation starts.
                CoreConfig.setShowPlayBar(this, isMoreExpanded);
                break;
            case R.id.iv_collect:
                // Nothing to collect until the program has come.
                if (programInfo == null) {
                    return;
                }
                EventTracker.trackEvent(666010, "programId", programInfo.getId());
                // Collecting needs a signed-in user; otherwise the login screen opens and the
                // button's state is left as it was.
                if (!UserSession.isLoggedIn()) {
                    ToastUtils.showToastResId(this, R.string.please_login_in_first, 0);
                    startActivity(new Intent(this, UserLoginActivity.class));
                    return;
                }
                // The button flips before the request goes out and no callback is passed, so the
                // shown state does not wait for the server's answer.
                collectView.setSelected(!collectView.isSelected());
                if (collectView.isSelected()) {
                    ToastUtils.showToast(this, "收藏成功", 0);
                    ApiRequests.setCollect(programInfo.getId(), programInfo.getAssetType(), null);
                } else {
                    ToastUtils.showToast(this, "已取消收藏", 0);
                    List<String> deleteIdList = new ArrayList<>();
                    deleteIdList.add(programInfo.getId());
                    ApiRequests.deleteCollects(deleteIdList, null);
                }
                break;
            case R.id.iv_prog_share:
                // Without a program, no share dialog opens.
                if (programInfo != null) {
                    EventTracker.trackEvent(666011, "programId", programInfo.getId());
                    ShareDialog.newInstance().setShareListener(new ShareDialog.OnShareListener() {
                        @Override
                        public void onPlatformSelected(int platformType) {
                            EventTracker.trackEvent(666074, "shareType", platformType);
                            AppConfigInfo appConfigInfo = DataCache.getInstance().getAppConfig();
                            // Sharing happens only when the cached app config has a share link;
                            // otherwise picking a platform does nothing.
                            if (appConfigInfo != null && !TextUtils.isEmpty(appConfigInfo.getShareLink())) {
                                // Without a cover URL, the bundled logo is turned into a bitmap
                                // and shared in its place.
                                if (TextUtils.isEmpty(programInfo.getCover())) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.bg_share_logo_img);
                                    Bitmap bitmap = AppInfo.drawableToBitmap(drawable);
                                    AppConfig.share(VideoEnglishActivity.this, platformType,
                                            new ShareContent(appConfigInfo.getShareLink(), programInfo.getTitle(), "发现一个有趣的英语视频，快来看看吧！", bitmap), null);
                                } else {
                                    AppConfig.share(VideoEnglishActivity.this, platformType,
                                            new ShareContent(appConfigInfo.getShareLink(), programInfo.getTitle(), "发现一个有趣的英语视频，快来看看吧！", programInfo.getCover()), null);
                                }
                            }
                        }
                    }).showDialog(getSupportFragmentManager());
                }
                break;
            case R.id.iv_play_video:
                // The play button's icon is not changed here; the state listener added in
                // playVideo swaps it when the player reports playing or paused.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.resume();
                    }
                }
                break;
            case R.id.ll_cycle_play:
                EventTracker.trackEvent(666015);
                cyclePlay = !cyclePlay;
                v.setSelected(cyclePlay);
                CoreConfig.setCyclePlay(this, cyclePlay);
                // The new setting is saved and also applied to the player that is already running.
                // A player made later takes it in playVideo.
                if (videoView != null) {
                    videoView.setLooping(cyclePlay);
                }
                if (cyclePlay) {
                    ToastUtils.showToast(this, "循环播放已开启", 0);
                } else {
                    ToastUtils.showToast(this, "循环播放已关闭", 0);
                }
                break;
            case R.id.iv_before_sentence:
                if (videoView == null) {
                    break;
                }
                long currentPosition = videoView.getCurrentPosition();
                Subtitles before = SubtitleParser.findSubtitleAt(subtitleList, currentPosition);
                if (before != null) {
                    // A line's sid counts from 1 and its index in subtitleList is sid - 1, so the
                    // previous line sits at sid - 2. Example: at sid 5 the player seeks to the
                    // start of index 3. At sid 1 the index is -1 and nothing happens, as also when
                    // no line is found at the playhead.
                    int nextIndex = before.getSid() - 1 - 1;
                    if (nextIndex >= 0 && nextIndex < subtitleList.size()) {
                        subtitleAdapter.setSelectedPosition(nextIndex);
                        subtitleRecycler.smoothScrollToPosition(nextIndex);
                        Subtitles nextSubtitle = subtitleList.get(nextIndex);
                        videoView.seekTo(nextSubtitle.getSt());
                    }
                }
                break;
            case R.id.ll_sentences_cycle:
                EventTracker.trackEvent(666012, "programId", programInfo.getId());
                // The line under the playhead is captured now. onMessage keeps seeking back to it
                // until the loop is switched off. With no player yet, or no line there, onMessage
                // captures the next line played.
                singleSentenceLoop = !singleSentenceLoop;
                v.setSelected(singleSentenceLoop);
                currentSubtitle = videoView == null ? null : SubtitleParser.findSubtitleAt(subtitleList, videoView.getCurrentPosition());
                if (singleSentenceLoop) {
                    ToastUtils.showToast(this, "单句循环已开启", 0);
                } else {
                    ToastUtils.showToast(this, "单句循环已关闭", 0);
                }
                break;
            case R.id.ll_speed:
                EventTracker.trackEvent(666014);
                // The popup opens on the current speed. A choice updates the label, the controller
                // and the player, and is kept in playSpeed for a player made later.
                SpeedPopupWindow popupWindow = new SpeedPopupWindow(this, playSpeed);
                popupWindow.setOnSpeedSelectedListener(new SpeedPopupWindow.OnSpeedSelectedListener() {
                    @Override
                    public void onSpeedSelected(float speed) {
                        playSpeed = speed;
                        // The float is written the way Java prints it, so 1.5 becomes "1.5x" and 1
                        // becomes "1.0x".
                        speedText.setText(speed + "x");
                        if (videoController != null) {
                            videoController.setVideoSpeed(speed);
                        }
                        if (videoView != null) {
                            videoView.setSpeed(speed);
                        }
                    }
                });
                popupWindow.showAboveAnchor(v);
                break;
            case R.id.iv_after_sentence:
                if (videoView == null) {
                    break;
                }
                currentPosition = videoView.getCurrentPosition();
                Subtitles after = SubtitleParser.findSubtitleAt(subtitleList, currentPosition);
                if (after != null) {
                    // The next line sits at index sid, one past its own index sid - 1. Example: at
                    // sid 5 the player seeks to index 5, the sixth line; on the last line the
                    // index equals the list size and nothing happens.
                    int nextIndex = after.getSid() - 1 + 1;
                    if (nextIndex >= 0 && nextIndex < subtitleList.size()) {
                        subtitleAdapter.setSelectedPosition(nextIndex);
                        subtitleRecycler.smoothScrollToPosition(nextIndex);
                        Subtitles nextSubtitle = subtitleList.get(nextIndex);
                        videoView.seekTo(nextSubtitle.getSt());
                    }
                }
                break;
            case R.id.ll_follow_up:
                EventTracker.trackEvent(666099);
                // Follow-up needs the microphone and storage. Once they are granted, the player
                // pauses and FollowUpActivity gets the same program, index and media entry this
                // screen holds.
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if (videoView != null) {
                            videoView.pause();
                        }
                        startActivity(new Intent(VideoEnglishActivity.this, FollowUpActivity.class)
                                .putExtra("program_info", programInfo)
                                .putExtra("media_index", mediaIndex)
                                .putExtra("media_info", mediaInfo));
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showToastResId(VideoEnglishActivity.this, R.string.get_permission_fail, 0);
                    }
                });
                break;
        }
    }

    /**
     * Queues the current video with MUDownloadService unless a download task already exists under
     * its key. The key is the program id, with the media index appended as text for an entry: id
     * "abc" and index 2 give "abc2". Needs programInfo to be set.
     */
    private void addToDownloads() {
        String videoId;
        if (mediaIndex != -1) {
            videoId = programInfo.getId() + (mediaIndex);
        } else {
            videoId = programInfo.getId();
        }
        if (DownloadRepository.getInstance(VideoEnglishActivity.this).getTaskByKey(videoId) == null) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setVideoId(videoId);
            videoInfo.setAlbumId(programInfo.getId());
            videoInfo.setVideoType(programInfo.getAssetType());
            videoInfo.setCover(programInfo.getCover());
            if (mediaIndex != -1) {
                // The entry is read again from the program's list here; this local hides the field
                // of the same name.
                MediaInfo mediaInfo = programInfo.getMediaInfoList().get(mediaIndex);
                videoInfo.setName(mediaInfo.getTitle());
                videoInfo.setUrl(mediaInfo.getOriginLink());
                videoInfo.setMediaIndex(mediaIndex);
            } else {
                videoInfo.setName(programInfo.getTitle());
                videoInfo.setUrl(programInfo.getOriginLink());
            }
            Intent intent = new Intent(VideoEnglishActivity.this, MUDownloadService.class);
            intent.setAction("com.magicen.downloadmu.ACTION_START");
            intent.putExtra("downloadItem", videoInfo);
            startService(intent);
            // The program's subtitles are cached under its id; bindProgramInfo reads this cache
            // when a program comes without its own list.
            if (programInfo.getSubtitlesList() != null && !programInfo.getSubtitlesList().isEmpty()) {
                DataCache.getInstance().setSubtitles(programInfo.getId(), programInfo.getSubtitlesList());
            }
            ToastUtils.showToast(this, "加入下载列表", 0);
        } else {
            ToastUtils.showToast(this, "已在下载列表中", 0);
        }
    }

    @Override
    public void onSubtitleClick(Subtitles subtitles, int position) {
        EventTracker.trackEvent(666017);
        subtitleAdapter.setSelectedPosition(position);
        if (videoView != null) {
            videoView.seekTo(subtitles.getSt());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Setting the same adapter again makes the list rebind its rows after the configuration
        // change.
        if (subtitleRecycler != null) {
            subtitleRecycler.setAdapter(subtitleAdapter);
        }
    }
    /**
     * Shows a program, gets its subtitle lines, then hands them with the title and video URL to
     * setupSubtitles. Called from loadData, after a fetch, and again from the subtitle download
     * retry.
     */
    void bindProgramInfo(ProgramInfo info) {
        programInfo = info;
        collectView.setSelected(programInfo.isCollected());

        isMovie = programInfo.isMovies();

        // Movies hide the play container and the share and collect buttons and show the title
        // text; other programs show share and collect and hide the title text.
        if (isMovie) {
            playContainer.setVisibility(View.GONE);
            programTitleView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.GONE);
            collectView.setVisibility(View.GONE);
        } else {
            programTitleView.setVisibility(View.GONE);
            shareView.setVisibility(View.VISIBLE);
            collectView.setVisibility(View.VISIBLE);
        }

        // An entry of a multi-part program reads its lines from a local .srt file in the subtitle
        // directory, named from program id and index, e.g. "abc_2.srt" for id "abc" and index 2.
        if (mediaIndex != -1 && mediaInfo != null) {
            programTitleView.setText(mediaInfo.getTitle());
            String subDirectory = FileUtils.getSubDirectory(this, "subtitle");
            String subtitleName = info.getId() + "_" + mediaIndex + ".srt";
            File subtitleFile = new File(subDirectory, subtitleName);
            // When the file is missing, playback starts only from the download callback, and a failed
            // download shows a retry. With no subtitle URL nothing plays and the loading view stays up.
            if (!subtitleFile.exists()) {
                if (!TextUtils.isEmpty(mediaInfo.getSubtitleUrl())) {
                    DownloadTask task = new DownloadTask(mediaInfo.getSubtitleUrl(), subDirectory, subtitleName, new DownloadTask.DownloadListener() {
                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onFinished(boolean success, String savePathName) {
                            if (success) {
                                // The saved file is parsed, and playback starts from here after
                                // the download rather than from bindProgramInfo.
                                ArrayList<Subtitles> subtitles = SubtitleParser.parseSubtitles(savePathName);
                                setupSubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), subtitles);
                            } else {
                                // A tap on the failure downloads the file again.
                                loadingView.showErrorResource(R.string.loading_failure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bindProgramInfo(programInfo);
                                    }
                                });
                            }
                        }
                    });
                    task.execute();
                }
                return;
            }
            // With the file already on disk, it is parsed and playback starts at once.
            ArrayList<Subtitles> subtitles = SubtitleParser.parseSubtitles(subtitleFile.getAbsolutePath());
            setupSubtitles(mediaInfo.getTitle(), mediaInfo.getOriginLink(), subtitles);
            return;
        }
        // A single video uses the program's own lines and falls back to those cached by
        // addToDownloads; the result may still be null or empty.
        programTitleView.setText(info.getTitle());
        List<Subtitles> subtitles = info.getSubtitlesList();
        if (subtitles == null || subtitles.isEmpty()) {
            subtitles = DataCache.getInstance().getSubtitles(info.getId());
        }
        setupSubtitles(info.getTitle(), info.getOriginLink(), subtitles);
    }

    /**
     * Stores the lines for the sync loop and the list, hides the loading view and plays the video.
     * Only URLs starting with "http", which covers https, go through the mobile data check; other
     * paths play at once.
     */
    private void setupSubtitles(String title, String videoUrl, List<Subtitles> subtitles) {
        subtitleList = subtitles;
        subtitleAdapter.setSubtitles(subtitles);
        loadingView.hide();
        if (videoUrl.startsWith("http")) {
            // Ask before streaming over mobile data unless the user allowed it
            if (NetworkUtils.isMobileNetwork() && !CoreConfig.isPlayOnMobile(this)) {
                MessageDialog dialog = new MessageDialog(this, "您正在使用手机流量观看，是否继续播放？");
                // Only the positive button starts playback from this dialog.
                dialog.setPositiveButton(new MessageDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dlg) {
                        playVideo(title, videoUrl);
                    }
                });
                dialog.setTitleText("提示");
                dialog.setNegativeButton(null);
                dialog.show();
                return;
            }
        }
        playVideo(title, videoUrl);
    }

    /**
     * Attaches the shared player to this screen and starts playback and the sync loop. For a movie
     * that is not already current in VideoPlayerHolder, the start point comes from history: the
     * saved position when the same entry was left unfinished, otherwise 0.
     */
    private void playVideo(String title, String videoUrl) {
        if (isMovie && !VideoPlayerHolder.getInstance().isCurrent(programInfo, mediaIndex)) {
            // History is looked up by program id only, so the entry's index is compared before its
            // saved position is used.
            HistoryItem historyItem = HistoryManager.getInstance(this).findByVideoId(programInfo.getId());
            if (historyItem != null) {
                if (historyItem.getVideoIndex() == mediaIndex && !historyItem.isPlayCompletion()) {
                    startPosition = historyItem.getCurrentPosition();
                } else {
                    startPosition = 0;
                }
                scrollToSubtitle(startPosition);
            }
        }
        videoView = VideoPlayerHolder.getInstance().play(this, playContainer, programInfo, mediaInfo, mediaIndex);
        if (!isMovie) {
            // Non-movies use the Exo player factory and movies the Ijk one.
            videoView.setPlayerFactory(ExoMediaPlayerFactory.create());
        } else {
            videoView.setPlayerFactory(IjkPlayerFactory.create());
        }
        // For a player that already has a position, this highlights its line; at 0,
        // scrollToSubtitle does nothing.
        scrollToSubtitle(videoView.getCurrentPosition());
        videoView.setUrl(videoUrl);
        // A new controller is made on every call and wired to this activity for clicks and
        // progress.
        videoController = new VideoController(this);
        videoController.setTitle(title);
        videoController.setOnControlClickListener(this);
        videoView.setVideoController(videoController);
        videoController.setOnVideoProgressListener(this);
        // The subtitle mode and speed picked before there was a player reach it now, as the
        // cycle setting does below.
        videoController.setSubtitleMode(subtitleMode);
        videoController.setVideoSpeed(playSpeed);
        if (playSpeed != 1f) {
            videoView.setSpeed(playSpeed);
        }
        videoView.addOnVideoViewStateChangeListener(new OnVideoViewStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // Playing restarts the sync loop right away. Paused stops it. Other states leave
                // it unchanged.
                if (playState == VideoView.STATE_PLAYING) {
                    playButtonView.setImageDrawable(ContextCompat.getDrawable(VideoEnglishActivity.this, R.drawable.ic_video_pause_bottom));
                    cancelProgressMessages();
                    progressHandler.sendEmptyMessage(2184);
                } else if (playState == VideoView.STATE_PAUSED) {
                    playButtonView.setImageDrawable(ContextCompat.getDrawable(VideoEnglishActivity.this, R.drawable.ic_video_play_bottom));
                    cancelProgressMessages();
                }
            }
        });
        if (cyclePlay) {
            videoView.setLooping(true);
        }
        // Only a positive start point is handed to the player, to be applied when playback begins.
        if (startPosition > 0) {
            videoView.skipPositionWhenPlay((int) startPosition);
        }
        videoView.start();
        // The first sync tick runs 100 ms after start; the playing state also queues one at once,
        // and each tick replaces any pending one.
        progressHandler.sendEmptyMessageDelayed(2184, 100);
    }

    /**
     * Highlights and scrolls the list to the line at position, 500 ms later on the list's queue. A
     * position of 0 or less, or a place with no line, does nothing.
     */
    private void scrollToSubtitle(long position) {
        if (position > 0) {
            Subtitles subtitles = SubtitleParser.findSubtitleAt(subtitleList, position);
            if (subtitles != null) {
                subtitleRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subtitleAdapter.setSelectedPosition(subtitles.getSid() - 1);
                        subtitleRecycler.scrollToPosition(subtitles.getSid() - 1);
                    }
                }, 500);
            }
        }
    }

    // Keeps the highlighted subtitle in step with playback and schedules the next check
    @Override
    public void onMessage(Message msg) {
        // 100 ms is the polling step whenever no line's end time gives a better wait: not playing,
        // no player, between lines, or a failed check.
        long delay = 100;
        try {
            if (!(videoView == null || !videoView.isPlaying())) {
                long currentPosition = videoView.getCurrentPosition();
                Subtitles subtitles = SubtitleParser.findSubtitleAt(subtitleList, currentPosition);
                // With the loop on but nothing captured, for example after it was switched on with
                // no player, the line now playing becomes the loop line.
                if (singleSentenceLoop && currentSubtitle == null) {
                    currentSubtitle = subtitles;
                }
                if (subtitles != null || singleSentenceLoop && currentSubtitle != null) {
                    if (singleSentenceLoop) {
                        // In single-sentence mode, reaching the captured line's end time seeks
                        // back to its start, also where no line follows it, and the highlight
                        // stays on that line.
                        long loopEndPosition = currentSubtitle.getEt();
                        int start = currentSubtitle.getSt();
                        // Example: for a line from 12,000 to 15,400 ms, a tick at 15,420 ms seeks
                        // back to 12,000.
                        if (currentPosition >= loopEndPosition) {
                            videoView.seekTo(start);
                        }
                        subtitleAdapter.setSelectedPosition(currentSubtitle.getSid() - 1);
                        layoutManager.smoothScrollToPosition(subtitleRecycler, new RecyclerView.State(), currentSubtitle.getSid() - 1);
                    } else {
                        if (videoController != null) {
                            // Only in normal mode does the controller overlay get the current
                            // line.
                            videoController.setSubtitles(subtitles);
                        }
                        subtitleAdapter.setSelectedPosition(subtitles.getSid() - 1);
                        layoutManager.smoothScrollToPosition(subtitleRecycler, new RecyclerView.State(), subtitles.getSid() - 1);
                    }
                }
                if (subtitles != null) {
                    // The next tick is timed for the end of the current line. Example: the line
                    // ends at 15,400 ms and the position is 14,100 ms, so the wait is 1,300 ms; at
                    // or past the end it falls back to 100 ms.
                    delay = subtitles.getEt() - currentPosition;
                    if (delay <= 0) {
                        delay = 100;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued also after a failed check, so the loop goes on.
        if (progressHandler != null) {
            // Clearing first keeps at most one tick pending, so a tick queued by playVideo or a
            // state change is not doubled.
            cancelProgressMessages();
            progressHandler.sendEmptyMessageDelayed(2184, delay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Word translate events are only received between onResume and onPause. A non-movie pauses
        // with the screen; a movie keeps playing.
        EventBus.getDefault().unregister(this);
        if (!isMovie && videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (!isMovie && videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is saved first, while the player can still give its duration and position.
        saveHistory();
        if (requestSubscription != null) {
            requestSubscription.dispose();
            requestSubscription = null;
        }
        // Only non-movie players are released. A movie's player stays with VideoPlayerHolder,
        // without this screen's listener; a screen that took the player over has dropped it already.
        if (!isMovie && videoView != null) {
            videoView.release();
        } else if (videoView != null && videoView.getParent() == playContainer) {
            videoView.clearOnVideoViewStateChangeListeners();
        }
        cancelProgressMessages();
        // For a movie, the floating view gets the cover and a title joining program and entry
        // titles, or an empty title without an entry.
        if (isMovie) {
            String title = "";
            if (mediaInfo != null) {
                title = programInfo.getTitle() + " " + mediaInfo.getTitle();
            }
            FloatingViewManager.getInstance().dismiss();
            FloatingViewManager.getInstance().getFloatingView().setInfo(title, programInfo.getCover());
            // A tap on the floating view opens a new screen on whatever VideoPlayerHolder holds at
            // that time, which need not be this program.
            FloatingViewManager.getInstance().setFloatingViewClickListener(new FloatingViewClickListener() {
                @Override
                public void onClick(FloatingMagnetView view) {
                    EventTracker.trackEvent(666104, "programId", programInfo.getId());
                    startActivity(new Intent(VideoEnglishActivity.this, VideoEnglishActivity.class)
                            .putExtra("program_info", VideoPlayerHolder.getInstance().getProgram())
                            .putExtra("media_info", VideoPlayerHolder.getInstance().getMedia())
                            .putExtra("media_index", VideoPlayerHolder.getInstance().getPlayingIndex())
                    );
                }
            });
        }
    }

    /**
     * Records the program, the entry index and the player's duration and position in
     * HistoryManager; playVideo reads this back for movies. Without a media entry the index saved
     * is 0.
     */
    private void saveHistory() {
        if (programInfo != null && videoView != null) {
            int mediaIndex = 0;
            // The saved index comes from the media entry itself, not from the mediaIndex field,
            // which this local hides.
            if (mediaInfo != null) {
                mediaIndex = mediaInfo.getMediaIndex();
            }
            HistoryItem videoItem = new HistoryItem(programInfo.getId(), programInfo.getAssetType(),
                    programInfo.getTitle(), programInfo.getCover(), programInfo.getLevel(),
                    mediaIndex, videoView.getDuration(), videoView.getCurrentPosition());
            HistoryManager.getInstance(this).save(videoItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordTranslateEvent(WordTranslateEvent event) {
        if (videoView != null) {
            if (event.isShow) {
                videoView.pause();
            } else {
                videoView.resume();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The floating view is shown each time the screen starts; onDestroy of a movie screen
        // dismisses it and fills in its details.
        FloatingViewManager.getInstance().show();
    }

    private void cancelProgressMessages() {
        // Passing null asks the handler to drop all queued work, which here is the sync loop's
        // messages.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onProgress(int progress, int bufferPercent, int currentTime, int duration) {
        if (seekBar != null) {
            // A duration of 0 or less disables dragging, as there is nothing to seek in yet.
            if (duration > 0) {
                seekBar.setEnabled(true);
                seekBar.setProgress(progress);
            } else {
                seekBar.setEnabled(false);
            }
            // Buffer percent is scaled by 10, e.g. 40 gives 400, and from 95 up the bar is filled
            // to its max.
            if (bufferPercent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
            } else {
                seekBar.setSecondaryProgress(bufferPercent * 10);
            }
        }
        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(currentTime));
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser || videoView == null) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position, nor in drags before there is a player.
            return;
        }

        // Only the time label follows the drag; the seek itself waits for onStopTrackingTouch.
        // Example: a 120,000 ms duration with progress 250 of a max of 1000 gives 30,000 ms, shown
        // as "00:30".
        long newPosition = (videoView.getDuration() * progress) / this.seekBar.getMax();
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime((int) newPosition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (videoView == null) {
            return;
        }
        long newPosition = (videoView.getDuration() * seekBar.getProgress()) / this.seekBar.getMax();
        videoView.seekTo((int) newPosition);
        // The list is also moved to the line at the new position.
        scrollToSubtitle(newPosition);
    }

    @Override
    public void onSubtitleSwitchClick() {
        // Routes through the bottom bar button, so the controller's switch runs the same mode
        // cycle, tracking and icon change.
        findViewById(R.id.ll_subtitles).performClick();
    }

    @Override
    public void onSpeedClick(View view) {
        EventTracker.trackEvent(666014);
        SpeedPopupWindow popupWindow = new SpeedPopupWindow(this, playSpeed);
        popupWindow.setOnSpeedSelectedListener(new SpeedPopupWindow.OnSpeedSelectedListener() {
            @Override
            public void onSpeedSelected(float speed) {
                playSpeed = speed;
                speedText.setText(speed + "x");
                videoController.setVideoSpeed(speed);
                if (videoView != null) {
                    videoView.setSpeed(speed);
                }
            }
        });
        popupWindow.showAboveAnchor(view);
    }
}

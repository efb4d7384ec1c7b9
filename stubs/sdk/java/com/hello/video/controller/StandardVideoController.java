// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: the standard controller. Its views are built in code and lie
// under the subclass's layout: a bottom bar (play/pause, time, seek bar, duration, 全屏), a top bar
// in full screen (back, title), a loading spinner and a centre message for errors and the end.
// A tap shows or hides the bars; they hide by themselves 4 s into playing.
package com.hello.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hello.video.listener.OnVideoProgressListener;
import com.hello.video.player.VideoView;

import java.util.Locale;

public class StandardVideoController extends BaseVideoController implements View.OnClickListener {
    private static final int BAR_COLOR = 0x80000000;
    private static final long HIDE_DELAY = 4000;
    private static final long PROGRESS_INTERVAL = 500;

    // No initialisers: initView assigns these from the base constructor.
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView backButton;
    private TextView titleView;
    private ImageView playButton;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView fullScreenButton;
    private ProgressBar loadingView;
    private TextView centerMessage;
    private boolean showing;
    private boolean dragging;
    private OnVideoProgressListener progressListener;

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No layout of its own; subclasses may return one, laid over these views.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        Context context = getContext();
        FrameLayout chrome = new FrameLayout(context);

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(BAR_COLOR);
        backButton = newText("〈", 20);
        backButton.setPadding(dp(12), 0, dp(12), 0);
        titleView = newText("", 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        topBar.addView(backButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        chrome.addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44), Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(BAR_COLOR);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setPadding(dp(8), dp(8), dp(8), dp(8));
        currentTimeView = newText(formatTime(0), 12);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        totalTimeView = newText(formatTime(0), 12);
        fullScreenButton = newText("全屏", 14);
        fullScreenButton.setPadding(dp(12), 0, dp(12), 0);
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        bottomBar.addView(currentTimeView);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(totalTimeView);
        bottomBar.addView(fullScreenButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        chrome.addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44), Gravity.BOTTOM));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        chrome.addView(loadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        centerMessage = newText("", 14);
        centerMessage.setBackgroundColor(BAR_COLOR);
        centerMessage.setPadding(dp(16), dp(8), dp(16), dp(8));
        centerMessage.setVisibility(GONE);
        chrome.addView(centerMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Under the subclass's layout, whose views then stay on top and take their own taps.
        addView(chrome, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        centerMessage.setOnClickListener(this);
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mVideoView != null) {
                    currentTimeView.setText(formatTime(mVideoView.getDuration() * progress / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                if (mVideoView != null) {
                    mVideoView.seekTo(mVideoView.getDuration() * bar.getProgress() / bar.getMax());
                }
                show();
            }
        });
        showing = true;
        topBar.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Hears the progress every 500 ms while playing, and once on pause and at the end.
     */
    public void setOnVideoProgressListener(OnVideoProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mVideoView == null) {
            return;
        }
        if (v == this) {
            if (showing) {
                hide();
            } else {
                show();
            }
        } else if (v == playButton) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else if (mPlayState == VideoView.STATE_PAUSED) {
                mVideoView.resume();
            } else {
                mVideoView.start();
            }
            show();
        } else if (v == fullScreenButton) {
            if (mVideoView.isFullScreen()) {
                mVideoView.stopFullScreen();
            } else {
                mVideoView.startFullScreen();
            }
            show();
        } else if (v == backButton) {
            mVideoView.stopFullScreen();
        } else if (v == centerMessage) {
            // Retries after an error, plays again from the start after the end.
            mVideoView.start();
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        loadingView.setVisibility(playState == VideoView.STATE_PREPARING
                || playState == VideoView.STATE_BUFFERING ? VISIBLE : GONE);
        playButton.setImageResource(playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERING
                || playState == VideoView.STATE_BUFFERED ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        centerMessage.setVisibility(GONE);
        removeCallbacks(progressTask);
        switch (playState) {
            case VideoView.STATE_IDLE:
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                currentTimeView.setText(formatTime(0));
                totalTimeView.setText(formatTime(0));
                break;
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                post(progressTask);
                show();
                break;
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_PREPARED:
                updateProgress();
                show();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                updateProgress();
                centerMessage.setText("重新播放");
                centerMessage.setVisibility(VISIBLE);
                show();
                break;
            case VideoView.STATE_ERROR:
                centerMessage.setText("视频加载失败，点击重试");
                centerMessage.setVisibility(VISIBLE);
                show();
                break;
            default:
                break;
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        fullScreenButton.setText(playerState == VideoView.PLAYER_FULL_SCREEN ? "退出全屏" : "全屏");
        showBars(showing, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hideTask);
    }

    private void show() {
        showBars(true, true);
    }

    private void hide() {
        showBars(false, false);
    }

    /**
     * The top bar shows only in full screen. With autoHide the bars go again after 4 s of playing.
     */
    private void showBars(boolean show, boolean autoHide) {
        showing = show;
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        topBar.setVisibility(show && mPlayerState == VideoView.PLAYER_FULL_SCREEN ? VISIBLE : GONE);
        removeCallbacks(hideTask);
        if (show && autoHide && mPlayState == VideoView.STATE_PLAYING) {
            postDelayed(hideTask, HIDE_DELAY);
        }
    }

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (!dragging && mPlayState == VideoView.STATE_PLAYING) {
                hide();
            }
        }
    };

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mVideoView != null && mVideoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * progress is the position per mille of the duration, e.g. 150 s of 600 s gives 250.
     */
    private void updateProgress() {
        if (mVideoView == null) {
            return;
        }
        long duration = mVideoView.getDuration();
        long position = Math.min(mVideoView.getCurrentPosition(), duration);
        int progress = duration > 0 ? (int) (position * 1000 / duration) : 0;
        int buffer = mVideoView.getBufferedPercentage();
        if (!dragging) {
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(buffer * 10);
            currentTimeView.setText(formatTime(position));
        }
        totalTimeView.setText(formatTime(duration));
        if (progressListener != null) {
            progressListener.onProgress(progress, buffer, (int) position, (int) duration);
        }
    }

    private TextView newText(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(dp(4), 0, dp(4), 0);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

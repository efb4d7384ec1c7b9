// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: a plain player on android.media.MediaPlayer that shows the
// picture on a TextureView, keeps a controller on top of it and reports its play state and player
// state (normal / full screen) to the controller and the listeners.
package com.hello.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hello.video.controller.BaseVideoController;
import com.hello.video.listener.OnVideoViewStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoView";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    private final List<OnVideoViewStateChangeListener> listeners = new ArrayList<>();
    private FrameLayout playerContainer;
    private FitTextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private MediaPlayer player;
    private PlayerFactory playerFactory;
    private BaseVideoController controller;
    private String url;
    private int playState = STATE_IDLE;
    private int playerState = PLAYER_NORMAL;
    private boolean looping;
    private float speed = 1f;
    private float appliedSpeed = 1f;
    private long skipPosition;
    private boolean pauseWhenPrepared;
    private int bufferPercent;

    private Activity fullScreenActivity;
    private int savedOrientation;
    private int savedUiFlags;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerContainer = new FrameLayout(context);
        playerContainer.setBackgroundColor(Color.BLACK);
        playerContainer.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // In full screen the back key leaves full screen instead of the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        stopFullScreen();
                    }
                    return true;
                }
                return false;
            }
        });
        textureView = new FitTextureView(context);
        textureView.setSurfaceTextureListener(this);
        playerContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A different url drops the current playback; the next start() plays the new one.
     */
    public void setUrl(String url) {
        if (player != null && !TextUtils.equals(url, this.url)) {
            release();
        }
        this.url = url;
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        this.playerFactory = playerFactory;
    }

    /**
     * Replaces the controller over the picture and brings it up to the current states.
     */
    public void setVideoController(BaseVideoController videoController) {
        if (controller != null) {
            playerContainer.removeView(controller);
            controller.setMediaPlayer(null);
        }
        controller = videoController;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            playerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
            controller.setPlayerState(playerState);
            controller.setPlayState(playState);
        }
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * For a view handed from one screen to the next, so the old screen's listeners stop hearing.
     */
    public void clearOnVideoViewStateChangeListeners() {
        listeners.clear();
    }

    /**
     * Where the next playback starts, in ms; used once, when the player is prepared.
     */
    public void skipPositionWhenPlay(int position) {
        skipPosition = position;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * Playback speed (Android 6 and later); taken over at once while playing, else at the next
     * start.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    /**
     * From idle or error: prepares the url and plays when ready. From paused or completed: plays.
     */
    public void start() {
        if (playState == STATE_IDLE || playState == STATE_ERROR || playState == STATE_START_ABORT) {
            startPrepare();
        } else if (playState == STATE_PREPARING) {
            pauseWhenPrepared = false;
        } else if (isInPlaybackState() && !isPlaying()) {
            startPlayer();
        }
    }

    /**
     * While preparing, the playback waits paused once it is ready.
     */
    public void pause() {
        if (playState == STATE_PREPARING) {
            pauseWhenPrepared = true;
        } else if (isPlaying()) {
            player.pause();
            setKeepScreenOn(false);
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * Plays on from a pause; after completion it does nothing (start() plays again from 0).
     */
    public void resume() {
        if (playState == STATE_PREPARING) {
            pauseWhenPrepared = false;
        } else if (isInPlaybackState() && playState != STATE_PLAYBACK_COMPLETED && !isPlaying()) {
            startPlayer();
        }
    }

    /**
     * Before the player is ready the position is kept and sought once it is.
     */
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            player.seekTo((int) position);
            if (playState == STATE_PLAYBACK_COMPLETED) {
                setPlayState(STATE_PAUSED);
            }
        } else {
            skipPosition = position;
        }
    }

    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            return player.getCurrentPosition();
        }
        return skipPosition;
    }

    public long getDuration() {
        if (isInPlaybackState()) {
            return Math.max(0, player.getDuration());
        }
        return 0;
    }

    public int getBufferedPercentage() {
        return bufferPercent;
    }

    public boolean isPlaying() {
        try {
            return isInPlaybackState() && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isFullScreen() {
        return playerState == PLAYER_FULL_SCREEN;
    }

    /**
     * Moves the picture and its controller over the whole window, landscape, system bars hidden.
     */
    public void startFullScreen() {
        Activity activity = findActivity();
        if (isFullScreen() || activity == null) {
            return;
        }
        fullScreenActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        savedUiFlags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE);
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        removeView(playerContainer);
        decor.addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playerContainer.setFocusableInTouchMode(true);
        playerContainer.requestFocus();
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (!isFullScreen()) {
            return;
        }
        if (playerContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
        }
        playerContainer.setFocusableInTouchMode(false);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (fullScreenActivity != null) {
            fullScreenActivity.getWindow().getDecorView().setSystemUiVisibility(savedUiFlags);
            fullScreenActivity.setRequestedOrientation(savedOrientation);
            fullScreenActivity = null;
        }
        setPlayerState(PLAYER_NORMAL);
    }

    /**
     * Ends the playback and frees the player; the view goes back to idle and can start again.
     */
    public void release() {
        releasePlayer();
        stopFullScreen();
        skipPosition = 0;
        pauseWhenPrepared = false;
        setKeepScreenOn(false);
        setPlayState(STATE_IDLE);
    }

    private boolean isInPlaybackState() {
        return player != null && (playState == STATE_PREPARED || playState == STATE_PLAYING
                || playState == STATE_PAUSED || playState == STATE_PLAYBACK_COMPLETED
                || playState == STATE_BUFFERING || playState == STATE_BUFFERED);
    }

    private void startPrepare() {
        releasePlayer();
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "no url to play");
            setPlayState(STATE_ERROR);
            return;
        }
        player = playerFactory != null ? playerFactory.createPlayer(getContext()) : new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnVideoSizeChangedListener(this);
        // Local files are there in full; streams report their buffer as it fills.
        bufferPercent = url.startsWith("http") ? 0 : 100;
        try {
            player.setDataSource(getContext(), Uri.parse(url));
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setLooping(looping);
            setPlayState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            setPlayState(STATE_ERROR);
        }
    }

    private void startPlayer() {
        try {
            player.start();
        } catch (IllegalStateException e) {
            setPlayState(STATE_ERROR);
            return;
        }
        applySpeed();
        setKeepScreenOn(true);
        setPlayState(STATE_PLAYING);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < 23 || player == null || speed == appliedSpeed) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            appliedSpeed = speed;
        } catch (RuntimeException e) {
            Log.w(TAG, "speed " + speed + " not taken", e);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            try {
                old.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "release", e);
            }
        }
        appliedSpeed = 1f;
        bufferPercent = 0;
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
        for (OnVideoViewStateChangeListener l : new ArrayList<>(listeners)) {
            l.onPlayStateChanged(state);
        }
    }

    private void setPlayerState(int state) {
        playerState = state;
        if (controller != null) {
            controller.setPlayerState(state);
        }
        for (OnVideoViewStateChangeListener l : new ArrayList<>(listeners)) {
            l.onPlayerStateChanged(state);
        }
    }

    /**
     * The activity now showing this view: the one of its parent first, since a view kept for the
     * floating window may have been made with an earlier activity.
     */
    private Activity findActivity() {
        Activity activity = getParent() instanceof View ? toActivity(((View) getParent()).getContext()) : null;
        return activity != null ? activity : toActivity(getContext());
    }

    private static Activity toActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        setPlayState(STATE_PREPARED);
        if (skipPosition > 0) {
            mp.seekTo((int) skipPosition);
            skipPosition = 0;
        }
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            setPlayState(STATE_PAUSED);
        } else {
            startPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        setKeepScreenOn(false);
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            Log.w(TAG, "error " + what + "/" + extra + " playing " + url);
            setKeepScreenOn(false);
            setPlayState(STATE_ERROR);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(STATE_BUFFERED);
            }
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == player) {
            bufferPercent = percent;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        textureView.setVideoSize(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // The first texture is kept for the life of the view, so moving the view (full screen, the
        // floating window) keeps the picture going.
        if (surfaceTexture != null) {
            if (textureView.getSurfaceTexture() != surfaceTexture) {
                textureView.setSurfaceTexture(surfaceTexture);
            }
            return;
        }
        surfaceTexture = st;
        surface = new Surface(st);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    /**
     * Keeps the picture's aspect ratio inside the space it is given.
     */
    private static final class FitTextureView extends TextureView {
        private int videoWidth;
        private int videoHeight;

        FitTextureView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                if ((long) videoWidth * height > (long) width * videoHeight) {
                    height = (int) ((long) width * videoHeight / videoWidth);
                } else {
                    width = (int) ((long) height * videoWidth / videoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}

// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: the base of the controllers laid over a VideoView. It inflates
// the subclass's layout (getLayoutId, 0 = none) into mControllerView from the constructor, and
// hears the VideoView's play state and player state.
package com.hello.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hello.video.player.VideoView;

public abstract class BaseVideoController extends FrameLayout {
    // No initialisers below: initView runs from the constructor, before subclass fields are set.
    protected View mControllerView;
    protected VideoView mVideoView;
    protected int mPlayState;
    protected int mPlayerState;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            mControllerView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        } else {
            mControllerView = new FrameLayout(getContext());
        }
        if (mControllerView.getLayoutParams() == null) {
            addView(mControllerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(mControllerView);
        }
    }

    /**
     * Set by VideoView.setVideoController (null when the controller is replaced).
     */
    public void setMediaPlayer(VideoView videoView) {
        mVideoView = videoView;
    }

    /**
     * One of VideoView.STATE_*.
     */
    public void setPlayState(int playState) {
        mPlayState = playState;
    }

    /**
     * VideoView.PLAYER_NORMAL or PLAYER_FULL_SCREEN.
     */
    public void setPlayerState(int playerState) {
        mPlayerState = playerState;
    }
}

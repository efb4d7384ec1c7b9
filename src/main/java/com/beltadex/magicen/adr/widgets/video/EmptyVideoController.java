/*
 * Provides a player controller whose only visible extra is a loading progress bar, shown from its
 * own layout. initView finds the bar in the controller view, and setPlayState toggles it after the
 * base class has handled each playback state.
 */
package com.beltadex.magicen.adr.widgets.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import com.hello.video.controller.BaseVideoController;
import com.hello.video.player.VideoView;
import com.yaoniu.movieen.R;

public class EmptyVideoController extends BaseVideoController {

    private ProgressBar loadingBar;

    public EmptyVideoController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout from getLayoutId must contain a view with id loading, because setPlayState
        // uses this field without a null check.
        loadingBar = mControllerView.findViewById(R.id.loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_empty_video_controller;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // 根据播放状态显示或隐藏加载进度条，其他状态保持不变
        switch (playState) {
            // The bar shows only while preparing, while buffering or in the start-abort state.
            // Error, idle, playing, completed and buffered hide it, so moving from buffering to
            // playing, for example, clears the spinner.
            case VideoView.STATE_ERROR:
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_IDLE:
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARING:
                loadingBar.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_BUFFERING:
                loadingBar.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_BUFFERED:
                loadingBar.setVisibility(GONE);
                break;
            case VideoView.STATE_START_ABORT:
                loadingBar.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}

package com.beltadex.magicen.adr.widgets.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;

import com.hello.video.controller.BaseVideoController;
import com.yaoniu.movieen.R;

/**
 * Minimal controller whose only own widget is the loading bar, shown or hidden by play state.
 */
public class EmptyVideoController extends BaseVideoController {

    private ProgressBar loadingBar;

    public EmptyVideoController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        loadingBar = mControllerView.findViewById(R.id.loading);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_empty_video_controller;
    }

    @Override
    public void setPlayState(int playState) {
        // The base class handles the new state first; only then is the bar toggled.
        super.setPlayState(playState);
        // 根据播放状态显示或隐藏加载进度条，其他状态保持不变
        switch (playState) {
            case -1:
                loadingBar.setVisibility(GONE);
                break;
            case 0:
                loadingBar.setVisibility(GONE);
                break;
            case 1:
                loadingBar.setVisibility(VISIBLE);
                break;
            case 3:
                loadingBar.setVisibility(GONE);
                break;
            case 5:
                loadingBar.setVisibility(GONE);
                break;
            case 6:
                loadingBar.setVisibility(VISIBLE);
                break;
            case 7:
                loadingBar.setVisibility(GONE);
                break;
            case 8:
                loadingBar.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}

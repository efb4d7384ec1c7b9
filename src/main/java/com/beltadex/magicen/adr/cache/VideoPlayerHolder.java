/*
 * Singleton that keeps one VideoView alive across pages. play reuses it when the same program id
 * and media index are asked for again; otherwise it releases the old view and creates a new one
 * for the given Activity. In both cases it then moves the view into the requested container and
 * records the program, media and index. Callers must work with the returned view.
 */
package com.beltadex.magicen.adr.cache;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.hello.video.player.VideoView;

/**
 * 保留一个播放器：同一节目同一集再次打开时继续用它（移到新页面的容器里），换节目时释放旧的
 */
public class VideoPlayerHolder {
    private static VideoPlayerHolder instance;

    private VideoView videoView;
    private ProgramInfo program;
    private MediaInfo media;
    private int playingIndex;

    private VideoPlayerHolder() {
    }

    public static synchronized VideoPlayerHolder getInstance() {
        if (instance == null) {
            instance = new VideoPlayerHolder();
        }
        return instance;
    }

    public boolean isCurrent(ProgramInfo program, int mediaIndex) {
        // Matches only on program id and index; the media object is not compared.
        return videoView != null && this.program != null && program != null
                && TextUtils.equals(this.program.getId(), program.getId()) && playingIndex == mediaIndex;
    }

    public VideoView play(Activity activity, ViewGroup container, ProgramInfo program, MediaInfo media, int mediaIndex) {
        if (!isCurrent(program, mediaIndex)) {
            if (videoView != null) {
                videoView.release();
            }
            // The view is bound to this Activity, so a reused view keeps the context of the page
            // that first created it.
            videoView = new VideoView(activity);
        } else {
            // 交给新页面继续播放：旧页面的状态监听不再收到回调，新页面随后登记自己的
            videoView.clearOnVideoViewStateChangeListeners();
        }
        ViewGroup parent = (ViewGroup) videoView.getParent();
        // Adding a view that still has a parent would throw, so it is detached from the old page's
        // container first; a view already in this container stays put.
        if (parent != container) {
            if (parent != null) {
                parent.removeView(videoView);
            }
            container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Recorded after the view is placed, so the next isCurrent call matches this request.
        this.program = program;
        this.media = media;
        this.playingIndex = mediaIndex;
        return videoView;
    }

    public ProgramInfo getProgram() {
        return program;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }
}

// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: state changes of a VideoView.
package com.hello.video.listener;

public interface OnVideoViewStateChangeListener {
    /**
     * VideoView.PLAYER_NORMAL (10) or PLAYER_FULL_SCREEN (11).
     */
    void onPlayerStateChanged(int playerState);

    /**
     * One of VideoView.STATE_* (-1 error ... 8 start abort).
     */
    void onPlayStateChanged(int playState);
}

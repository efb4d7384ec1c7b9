// Stand-in for the hello.video player library (a DKPlayer-style player), whose source is not in the
// tree and which no registry serves: progress ticks from StandardVideoController while playing.
package com.hello.video.listener;

public interface OnVideoProgressListener {
    /**
     * progress is position per mille of duration (0..1000), bufferPercent 0..100, times in ms.
     */
    void onProgress(int progress, int bufferPercent, int currentTime, int duration);
}

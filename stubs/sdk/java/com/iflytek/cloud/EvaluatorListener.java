// Stand-in for the iFlytek speech evaluation SDK (com.iflytek.cloud), which no registry serves:
// the callbacks of one SpeechEvaluator.startEvaluating session, all on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface EvaluatorListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    /**
     * isLast is true on the one result of a session with result_level "complete".
     */
    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}

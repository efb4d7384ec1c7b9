// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the answer to
// SpeechEvaluator.createEvaluator (0 = ready).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}

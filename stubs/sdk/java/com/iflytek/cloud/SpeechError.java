// Stand-in for the iFlytek speech evaluation SDK (com.iflytek.cloud), which no registry serves:
// the error handed to EvaluatorListener.onError.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private static final long serialVersionUID = 1L;

    public SpeechError(int errorCode, String description) {
        super(description + " (错误码:" + errorCode + ")");
    }
}

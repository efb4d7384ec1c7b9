// Stand-in for the iFlytek speech evaluation SDK (com.iflytek.cloud), which no registry serves:
// one evaluation result, the ISE XML string.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the SDK's
// one-time set-up (params such as "appid=..."). Offline there is nothing to sign in to; the
// evaluator works whether or not this was called.
package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

public class SpeechUtility {
    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            Log.i("SpeechUtility", "created with " + params);
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}

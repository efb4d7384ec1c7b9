// Stand-in for the Umeng analytics SDK (com.umeng.analytics), whose served jar does not pass the
// verifier under Robolectric: events are written to the log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> params) {
        Log.i("MobclickAgent", "event " + eventId + " " + params);
    }
}

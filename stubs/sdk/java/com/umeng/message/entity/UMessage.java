// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves: one push message.
// Public fields so Gson can fill it from the JSON the push channels carry in the extra "body".
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";

    public String msg_id;
    public String title;
    public String text;
    /**
     * What a click does: go_app, go_url or go_activity.
     */
    public String after_open;
    /**
     * Full class name opened for go_activity.
     */
    public String activity;
    public String url;
    public Map<String, String> extra;

    public UMessage() {
    }
}

/*
 * Handler that holds its callback only through a weak reference, so queued messages do not keep
 * the callback alive. Once the callback has been collected, arriving messages are dropped.
 */
package com.beltadex.magicen.adr.ui.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 防止发生内存泄露
 */

public class WeakHandler extends Handler {

    private final WeakReference<MessageCallback> callbackRef;

    public WeakHandler(MessageCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = callbackRef.get();
        if (callback != null && msg != null) {
            callback.onMessage(msg);
        }
    }

    public interface MessageCallback {

        void onMessage(Message message);
    }
}

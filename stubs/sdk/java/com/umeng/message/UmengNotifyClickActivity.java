// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves: the landing
// activity for clicks on vendor-channel notifications. It reads the message JSON from the intent
// extra "body" (PushAgent.EXTRA_BODY) and hands the intent to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dispatchMessage(intent);
    }

    /**
     * Called with the click intent when it carries a message; subclasses read "body" from it.
     */
    public void onMessage(Intent intent) {
        Log.d("UmengPush", "onMessage " + (intent == null ? null : intent.getStringExtra(PushAgent.EXTRA_BODY)));
    }

    private void dispatchMessage(Intent intent) {
        if (intent != null && intent.getStringExtra(PushAgent.EXTRA_BODY) != null) {
            onMessage(intent);
        }
    }
}

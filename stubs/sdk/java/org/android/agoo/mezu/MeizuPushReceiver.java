// Stand-in for the Umeng vendor push channel for Meizu phones (org.android.agoo.mezu), which no
// registry serves: the receiver for the Flyme push broadcasts. A broadcast that carries a message
// as JSON in the extra "body" is handed to PushAgent, which gives it to the click handler.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.PushAgent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String body = intent.getStringExtra(PushAgent.EXTRA_BODY);
        Log.i("UmengPush", "Meizu push " + intent.getAction() + (body != null ? " " + body : ""));
        if (body != null) {
            PushAgent.getInstance(context).deliverMessage(body);
        }
    }
}

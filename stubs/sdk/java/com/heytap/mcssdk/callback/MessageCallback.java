// Stand-in for the OPPO (HeyTap) push SDK, which no registry serves: the callback the bundled
// dispatchers deliver typed messages to.
package com.heytap.mcssdk.callback;

import android.content.Context;

import com.heytap.mcssdk.message.CommandMessage;
import com.heytap.mcssdk.message.SptDataMessage;
import com.heytap.mcssdk.message.StatusMessage;

/**
 * One overload per message type, so each dispatcher calls the one matching its cast.
 */
public interface MessageCallback {
    void handle(Context context, CommandMessage message);

    void handle(Context context, SptDataMessage message);

    void handle(Context context, StatusMessage message);
}

// Stand-in for the OPPO (HeyTap) push SDK, which no registry serves: the dispatcher interface the
// bundled dispatch/*MessageDispatcher classes implement.
package com.heytap.mcssdk.dispatch;

import android.content.Context;

import com.heytap.mcssdk.callback.MessageCallback;
import com.heytap.mcssdk.message.BaseMessage;

/**
 * Hands one message to the callback when the message is of the dispatcher's type.
 */
public interface MessageDispatcher {
    void dispatch(Context context, BaseMessage message, MessageCallback callback);
}

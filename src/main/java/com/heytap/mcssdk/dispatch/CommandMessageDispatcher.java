/*
 * Passes a message to the callback, cast to CommandMessage, only when its type code is 4098. A
 * null message, any other code or a null callback is ignored.
 */
package com.heytap.mcssdk.dispatch;

import android.content.Context;

import com.heytap.mcssdk.message.BaseMessage;
import com.heytap.mcssdk.message.CommandMessage;
import com.heytap.mcssdk.callback.MessageCallback;

public final class CommandMessageDispatcher implements MessageDispatcher {

    @Override
    public final void dispatch(Context context, BaseMessage message, MessageCallback callback) {
        if (message == null) {
            return;
        }
        if (message.getType() == 4098) {
            CommandMessage cmd = (CommandMessage) message;
            if (callback != null) {
                callback.handle(context, cmd);
            }
        }
    }
}

/*
 * Hands a message to the callback as a StatusMessage when its type code is 4105. A null message,
 * any other code or a null callback means nothing happens.
 */
package com.heytap.mcssdk.dispatch;

import android.content.Context;

import com.heytap.mcssdk.message.BaseMessage;
import com.heytap.mcssdk.message.StatusMessage;
import com.heytap.mcssdk.callback.MessageCallback;

public final class StatusMessageDispatcher implements MessageDispatcher {

    @Override
    public final void dispatch(Context context, BaseMessage message, MessageCallback callback) {
        if (message == null) {
            return;
        }
        if (message.getType() == 4105) {
            StatusMessage status = (StatusMessage) message;
            if (callback != null) {
                callback.handle(context, status);
            }
        }
    }
}

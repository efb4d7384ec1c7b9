/*
 * Forwards messages whose type code is 4103, the value SptDataMessage.getType returns, to the
 * callback as SptDataMessage. A null message, any other code or a null callback produces no call.
 */
package com.heytap.mcssdk.dispatch;

import android.content.Context;

import com.heytap.mcssdk.message.BaseMessage;
import com.heytap.mcssdk.message.SptDataMessage;
import com.heytap.mcssdk.callback.MessageCallback;

public final class SptDataMessageDispatcher implements MessageDispatcher {

    @Override
    public final void dispatch(Context context, BaseMessage message, MessageCallback callback) {
        if (message == null) {
            return;
        }
        if (message.getType() == 4103) {
            SptDataMessage sptDataMessage = (SptDataMessage) message;
            if (callback != null) {
                callback.handle(context, sptDataMessage);
            }
        }
    }
}

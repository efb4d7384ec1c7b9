// Stand-in for the OPPO (HeyTap) push SDK, which no registry serves: a push status report delivered
// by StatusMessageDispatcher.
package com.heytap.mcssdk.message;

public class StatusMessage extends BaseMessage {

    @Override
    public int getType() {
        // StatusMessageDispatcher casts only messages reporting 4105.
        return 4105;
    }

    @Override
    public String toString() {
        return "StatusMessage{messageId=" + getMessageId() + ", content='" + getContent() + "'}";
    }
}

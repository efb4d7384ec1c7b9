// Stand-in for the OPPO (HeyTap) push SDK, which no registry serves: a command answer (register,
// unregister, ...) delivered by CommandMessageDispatcher.
package com.heytap.mcssdk.message;

public class CommandMessage extends BaseMessage {

    @Override
    public int getType() {
        // CommandMessageDispatcher casts only messages reporting 4098.
        return 4098;
    }

    @Override
    public String toString() {
        return "CommandMessage{messageId=" + getMessageId() + ", content='" + getContent() + "'}";
    }
}

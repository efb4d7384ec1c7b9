/*
 * A message carrying a global id, app id, content text and description, with type code 4103, so
 * SptDataMessageDispatcher routes it. Only the global id has a getter; the other fields are
 * written through setters and read back only in toString.
 */
package com.heytap.mcssdk.message;

public class SptDataMessage extends BaseMessage {
    private String globalId;
    private String appId;
    private String msgContent;
    private String description;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }
    @Override
    public int getType() {
        return 4103;
    }

    @Override
    public String toString() {
        // Prints msgContent, not the content field inherited from BaseMessage.
        return "SptDataMessage{" +
                "mGlobalID='" + globalId + '\'' +
                ", mContent='" + msgContent + '\'' +
                ", mDescription='" + description + '\'' +
                ", mAppID='" + appId + '\'' +
                '}';
    }
}

/*
 * Common message fields (id, content, task id) plus an abstract getType, whose fixed code the
 * dispatchers check before casting. Content starts empty rather than null until setContent
 * replaces it.
 */
package com.heytap.mcssdk.message;

public abstract class BaseMessage {

    private int messageId;
    private String content = "";
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }


    public int getMessageId() {
        return this.messageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public abstract int getType();
}

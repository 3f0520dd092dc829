/*
 * Reports one stage of saving a question, from start to success or failure, with a content string.
 */
package com.campus.specialexamination.interceptor;

public class ISaveQuestionEvent {
    public enum ISaveStatus {
        start,
        saving,
        fail,
        success
    }

    /**
     * The "" default is always replaced by the constructor argument, which may be null.
     */
    private String content = "";
    private ISaveStatus status;

    public ISaveQuestionEvent(String content, ISaveStatus status) {
        this.content = content;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public ISaveStatus getStatus() {
        return status;
    }
}

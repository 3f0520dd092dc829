/*
 * Carries a message-event kind from the nested enum with either one message or a list of messages.
 * Each constructor fills only one payload and leaves the other null, and there are no setters.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyMessage;

import java.util.List;

/**
 * 模块描述：这里是跟消息相关的回调接口
 */
public class IChatEvent {
    public enum eMsgType {
        on_receive_earlywarning, on_receive, on_send_start, on_send_fail, on_send_succeful, on_histroy_msg
    }

    private StudyMessage message;
    private eMsgType type;
    private List<StudyMessage> messagesList;

    public IChatEvent(StudyMessage message, eMsgType type) {
        this.message = message;
        this.type = type;
    }

    /**
     * List form; getMessage returns null for events built this way.
     */
    public IChatEvent(List<StudyMessage> messagesList, eMsgType type) {
        this.messagesList = messagesList;
        this.type = type;
    }

    public StudyMessage getMessage() {
        return message;
    }

    public List<StudyMessage> getMessagesList() {
        return messagesList;
    }

    public eMsgType getType() {
        return type;
    }
}

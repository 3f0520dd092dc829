/*
 * Carries a send-related message kind from the nested enum with either one message or a message
 * list, plus a needShow flag that defaults to true. setNeedShow returns this, so it can be chained
 * onto construction.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyMessage;

import java.util.List;

public class NotifySendEvent {
    public enum eMsgType {
        on_receive, on_send_start, on_send_fail, on_send_succeful, on_histroy_msg
    }

    private StudyMessage message;
    private eMsgType type;
    private List<StudyMessage> messagesList;
    private boolean needShow = true;
    public NotifySendEvent(StudyMessage message, eMsgType type) {
        this.message = message;
        this.type = type;
    }

    /**
     * List form; getMessage returns null for events built this way.
     */
    public NotifySendEvent(List<StudyMessage> messagesList, eMsgType type) {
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

    public boolean isNeedShow() {
        return needShow;
    }

    /**
     * e.g. new NotifySendEvent(msg, on_send_fail).setNeedShow(false) yields an event whose
     * isNeedShow is false.
     */
    public NotifySendEvent setNeedShow(boolean needShow) {
        this.needShow = needShow;
        return this;
    }
}

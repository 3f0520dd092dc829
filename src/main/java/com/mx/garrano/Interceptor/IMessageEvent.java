/*
 * Carries a message action from the nested enum with at most one payload (a message, a jid string,
 * or none), chosen by constructor. The object has no setters.
 */
package com.mx.garrano.Interceptor;

import com.mx.garrano.model.StudyMessage;

public class IMessageEvent {
    public enum eMsgExecution {
        on_ya_notify_readed, on_finish_warning_notify, on_read, on_del, on_clear
    }

    private eMsgExecution type;
    private StudyMessage message;
    private String jid;

    public IMessageEvent(eMsgExecution type) {
        this.type = type;
    }

    public IMessageEvent(StudyMessage message, eMsgExecution type) {
        this.message = message;
        this.type = type;
    }

    /**
     * jid-carrying form; getMessage returns null for events built this way.
     */
    public IMessageEvent(String jid, eMsgExecution type) {
        this.type = type;
        this.jid = jid;
    }


    public String getJid() {
        return jid;
    }

    public StudyMessage getMessage() {
        return message;
    }

    public eMsgExecution getType() {
        return type;
    }
}

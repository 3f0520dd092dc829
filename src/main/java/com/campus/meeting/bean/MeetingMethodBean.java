/*
 * A name and value string pair listed in MeetRoomBean; its only constructor takes both values, so
 * no instance can be created without them.
 */
package com.campus.meeting.bean;

import java.io.Serializable;

public class MeetingMethodBean implements Serializable {
    private String method_name;
    private String method_value;

    public MeetingMethodBean(String name, String value) {
        this.method_name = name;
        this.method_value = value;
    }

    public String getMethod_name() {
        return method_name;
    }

    public String getMethod_value() {
        return method_value;
    }

    public void setMethod_name(String method_name) {
        this.method_name = method_name;
    }

    public void setMethod_value(String method_value) {
        this.method_value = method_value;
    }
}

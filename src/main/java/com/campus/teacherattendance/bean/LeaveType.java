package com.campus.teacherattendance.bean;

import java.io.Serializable;

/**
 * A leave type from getAskLeaveTypeForTeacher.action (also the statuslist of a LeaveArticle).
 */
public class LeaveType implements Serializable {
    /**
     * Both fields start empty rather than null, though a setter can still store null.
     */
    private String code = "";
    private String name = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

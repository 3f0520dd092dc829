/*
 * Serializable container for two MeetingBean lists, allmeetinglist and mymeetinglist, plus a
 * limit_status string, with plain accessors only. Each list stays null until its setter runs, so
 * callers must handle a missing list.
 */
package com.campus.meeting.bean;

import java.io.Serializable;
import java.util.List;

public class HomeMeetingData implements Serializable {
    private List<MeetingBean> allmeetinglist;
    private List<MeetingBean> mymeetinglist;
    private String limit_status;

    public List<MeetingBean> getAllmeetinglist() {
        return allmeetinglist;
    }

    public String getLimit_status() {
        return limit_status;
    }

    public List<MeetingBean> getMymeetinglist() {
        return mymeetinglist;
    }

    public void setAllmeetinglist(List<MeetingBean> allmeetinglist) {
        this.allmeetinglist = allmeetinglist;
    }

    public void setLimit_status(String limit_status) {
        this.limit_status = limit_status;
    }

    public void setMymeetinglist(List<MeetingBean> mymeetinglist) {
        this.mymeetinglist = mymeetinglist;
    }
}

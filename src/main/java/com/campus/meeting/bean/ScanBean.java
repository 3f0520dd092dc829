/*
 * Holds one room's name and uuid with a list of MeetingBean entries; plain accessors only, and the
 * list is null until set.
 */
package com.campus.meeting.bean;

import java.io.Serializable;
import java.util.List;

public class ScanBean implements Serializable {
    /**
     * Same element type as the lists in HomeMeetingData.
     */
    private List<MeetingBean> allmeetinglist;
    private String meeting_room_name;
    private String meeting_room_uuid;

    public List<MeetingBean> getAllmeetinglist() {
        return allmeetinglist;
    }

    public String getMeeting_room_name() {
        return meeting_room_name;
    }

    public String getMeeting_room_uuid() {
        return meeting_room_uuid;
    }

    public void setAllmeetinglist(List<MeetingBean> allmeetinglist) {
        this.allmeetinglist = allmeetinglist;
    }

    public void setMeeting_room_name(String meeting_room_name) {
        this.meeting_room_name = meeting_room_name;
    }

    public void setMeeting_room_uuid(String meeting_room_uuid) {
        this.meeting_room_uuid = meeting_room_uuid;
    }
}

/*
 * Describes one meeting room: its name, uuid and qrcode strings, a list of MeetingMethodBean name
 * and value options, and a list of MeetRoomTimeBean entries, each with a start, an end and a
 * meeting uuid. The class has only plain accessors, and both lists are null until set.
 */
package com.campus.meeting.bean;

import java.io.Serializable;
import java.util.List;

public class MeetRoomBean implements Serializable {
    private String meeting_qrcode;
    private String meeting_room_name;
    private String meeting_room_uuid;
    private List<MeetingMethodBean> meeting_method_list;
    private List<MeetRoomTimeBean> meeting_list;
    /**
     * The accessors are isSelect and setSelect; the flag starts false and, being a plain field, is
     * serialized with the rest of the bean.
     */
    private boolean isSelect;

    public List<MeetRoomTimeBean> getMeeting_list() {
        return meeting_list;
    }

    public List<MeetingMethodBean> getMeeting_method_list() {
        return meeting_method_list;
    }

    public String getMeeting_qrcode() {
        return meeting_qrcode;
    }

    public String getMeeting_room_name() {
        return meeting_room_name;
    }

    public String getMeeting_room_uuid() {
        return meeting_room_uuid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setMeeting_list(List<MeetRoomTimeBean> meeting_list) {
        this.meeting_list = meeting_list;
    }

    public void setMeeting_method_list(List<MeetingMethodBean> meeting_method_list) {
        this.meeting_method_list = meeting_method_list;
    }

    public void setMeeting_qrcode(String meeting_qrcode) {
        this.meeting_qrcode = meeting_qrcode;
    }

    public void setMeeting_room_name(String meeting_room_name) {
        this.meeting_room_name = meeting_room_name;
    }

    public void setMeeting_room_uuid(String meeting_room_uuid) {
        this.meeting_room_uuid = meeting_room_uuid;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}

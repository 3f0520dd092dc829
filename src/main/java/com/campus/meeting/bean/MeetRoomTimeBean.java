/*
 * Pairs a meeting uuid with start and end values held as longs; both longs stay 0 until set, and
 * the class has only plain accessors.
 */
package com.campus.meeting.bean;

import java.io.Serializable;

public class MeetRoomTimeBean implements Serializable {
    private long end_timelong;
    private long start_timelong;
    private String meeting_uuid;

    public long getEnd_timelong() {
        return end_timelong;
    }

    public String getMeeting_uuid() {
        return meeting_uuid;
    }

    public long getStart_timelong() {
        return start_timelong;
    }

    public void setEnd_timelong(long end_timelong) {
        this.end_timelong = end_timelong;
    }

    public void setMeeting_uuid(String meeting_uuid) {
        this.meeting_uuid = meeting_uuid;
    }

    public void setStart_timelong(long start_timelong) {
        this.start_timelong = start_timelong;
    }
}

/*
 * Holds the full details of one meeting as a Serializable object: room, place and location
 * strings, host and creator, time values as longs, sign-in counts, face data and a list of
 * SummaryBean records. Besides plain getters and setters, four predicates turn string flags into
 * yes or no answers by exact string comparison, and setSigned updates one of those flags. A flag
 * left null matches none of the compared strings, so the predicates return false for it instead of
 * throwing.
 */
package com.campus.meeting.bean;

import com.campus.face.bean.FaceInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * 会议实体
 */
public class DetailBean implements Serializable {
    private String advance_time;
    /**
     * Read by both isCanCancel and isCanEdit; only "1" makes them true.
     */
    private String cancel_status;
    private String create_usercode;
    private String create_username;
    /**
     * Time values are kept as longs; like the int counts, they stay 0 when never set.
     */
    private long currenttimelong;
    private long end_timelong;
    /**
     * Serializing a bean whose face_data is not null needs FaceInfoBean to be Serializable as
     * well.
     */
    private FaceInfoBean face_data;
    /**
     * Read only by isNoSign, together with meeting_secret.
     */
    private String haveme;
    private String limit_status;
    private String host_usercode;
    private String host_username;
    private String meeting_content;
    private String meeting_room_distance;
    private String meeting_place;
    private String meeting_qrcode;
    private String meeting_room_latitude;
    private String meeting_room_longitude;
    private String meeting_room_name;
    private String meeting_room_uuid;
    private String meeting_mac;
    /**
     * isNoSign is true when this is "1" and haveme is "0".
     */
    private String meeting_secret;
    /**
     * isNoSign is true for the values "3" and "4".
     */
    private String meeting_status;
    private String meeting_name;
    private String meeting_uuid;
    /**
     * Both isCanAddOrEditSummary and isNoSign accept "" or "0" here; null matches neither.
     */
    private String sign_method;
    /**
     * "1" makes isCanAddOrEditSummary and isNoSign true, and setSigned writes that value.
     */
    private String sign_status;
    private int signed_num;
    private long start_timelong;
    private int total_num;
    /**
     * Same SummaryBean type that SummaryActivity edits; null until set.
     */
    private List<SummaryBean> meeting_summary_list;

    public String getAdvance_time() {
        return advance_time;
    }

    public String getCancel_status() {
        return cancel_status;
    }

    public String getCreate_usercode() {
        return create_usercode;
    }

    public String getCreate_username() {
        return create_username;
    }

    public long getCurrenttimelong() {
        return currenttimelong;
    }

    public long getEnd_timelong() {
        return end_timelong;
    }

    public FaceInfoBean getFace_data() {
        return face_data;
    }

    public String getHaveme() {
        return haveme;
    }

    public String getLimit_status() {
        return limit_status;
    }

    public String getHost_usercode() {
        return host_usercode;
    }

    public String getHost_username() {
        return host_username;
    }

    public String getMeeting_content() {
        return meeting_content;
    }

    public String getMeeting_room_distance() {
        return meeting_room_distance;
    }

    public String getMeeting_place() {
        return meeting_place;
    }

    public String getMeeting_qrcode() {
        return meeting_qrcode;
    }

    public String getMeeting_room_latitude() {
        return meeting_room_latitude;
    }

    public String getMeeting_room_longitude() {
        return meeting_room_longitude;
    }

    public String getMeeting_room_name() {
        return meeting_room_name;
    }

    public String getMeeting_room_uuid() {
        return meeting_room_uuid;
    }

    public String getMeeting_mac() {
        return meeting_mac;
    }

    public String getMeeting_secret() {
        return meeting_secret;
    }

    public String getMeeting_status() {
        return meeting_status;
    }

    public String getMeeting_name() {
        return meeting_name;
    }

    public String getMeeting_uuid() {
        return meeting_uuid;
    }

    public String getSign_method() {
        return sign_method;
    }

    public String getSign_status() {
        return sign_status;
    }

    public int getSigned_num() {
        return signed_num;
    }

    public long getStart_timelong() {
        return start_timelong;
    }

    public int getTotal_num() {
        return total_num;
    }

    public List<SummaryBean> getMeeting_summary_list() {
        return meeting_summary_list;
    }

    /**
     * True if any one of three checks holds: sign_status "1", sign_method "", or sign_method "0".
     * For example, sign_status "0" with sign_method "2" gives false, and the same bean after
     * setSigned gives true.
     */
    public boolean isCanAddOrEditSummary() {
        return "1".equals(sign_status) || "".equals(sign_method) || "0".equals(sign_method);
    }

    public boolean isNoSign() {
        // True if any of these holds: meeting_status "3" or "4"; sign_status "1"; meeting_secret
        // "1" together with haveme "0"; sign_method "" or "0". For example, meeting_secret "1",
        // haveme "1", meeting_status "2", sign_status "0" and sign_method "2" give false, and
        // changing haveme to "0" makes it true.
        return  "3".equals(meeting_status) || "4".equals(meeting_status) || "1".equals(sign_status) || ("1".equals(meeting_secret) && "0".equals(haveme)) || "".equals(sign_method) || "0".equals(sign_method);
    }

    /**
     * Only the exact string "1" counts.
     */
    public boolean isCanCancel() {
        return "1".equals(cancel_status);
    }

    /**
     * Uses the same single check as isCanCancel, so the two always agree.
     */
    public boolean isCanEdit() {
        return "1".equals(cancel_status);
    }

    public void setAdvance_time(String advance_time) {
        this.advance_time = advance_time;
    }

    public void setCancel_status(String cancel_status) {
        this.cancel_status = cancel_status;
    }

    public void setCreate_usercode(String create_usercode) {
        this.create_usercode = create_usercode;
    }

    public void setCreate_username(String create_username) {
        this.create_username = create_username;
    }

    public void setCurrenttimelong(long currenttimelong) {
        this.currenttimelong = currenttimelong;
    }

    public void setEnd_timelong(long end_timelong) {
        this.end_timelong = end_timelong;
    }

    public void setFace_data(FaceInfoBean face_data) {
        this.face_data = face_data;
    }

    public void setHaveme(String haveme) {
        this.haveme = haveme;
    }

    public void setLimit_status(String limit_status) {
        this.limit_status = limit_status;
    }

    public void setHost_usercode(String host_usercode) {
        this.host_usercode = host_usercode;
    }

    public void setHost_username(String host_username) {
        this.host_username = host_username;
    }

    public void setMeeting_content(String meeting_content) {
        this.meeting_content = meeting_content;
    }

    public void setMeeting_room_distance(String meeting_room_distance) {
        this.meeting_room_distance = meeting_room_distance;
    }

    public void setMeeting_place(String meeting_place) {
        this.meeting_place = meeting_place;
    }

    public void setMeeting_qrcode(String meeting_qrcode) {
        this.meeting_qrcode = meeting_qrcode;
    }

    public void setMeeting_room_latitude(String meeting_room_latitude) {
        this.meeting_room_latitude = meeting_room_latitude;
    }

    public void setMeeting_room_longitude(String meeting_room_longitude) {
        this.meeting_room_longitude = meeting_room_longitude;
    }

    public void setMeeting_room_name(String meeting_room_name) {
        this.meeting_room_name = meeting_room_name;
    }

    public void setMeeting_room_uuid(String meeting_room_uuid) {
        this.meeting_room_uuid = meeting_room_uuid;
    }

    public void setMeeting_mac(String meeting_mac) {
        this.meeting_mac = meeting_mac;
    }

    public void setMeeting_secret(String meeting_secret) {
        this.meeting_secret = meeting_secret;
    }

    public void setMeeting_status(String meeting_status) {
        this.meeting_status = meeting_status;
    }

    public void setMeeting_name(String meeting_name) {
        this.meeting_name = meeting_name;
    }

    public void setMeeting_uuid(String meeting_uuid) {
        this.meeting_uuid = meeting_uuid;
    }

    public void setSign_method(String sign_method) {
        this.sign_method = sign_method;
    }

    public void setSign_status(String sign_status) {
        this.sign_status = sign_status;
    }

    /**
     * Writes "1" into sign_status, which from then on makes isCanAddOrEditSummary and isNoSign
     * return true.
     */
    public void setSigned() {
        this.sign_status = "1";
    }

    public void setSigned_num(int signed_num) {
        this.signed_num = signed_num;
    }

    public void setStart_timelong(long start_timelong) {
        this.start_timelong = start_timelong;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setMeeting_summary_list(List<SummaryBean> meeting_summary_list) {
        this.meeting_summary_list = meeting_summary_list;
    }
}

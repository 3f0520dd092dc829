/*
 * Holds one meeting summary: its text, a comma-separated imgpath string, a creation time as a
 * long, an id, and the author's code and name. SummaryActivity receives it as a Serializable
 * intent extra, fills its editor from content, and splits imgpath on commas to get the picture
 * list.
 */
package com.campus.meeting.bean;

import java.io.Serializable;

public class SummaryBean implements Serializable {
    private String content;
    private long create_timelong;
    /**
     * Comma-separated; SummaryActivity skips empty pieces, so "a.jpg," yields only a.jpg.
     */
    private String imgpath;
    private String summaryid;
    private String usercode;
    private String username;

    public String getContent() {
        return content;
    }

    public long getCreate_timelong() {
        return create_timelong;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getSummaryid() {
        return summaryid;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public void setCreate_timelong(long create_timelong) {
        this.create_timelong = create_timelong;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setSummaryid(String summaryid) {
        this.summaryid = summaryid;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

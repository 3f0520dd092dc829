/*
 * Serializable, mutable holder for one trace: a uuid, a picture URL, start and end time values,
 * and the user's name and code, each with a plain getter and setter and no checks.
 */
package com.campus.trace.bean;

import java.io.Serializable;

public class TraceRecord implements Serializable{
    /**
     * Both time fields are primitive longs, so they read as 0 until their setters are called; the
     * string fields stay null until set.
     */
    private long end_timelong;
    private String trace_pic_url;
    private String trace_uuid;
     private long start_timelong;
    private  String username;
    private  String usercode;
    public long getEnd_timelong() {
        return end_timelong;
    }



    public long getStart_timelong() {
        return start_timelong;
    }

    public String getTrace_pic_url() {
        return trace_pic_url;
    }


    public String getTrace_uuid() {
        return trace_uuid;
    }


    public String getUsercode() {
        return usercode;
    }



    public String getUsername() {
        return username;
    }


    public void setEnd_timelong(long end_timelong) {
        this.end_timelong = end_timelong;
    }


    public void setStart_timelong(long start_timelong) {
        this.start_timelong = start_timelong;
    }

    public void setTrace_pic_url(String trace_pic_url) {
        this.trace_pic_url = trace_pic_url;
    }

    public void setTrace_uuid(String trace_uuid) {
        this.trace_uuid = trace_uuid;
    }


    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

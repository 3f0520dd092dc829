/*
 * Holds one live-stream record as seven plain string fields with a getter and setter for each. It
 * does no checking or conversion, so every value stays null until set. It implements Serializable,
 * so a whole record can be serialized with standard Java serialization.
 */
package com.campus.live.bean;

import java.io.Serializable;

public class LiveBean implements Serializable {
    public String getId() {
        return id;
    }

    public String getLivepersoncode() {
        return livepersoncode;
    }

    public String getLivepersonname() {
        return livepersonname;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public String getSourceurl() {
        return sourceurl;
    }

    public String getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLivepersoncode(String livepersoncode) {
        this.livepersoncode = livepersoncode;
    }

    public void setLivepersonname(String livepersonname) {
        this.livepersonname = livepersonname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setSourceurl(String sourceurl) {
        this.sourceurl = sourceurl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * All fields are strings, including id and status, so callers compare them as text rather than
     * numbers.
     */
    private String id;
    private String livepersoncode;
    private String livepersonname;
    private String name;
    private String poster;
    private String sourceurl;
    private String status;
}

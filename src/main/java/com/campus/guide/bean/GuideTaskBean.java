/*
 * Pairs a point id with a protect id, both kept as strings with no checks.
 */
package com.campus.guide.bean;

import java.io.Serializable;

public class GuideTaskBean implements Serializable {

    private String pointid;
    private String protectid;

    public String getPointid() {
        return pointid;
    }

    public String getProtectid() {
        return protectid;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public void setProtectid(String protectid) {
        this.protectid = protectid;
    }
}

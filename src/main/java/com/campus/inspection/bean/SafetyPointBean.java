/*
 * Serializable holder identifying a point listed under a safety hazard: id, name, type id and
 * tdcode. None of the four fields has an initializer, so every getter returns null until its
 * setter runs. This differs from PointDetailBean, whose strings default to "".
 */
package com.campus.inspection.bean;

import java.io.Serializable;

/**
 * 内容： 带安全隐患的点
 */

public class SafetyPointBean implements Serializable {

    private String pointid;//巡检点id
    private String pointname;//巡检点名称
    private String pointtypeid;//巡检点类型id
    /**
     * No description is given for this field. It is stored and returned unchanged.
     */
    private String tdcode;

    public String getPointid() {
        return pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public String getPointtypeid() {
        return pointtypeid;
    }

    public String getTdcode() {
        return tdcode;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public void setPointtypeid(String pointtypeid) {
        this.pointtypeid = pointtypeid;
    }

    public void setTdcode(String tdcode) {
        this.tdcode = tdcode;
    }
}

/*
 * Serializable pair of a point type id and its display name, used as a category. Both fields start
 * null because they have no initializers.
 */
package com.campus.inspection.bean;

import java.io.Serializable;

/**
 * 内容： 点类型（分类）
 */

public class SafetySortBean implements Serializable {

    private String pointtypeid;//点类型id
    private String pointtypename;//点类型名称

    public String getPointtypeid() {
        return pointtypeid;
    }

    public String getPointtypename() {
        return pointtypename;
    }

    public void setPointtypeid(String pointtypeid) {
        this.pointtypeid = pointtypeid;
    }

    public void setPointtypename(String pointtypename) {
        this.pointtypename = pointtypename;
    }
}

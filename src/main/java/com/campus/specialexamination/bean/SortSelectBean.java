/*
 * Groups the parameters for one request about category check states. It carries the checkschoolid,
 * schoolcode, manageid and usercode identifiers, plus a list of SortlistBean entries.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

/*
* 设置忽略项 参数  对象
* */
public class SortSelectBean implements Serializable {
    private String checkschoolid;

    private String schoolcode;

    private String manageid;

    private String usercode;

    /**
     * Null until set and kept by reference. Each element pairs a sortid with a checkstatus string.
     */
    private List<SortlistBean> sortlist;

    public String getCheckschoolid() {
        return checkschoolid;
    }

    public void setCheckschoolid(String checkschoolid) {
        this.checkschoolid = checkschoolid;
    }

    public String getSchoolcode() {
        return schoolcode;
    }

    public void setSchoolcode(String schoolcode) {
        this.schoolcode = schoolcode;
    }

    public String getManageid() {
        return manageid;
    }

    public void setManageid(String manageid) {
        this.manageid = manageid;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public List<SortlistBean> getSortlist() {
        return sortlist;
    }

    public void setSortlist(List<SortlistBean> sortlist) {
        this.sortlist = sortlist;
    }
}

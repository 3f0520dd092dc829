/*
 * Pairs one category id with a check status, both Strings left null until set; SortSelectBean
 * carries a list of these.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;

public class SortlistBean implements Serializable{
    private String checkstatus;

    private String sortid;

    public String getCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(String checkstatus) {
        this.checkstatus = checkstatus;
    }

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }
}

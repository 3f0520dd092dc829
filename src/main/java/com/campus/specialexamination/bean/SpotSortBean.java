/*
 * Holds one category within SpotModifyBean: its id, name, full and earned scores, and the
 * SpotContentBean lines under it. Package access keeps it usable only from this package.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

class SpotSortBean implements Serializable {

    /**
     * sortid : string
     * sortname : string
     * sortscore : 0
     */

    private int sortgetscore;
    private String sortid;
    private String sortname;
    /**
     * An int, matching the score fields of SpotContentBean.
     */
    private int sortscore;
    /**
     * Null until set and kept by reference. sortgetscore is stored separately, not summed from
     * these lines.
     */
    private List<SpotContentBean> contentlist;

    public int getSortgetscore() {
        return sortgetscore;
    }

    public void setSortgetscore(int sortgetscore) {
        this.sortgetscore = sortgetscore;
    }

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public int getSortscore() {
        return sortscore;
    }

    public void setSortscore(int sortscore) {
        this.sortscore = sortscore;
    }

    public List<SpotContentBean> getContentlist() {
        return contentlist;
    }

    public void setContentlist(List<SpotContentBean> contentlist) {
        this.contentlist = contentlist;
    }
}

/*
 * Pairs two lists of RecordBean, optionallist and recordlist, each null until set, so readers must
 * null-check before iterating. Both are stored by reference, so later changes to a passed list
 * show through the getters.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

public class SortAndProblemBean implements Serializable{
    private List<RecordBean> optionallist;

    private List<RecordBean> recordlist;

    public List<RecordBean> getOptionallist() {
        return optionallist;
    }

    public void setOptionallist(List<RecordBean> optionallist) {
        this.optionallist = optionallist;
    }

    public List<RecordBean> getRecordlist() {
        return recordlist;
    }

    public void setRecordlist(List<RecordBean> recordlist) {
        this.recordlist = recordlist;
    }
}

/*
 * Describes one category waiting to be checked: its id, name, assigned StudyRouster users, a
 * selection flag and two check counters. Equality uses the id, the name and the two counters but
 * leaves out selected and userlist, so toggling selection or changing users does not change
 * equality.
 */
package com.campus.specialexamination.bean;

import android.support.annotation.NonNull;

import com.mx.garrano.model.StudyRouster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 待检查项
 * </pre>
 */

public class TaskSortBean implements Serializable , Comparable<TaskSortBean>{
    private String sortid="";
    private String sortname="";
    private List<StudyRouster> userlist=new ArrayList<>();
    private boolean selected=false;
    private  int sortnocheck=0;
    private  int ischecked=0;
    public int getIschecked() {
        return ischecked;
    }

    public void setIschecked(int ischecked) {
        this.ischecked = ischecked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public List<StudyRouster> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<StudyRouster> userlist) {
        this.userlist = userlist;
    }

    public int getSortnocheck() {
        return sortnocheck;
    }

    public void setSortnocheck(int sortnocheck) {
        this.sortnocheck = sortnocheck;
    }

    @Override
    public int compareTo(@NonNull TaskSortBean o) {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // An argument that is not a TaskSortBean throws ClassCastException, and a null argument
        // throws NullPointerException on getSortid; both land in the catch and yield false. A null
        // sortid or sortname on this bean also ends in false, even against an identical bean.
        try{
            TaskSortBean base=(TaskSortBean)obj;
            return this.sortid.equals(base.getSortid())&&this.sortname.equals(base.getSortname())&&this.sortnocheck==base.getSortnocheck()&&this.ischecked==base.getIschecked();

        }catch (Exception e){
            return false;
        }


    }
}

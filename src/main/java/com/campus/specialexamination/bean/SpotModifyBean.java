/*
 * Holds one school's check result as a tree. Header fields name the people, the school and the
 * audit authority, followed by three string lists, a check time and three int score totals. A list
 * of SpotSortBean categories sits below, each carrying its own SpotContentBean lines. Everything
 * is null or 0 until set, and the totals are stored rather than computed from the categories, so a
 * caller that edits sortlist must update totalgetscore and the other totals itself.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;
import java.util.List;

public class SpotModifyBean implements Serializable {
    private String checkschoolid;
    private String manageperson;
    private  String checkperson;
    private  String educheckname;
    private  String auditauthority;
    private String  schoolperson;
    private  String schoolname;
    /**
     * tcn, tcnn and tcw are plain string lists, kept by reference and null until set; the bean
     * gives them no further meaning.
     */
    private List<String> tcn;

    private List<String> tcnn;

    private List<String> tcw;

    /**
     * Declared Object, so readers must check its runtime type before use.
     */
    private Object checktime;

    /**
     * Totals are int, unlike SortBean's double scores.
     */
    private int totalpassscore;

    private int totalscore;

    private int totalgetscore;

    /**
     * SpotSortBean has package access, so code outside this package can call getSortlist but
     * cannot name the element type and must work through a wildcard or raw list type.
     */
    private List<SpotSortBean> sortlist;


    public String getCheckschoolid() {
        return checkschoolid;
    }

    public void setCheckschoolid(String checkschoolid) {
        this.checkschoolid = checkschoolid;
    }

    public List<String> getTcn() {
        return tcn;
    }

    public void setTcn(List<String> tcn) {
        this.tcn = tcn;
    }

    public List<String> getTcnn() {
        return tcnn;
    }

    public void setTcnn(List<String> tcnn) {
        this.tcnn = tcnn;
    }

    public List<String> getTcw() {
        return tcw;
    }

    public void setTcw(List<String> tcw) {
        this.tcw = tcw;
    }

    public Object getChecktime() {
        return checktime;
    }

    public void setChecktime(Object checktime) {
        this.checktime = checktime;
    }

    public int getTotalpassscore() {
        return totalpassscore;
    }

    public void setTotalpassscore(int totalpassscore) {
        this.totalpassscore = totalpassscore;
    }

    public int getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(int totalscore) {
        this.totalscore = totalscore;
    }

    public int getTotalgetscore() {
        return totalgetscore;
    }

    public void setTotalgetscore(int totalgetscore) {
        this.totalgetscore = totalgetscore;
    }

    public List<SpotSortBean> getSortlist() {
        return sortlist;
    }

    public void setSortlist(List<SpotSortBean> sortlist) {
        this.sortlist = sortlist;
    }

    public String getManageperson() {
        return manageperson;
    }

    public void setManageperson(String manageperson) {
        this.manageperson = manageperson;
    }

    public String getCheckperson() {
        return checkperson;
    }

    public void setCheckperson(String checkperson) {
        this.checkperson = checkperson;
    }

    public String getEducheckname() {
        return educheckname;
    }

    public void setEducheckname(String educheckname) {
        this.educheckname = educheckname;
    }

    public String getAuditauthority() {
        return auditauthority;
    }

    public void setAuditauthority(String auditauthority) {
        this.auditauthority = auditauthority;
    }

    public String getSchoolperson() {
        return schoolperson;
    }

    public void setSchoolperson(String schoolperson) {
        this.schoolperson = schoolperson;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }
}

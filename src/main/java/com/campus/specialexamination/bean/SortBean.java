/*
 * Holds the counts, scores, permission numbers and names for one check category, read and written
 * only through getters and setters. Nothing is initialized, so strings read null and numbers read
 * 0 until a setter or deserializer supplies them.
 */
package com.campus.specialexamination.bean;

import java.io.Serializable;

/*
     * 扣分项  数量对象
     * */
public class SortBean implements Serializable {
    /**
     * Status values are Strings here, whereas SchoolInfoBean keeps assignstatus and RecordBean
     * keeps checkstatus as int, so comparing across beans needs a conversion.
     */
    private String assignstatus;
    private String checkstatus;
    /**
     * The three power fields are plain ints with no checks attached; the bean itself never
     * interprets them.
     */
    private int copypower;
    private int delpower;
    private int editpower;
    /**
     * Each count has its own setter, and nochecknum is not derived from sortitemnum or
     * sortcheckednum, so a caller changing one must update the others itself.
     */
    private int nochecknum;
    private int sortchangeablenum;
    private int sortcheckednum;
    /**
     * Scores are double, so fractional category scores are kept, unlike the int totals in
     * ExaminationBean.
     */
    private double sortgetscore;
    private String sortid;
    private int sortitemnum;
    private String sortname;
    private String sortrealname;
    private double sortscore;

    public String getAssignstatus() {
        return assignstatus;
    }

    public void setAssignstatus(String assignstatus) {
        this.assignstatus = assignstatus;
    }

    public String getCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(String checkstatus) {
        this.checkstatus = checkstatus;
    }

    public int getCopypower() {
        return copypower;
    }

    public void setCopypower(int copypower) {
        this.copypower = copypower;
    }

    public int getDelpower() {
        return delpower;
    }

    public void setDelpower(int delpower) {
        this.delpower = delpower;
    }

    public int getEditpower() {
        return editpower;
    }

    public void setEditpower(int editpower) {
        this.editpower = editpower;
    }

    public int getNochecknum() {
        return nochecknum;
    }

    public void setNochecknum(int nochecknum) {
        this.nochecknum = nochecknum;
    }

    public int getSortchangeablenum() {
        return sortchangeablenum;
    }

    public void setSortchangeablenum(int sortchangeablenum) {
        this.sortchangeablenum = sortchangeablenum;
    }

    public int getSortcheckednum() {
        return sortcheckednum;
    }

    public void setSortcheckednum(int sortcheckednum) {
        this.sortcheckednum = sortcheckednum;
    }

    public double getSortgetscore() {
        return sortgetscore;
    }

    public void setSortgetscore(double sortgetscore) {
        this.sortgetscore = sortgetscore;
    }

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public int getSortitemnum() {
        return sortitemnum;
    }

    public void setSortitemnum(int sortitemnum) {
        this.sortitemnum = sortitemnum;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public String getSortrealname() {
        return sortrealname;
    }

    public void setSortrealname(String sortrealname) {
        this.sortrealname = sortrealname;
    }

    public double getSortscore() {
        return sortscore;
    }

    public void setSortscore(double sortscore) {
        this.sortscore = sortscore;
    }
}

/*
 * Holds class-level totals of inspection points and people, including how many points and people
 * still have checks pending. All four counts start at 0 and are only stored and returned, never
 * derived from one another.
 */
package com.campus.inspection.bean;

/**
 * Function:班级人员统计
 */
public class PersonNumBean {
    private int totalpointnum = 0;    //班级总巡点数
    private int needchecknum = 0;    //待检查数量
    private int totalpersonnum = 0;    //总人员数量
    private int needcheckpersonnum = 0;    //有待检查人员数

    public int getNeedchecknum() {
        return needchecknum;
    }

    public int getNeedcheckpersonnum() {
        return needcheckpersonnum;
    }

    public int getTotalpersonnum() {
        return totalpersonnum;
    }

    public int getTotalpointnum() {
        return totalpointnum;
    }

    public void setNeedchecknum(int needchecknum) {
        this.needchecknum = needchecknum;
    }

    public void setNeedcheckpersonnum(int needcheckpersonnum) {
        this.needcheckpersonnum = needcheckpersonnum;
    }

    public void setTotalpersonnum(int totalpersonnum) {
        this.totalpersonnum = totalpersonnum;
    }

    public void setTotalpointnum(int totalpointnum) {
        this.totalpointnum = totalpointnum;
    }
}

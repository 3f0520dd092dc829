/*
 * Holds home-page inspection counts as plain fields with getters and setters. Every counter starts
 * at 0, and the class itself computes no totals or ratios from them.
 */
package com.campus.inspection.bean;

/**
 * Function:首页数据
 */
public class HomeBean {
    /**
     * Has no initializer, so it reads 0 until setCurrenttime is called. It is the only long field,
     * wide enough for a millisecond timestamp.
     */
    private long currenttime;
    private int needchecknum = 0;    //需要检查点数
    private int completechecknum = 0;    //已检查点数
    private int abnormalnum = 0;    //异常点数
    private int deadchecknum = 0;    //超时检查点数
    private int mypointnum = 0;    //我管理的点数；
    private int myallchecknum = 0;    //当前我检查的任务点数
    private int mydaychecknum = 0;    //当前今天我检查的任务点数
    private int myweekchecknum = 0;    //当前本周我查的任务点数
    private int mymonthdchecknum = 0;    //当前本月我检查的任务点数

    public int getAbnormalnum() {
        return abnormalnum;
    }

    public int getCompletechecknum() {
        return completechecknum;
    }

    public long getCurrenttime() {
        return currenttime;
    }

    public int getDeadchecknum() {
        return deadchecknum;
    }

    public int getMyallchecknum() {
        return myallchecknum;
    }

    public int getMydaychecknum() {
        return mydaychecknum;
    }

    public int getMymonthdchecknum() {
        return mymonthdchecknum;
    }

    public int getMypointnum() {
        return mypointnum;
    }

    public int getMyweekchecknum() {
        return myweekchecknum;
    }

    public int getNeedchecknum() {
        return needchecknum;
    }

    public void setAbnormalnum(int abnormalnum) {
        this.abnormalnum = abnormalnum;
    }

    public void setCompletechecknum(int completechecknum) {
        this.completechecknum = completechecknum;
    }

    public void setCurrenttime(long currenttime) {
        this.currenttime = currenttime;
    }

    public void setDeadchecknum(int deadchecknum) {
        this.deadchecknum = deadchecknum;
    }

    public void setMyallchecknum(int myallchecknum) {
        this.myallchecknum = myallchecknum;
    }

    public void setMydaychecknum(int mydaychecknum) {
        this.mydaychecknum = mydaychecknum;
    }

    public void setMymonthdchecknum(int mymonthdchecknum) {
        this.mymonthdchecknum = mymonthdchecknum;
    }

    public void setMypointnum(int mypointnum) {
        this.mypointnum = mypointnum;
    }

    public void setMyweekchecknum(int myweekchecknum) {
        this.myweekchecknum = myweekchecknum;
    }

    public void setNeedchecknum(int needchecknum) {
        this.needchecknum = needchecknum;
    }
}

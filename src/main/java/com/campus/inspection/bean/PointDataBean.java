/*
 * Holds one inspection point's summary: its category, name and image, its overall check status,
 * completion details, and who checked it. When someone checks on another's behalf, it also names
 * the person who really checked. The class only stores and returns values; no getter computes
 * anything, and every field has a non-null default.
 */
package com.campus.inspection.bean;

/**
 * Function:巡点数据bean
 */
public class PointDataBean {
    private String sortname = "";    //巡点点位分类名称
    private String sortid = "";    //巡点点位分类id
    private String pointname = "";    //巡点点位名称
    private String pointid = "";    //巡点点位id
    private String pointpic = "";    //巡点图片路径（标识图片）
    private int needcheck = 0;    //巡点内容检查状态：1未检查、2全检查、3部分检查
    private long completetime = 0;    //完成时间
    /**
     * Several titles share one comma-joined string. It is empty by default.
     */
    private String abnormal = "";    //异常原因(已检查)，检查问题标题：多个用逗号“,”分隔
    private String checkusername = "";    //检查人 或者 本周内最后检查的人
    private int currentstatus = 0;    //当前检查状态，0表示断开，1表示连接
    /**
     * Starts as an empty string and is only stored and returned here.
     */
    private String tdcode = "";
    /**
     * Defaults to 1, the manual-report case.
     */
    private int handreport = 1;    //0-自动检查点巡点任务，1-手动上报点巡点任务
    private int deadchecknum = 0;    //未完成，超时次数
    /**
     * When someone checks on another's behalf, this field keeps the assigned person, while
     * realcheckusercode and realcheckusername hold who actually did the check. Both real fields
     * start empty.
     */
    private String checkusercode = "";    //检查人id   如果是代检查 则是本来应该检查人的id
    private String realcheckusername = "";    //代检查情况 实际检查人 名称
    private String realcheckusercode = "";    //代检查情况 实际检查人 code


    public String getAbnormal() {
        return abnormal;
    }

    public String getCheckusercode() {
        return checkusercode;
    }

    public String getCheckusername() {
        return checkusername;
    }

    public long getCompletetime() {
        return completetime;
    }

    public int getCurrentstatus() {
        return currentstatus;
    }

    public int getDeadchecknum() {
        return deadchecknum;
    }

    public int getHandreport() {
        return handreport;
    }

    public int getNeedcheck() {
        return needcheck;
    }

    public String getPointid() {
        return pointid;
    }

    public String getPointname() {
        return pointname;
    }

    public String getPointpic() {
        return pointpic;
    }

    public String getRealcheckusercode() {
        return realcheckusercode;
    }

    public String getRealcheckusername() {
        return realcheckusername;
    }

    public String getSortid() {
        return sortid;
    }

    public String getSortname() {
        return sortname;
    }

    public String getTdcode() {
        return tdcode;
    }

    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }

    public void setCheckusercode(String checkusercode) {
        this.checkusercode = checkusercode;
    }

    public void setCheckusername(String checkusername) {
        this.checkusername = checkusername;
    }

    public void setCompletetime(long completetime) {
        this.completetime = completetime;
    }

    public void setCurrentstatus(int currentstatus) {
        this.currentstatus = currentstatus;
    }

    public void setDeadchecknum(int deadchecknum) {
        this.deadchecknum = deadchecknum;
    }

    public void setHandreport(int handreport) {
        this.handreport = handreport;
    }

    public void setNeedcheck(int needcheck) {
        this.needcheck = needcheck;
    }

    public void setPointid(String pointid) {
        this.pointid = pointid;
    }

    public void setPointname(String pointname) {
        this.pointname = pointname;
    }

    public void setPointpic(String pointpic) {
        this.pointpic = pointpic;
    }

    public void setRealcheckusercode(String realcheckusercode) {
        this.realcheckusercode = realcheckusercode;
    }

    public void setRealcheckusername(String realcheckusername) {
        this.realcheckusername = realcheckusername;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public void setTdcode(String tdcode) {
        this.tdcode = tdcode;
    }
}

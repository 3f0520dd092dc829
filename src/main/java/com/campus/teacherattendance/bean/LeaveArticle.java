/*
 * Serializable data holder for one leave request. It carries the request details, the approvers
 * (as a string and as a list of Approveuser) and a list of LeaveType entries. Every accessor is a
 * plain get or set with no checks. No field is derived from another, so the caller must keep
 * related fields consistent.
 */
package com.campus.teacherattendance.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes its two lists. That succeeds only if every element is
 * Serializable: Approveuser is, and LeaveType must be too.
 */
public class LeaveArticle  implements Serializable {

    /**
     * 请假申请单号
     */
    private String askleaveid;
    /**
     * 申请人
     */
    private String leaveusername;
    /**
     * 头像
     */
    private String headphoto;
    /**
     * 申请人联系电话
     */
    private String phone;
    /**
     * 请假时间
     */
    private long leavetime;
    /**
     * 请假类型编号
     */
    private String statusid;
    /**
     * 请假类型名称
     */
    private String  statusname;
    /**
     * 请假时间长度（以小时为单位）
     */
    private double hourlength;
    /**
     * 请假时间长度（以天为单位）
     */
    private int daylength;
    /**
     * 请假时长
     */
    private String datalength;
    /**
     * 请假开始时间
     */
    private long starttime;
    /**
     * 请假结束时间
     */
    private long endtime;
    /**
     * 请假原因
     */
    private String  reason;
    /**
     * 更新图片url
     */
    private String picurl;
    /**
     * 审核人列表
     */
    private String approveuser;
    /**
     * 审核人列表
     */
    private List<Approveuser> approveuserlist;
    /**
     * 请假类型列表
     */
    private List<LeaveType> statuslist;
    /**
     * 实际请假时间长度（以小时为单位）
     */
    private double realhourlength;
    /**
     * 实际请假时间长度（以天为单位）
     */
    private int realdaylength;
    /**
     * 请假单创建时间
     */
    private long createtime;
    /**
     * 附件地址
     */
    private String filepath;

    /**
     * Plain int flag with default 0; its meaning is not defined in this class.
     */
    private int custom;

    /**
     * 审批节点类型
     */
    private int suretype;
    /**
     * 审批节点名称
     */
    private String surename;
    /**
     * 单据uuid
     */
    private String uuid;

    /**
     * Only stored and returned, with no format check; it stays null until set.
     */
    private String processid;
    /**
     * 审批人
     */
    private String auditorcodelist;

    public String getApproveuser() {
        return approveuser;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes approvers
     * changes this object's list. It is null until setApproveuserlist is called.
     */
    public List<Approveuser> getApproveuserlist() {
        return approveuserlist;
    }

    public String getAskleaveid() {
        return askleaveid;
    }

    public String getAuditorcodelist() {
        return auditorcodelist;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getCustom() {
        return custom;
    }

    public String getDatalength() {
        return datalength;
    }

    public int getDaylength() {
        return daylength;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public double getHourlength() {
        return hourlength;
    }

    public long getLeavetime() {
        return leavetime;
    }

    public String getLeaveusername() {
        return leaveusername;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getProcessid() {
        return processid;
    }

    public int getRealdaylength() {
        return realdaylength;
    }

    public double getRealhourlength() {
        return realhourlength;
    }

    public String getReason() {
        return reason;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getStatusid() {
        return statusid;
    }

    /**
     * Like getApproveuserlist, this hands back the live reference, or null if the list was never
     * set.
     */
    public List<LeaveType> getStatuslist() {
        return statuslist;
    }

    public String getStatusname() {
        return statusname;
    }

    public String getSurename() {
        return surename;
    }

    public int getSuretype() {
        return suretype;
    }

    public String getUuid() {
        return uuid;
    }

    public void setApproveuser(String approveuser) {
        this.approveuser = approveuser;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here.
     */
    public void setApproveuserlist(List<Approveuser> approveuserlist) {
        this.approveuserlist = approveuserlist;
    }

    public void setAskleaveid(String askleaveid) {
        this.askleaveid = askleaveid;
    }

    public void setAuditorcodelist(String auditorcodelist) {
        this.auditorcodelist = auditorcodelist;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public void setDatalength(String datalength) {
        this.datalength = datalength;
    }

    public void setDaylength(int daylength) {
        this.daylength = daylength;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public void setHourlength(double hourlength) {
        this.hourlength = hourlength;
    }

    public void setLeavetime(long leavetime) {
        this.leavetime = leavetime;
    }

    public void setLeaveusername(String leaveusername) {
        this.leaveusername = leaveusername;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setProcessid(String processid) {
        this.processid = processid;
    }

    public void setRealdaylength(int realdaylength) {
        this.realdaylength = realdaylength;
    }

    public void setRealhourlength(double realhourlength) {
        this.realhourlength = realhourlength;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setStatusid(String statusid) {
        this.statusid = statusid;
    }

    /**
     * Stores the given reference without copying; passing null clears the list.
     */
    public void setStatuslist(List<LeaveType> statuslist) {
        this.statuslist = statuslist;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }

    public void setSurename(String surename) {
        this.surename = surename;
    }

    public void setSuretype(int suretype) {
        this.suretype = suretype;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

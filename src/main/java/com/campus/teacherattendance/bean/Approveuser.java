/*
 * Serializable data holder for one approver entry in an approval chain. LeaveArticle keeps a list
 * of these as its approveuserlist. Each field has only a plain getter and setter, with no
 * validation or derived values. Unset strings stay null, and unset numbers stay 0.
 */
package com.campus.teacherattendance.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes a default one from the class shape. Adding or
 * removing fields changes it and breaks reading data serialized earlier.
 */
public class Approveuser implements Serializable {

    /**
     * 审批用户信息
     */
    private String username;
    /**
     * 审批用户信息
     */
    private String usercode;
    /**
     * 审批用户头像
     */
    private String headphoto;
    /**
     * 审批顺序
     */
    private int ordernum;
    /**
     * 审批节点类型
     */
    private int suretype;
    /**
     * 审批节点名称
     */
    private String surename;
    /**
     * 审批意见
     */
    private String auditopinion;
    /**
     * 审批时间
     */
    private long approvetime;

    /**
     * Returns 0 until setApprovetime is called; no unit conversion happens here.
     */
    public long getApprovetime() {
        return approvetime;
    }

    public String getAuditopinion() {
        return auditopinion;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public String getSurename() {
        return surename;
    }

    public int getSuretype() {
        return suretype;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setApprovetime(long approvetime) {
        this.approvetime = approvetime;
    }

    public void setAuditopinion(String auditopinion) {
        this.auditopinion = auditopinion;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public void setSurename(String surename) {
        this.surename = surename;
    }

    public void setSuretype(int suretype) {
        this.suretype = suretype;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

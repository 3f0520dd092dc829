/*
 * Holds one campus patrol record as a mutable, serializable bean with one getter and one setter
 * per field and no other logic. Callers fill it through the setters and read it back through the
 * getters. Nothing is validated, converted or checked across fields, so values such as rate and
 * nocheckNum are never compared or kept consistent.
 */
package com.campus.patrol;

import java.io.Serializable;

/**
 * 校园巡更
 */
public class PatrolMessage implements Serializable {

    private String place;//位置
    private String name;
    private String typeid;//类别
    private String uuid;
    /**
     * Stored as a plain int with no range check; a new instance reports 0 until setRate is called.
     */
    private int rate;//巡更进度
    private boolean ok;//一键安全
    private boolean qualified;

    /**
     * These three are kept as raw strings, so no date or round format is parsed or enforced here.
     */
    private String lastTime;//上次巡更时间
    private String weekTime;//周巡更轮次
    private String monthTime;//月巡更轮次

    private String imgUrl;//缩略图
    private String tdcode;//本次二维码
    private String nfccode;//本次NFC码

    private String checkName;//对象名称
    private String checkCode;//对象编号
    private String patrolName;//巡更类型名称
    private String patrolCode;//巡更类型编号

    /**
     * Like the other boolean flags, this starts false on a new instance.
     */
    private boolean danger;//危险按钮
    private boolean stateNull;

    /**
     * This count is held as a String, so callers must parse it themselves and may find it null.
     */
    private String nocheckNum;//待改正数量

    /**
     * This is the only field given a starting value: a fresh instance returns 1 from
     * getHandreport, while rate starts at 0.
     */
    private int handreport=1;//是否允许手动填报

    public String getCheckCode() {
        return checkCode;
    }
    public String getCheckName() {
        return checkName;
    }
    public int getHandreport() {
        return handreport;
    }
    public String getImgUrl() {
        return imgUrl;
    }
    public String getLastTime() {
        return lastTime;
    }
    public String getMonthTime() {
        return monthTime;
    }
    public String getName() {
        return name;
    }
    public String getNfccode() {
        return nfccode;
    }
    public String getNocheckNum() {
        return nocheckNum;
    }
    public String getPatrolCode() {
        return patrolCode;
    }
    public String getPatrolName() {
        return patrolName;
    }
    public String getPlace() {
        return place;
    }
    public int getRate() {
        return rate;
    }
    public String getTdcode() {
        return tdcode;
    }
    public String getTypeid() {
        return typeid;
    }
    public String getUuid() {
        return uuid;
    }
    public String getWeekTime() {

        return weekTime;
    }
    public boolean isDanger() {
        return danger;
    }
    /**
     * The accessor pair for ok is isOK and setOK, with a capital K, so callers must use that
     * spelling.
     */
    public boolean isOK() {
        return ok;
    }
    public boolean isQualified() {
        return qualified;
    }
    public boolean isStateNull() {
        return stateNull;
    }


    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }
    public void setDanger(boolean danger) {
        this.danger = danger;
    }
    public void setHandreport(int handreport) {
        this.handreport = handreport;
    }
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
    public void setMonthTime(String monthTime) {
        this.monthTime = monthTime;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNfccode(String nfccode) {
        this.nfccode = nfccode;
    }
    public void setNocheckNum(String nocheckNum) {
        this.nocheckNum = nocheckNum;
    }
    public void setOK(boolean ok) {
        this.ok = ok;
    }
    public void setPatrolCode(String patrolCode) {
        this.patrolCode = patrolCode;
    }
    public void setPatrolName(String patrolName) {
        this.patrolName = patrolName;
    }
    public void setPlace(String place) {
        this.place = place;
    }
    public void setQualified(boolean qualified) {
        this.qualified = qualified;
    }
    public void setRate(int rate) {
        this.rate = rate;
    }
    public void setStateNull(boolean stateNull) {
        this.stateNull = stateNull;
    }
    public void setTdcode(String tdcode) {
        this.tdcode = tdcode;
    }
    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public void setWeekTime(String weekTime) {
        this.weekTime = weekTime;
    }
}

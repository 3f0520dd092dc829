/*
 * Serializable row model for one check against one norm item. It holds the norm id and display
 * name, type and completion status, a record count, a header-row flag, a question id, check time,
 * checker, check status, an out flag, check coordinates and address, and an optional
 * PointContentBean. Strings start as "" and ints at small fixed defaults, so the getters return no
 * nulls unless a setter was given null. The exception is contentBean, which starts null.
 */
package com.campus.inspection.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
    private String normid = "";//规范id
    private String normShowName = "";//规范名称
    /**
     * Defaults to 1, not 0. The same holds for completestatus on the next line.
     */
    private int checktype = 1;    //检查类型
    private int completestatus = 1; //完成状态
    private String shouldusername = ""; //辅助检查负责人
    /**
     * The field keeps its spelling reocrdNum, and its getter and setter use that same spelling.
     */
    private int reocrdNum = 0; //记录数量
    /**
     * The getter is isHead() and the setter is setHead(), so JavaBeans introspection sees this as
     * a property named "head", not "isHead".
     */
    private boolean isHead = false;   //是否头布局
    private String questionid = ""; //问题id
    /**
     * A long that defaults to 0. Its unit is not fixed by this class.
     */
    private long checktime = 0;//检查时间
    private String checkusercode = "";//检查人code
    private String checkusername = ""; //检查人名
    private int checkstatus = 0;//检查状态
    private int checkisout = 0;//是否外出
    /**
     * Check coordinates are stored as strings with no parsing or validation.
     */
    private String checklongitude = "";//经度
    private String checklatitude = "";//纬度
    private String checkmapname = "";//地址

    /**
     * Unlike the other fields this has no initializer, so getContentBean returns null until it is
     * set. When it is set, serializing the record also requires PointContentBean to be
     * Serializable.
     */
    private PointContentBean contentBean;

    public int getCheckisout() {
        return checkisout;
    }

    public String getChecklatitude() {
        return checklatitude;
    }

    public String getChecklongitude() {
        return checklongitude;
    }

    public String getCheckmapname() {
        return checkmapname;
    }

    public int getCheckstatus() {
        return checkstatus;
    }

    public long getChecktime() {
        return checktime;
    }

    public int getChecktype() {
        return checktype;
    }

    public String getCheckusercode() {
        return checkusercode;
    }

    public String getCheckusername() {
        return checkusername;
    }

    public int getCompletestatus() {
        return completestatus;
    }

    public PointContentBean getContentBean() {
        return contentBean;
    }

    public String getNormShowName() {
        return normShowName;
    }

    public String getNormid() {
        return normid;
    }

    public String getQuestionid() {
        return questionid;
    }

    public int getReocrdNum() {
        return reocrdNum;
    }

    public String getShouldusername() {
        return shouldusername;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setCheckisout(int checkisout) {
        this.checkisout = checkisout;
    }

    public void setChecklatitude(String checklatitude) {
        this.checklatitude = checklatitude;
    }

    public void setChecklongitude(String checklongitude) {
        this.checklongitude = checklongitude;
    }

    public void setCheckmapname(String checkmapname) {
        this.checkmapname = checkmapname;
    }

    public void setCheckstatus(int checkstatus) {
        this.checkstatus = checkstatus;
    }

    public void setChecktime(long checktime) {
        this.checktime = checktime;
    }

    public void setChecktype(int checktype) {
        this.checktype = checktype;
    }

    public void setCheckusercode(String checkusercode) {
        this.checkusercode = checkusercode;
    }

    public void setCheckusername(String checkusername) {
        this.checkusername = checkusername;
    }

    public void setCompletestatus(int completestatus) {
        this.completestatus = completestatus;
    }

    public void setContentBean(PointContentBean contentBean) {
        this.contentBean = contentBean;
    }

    /**
     * Writes the isHead field that isHead() returns.
     */
    public void setHead(boolean head) {
        isHead = head;
    }

    public void setNormShowName(String normShowName) {
        this.normShowName = normShowName;
    }

    public void setNormid(String normid) {
        this.normid = normid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public void setReocrdNum(int reocrdNum) {
        this.reocrdNum = reocrdNum;
    }

    public void setShouldusername(String shouldusername) {
        this.shouldusername = shouldusername;
    }
}

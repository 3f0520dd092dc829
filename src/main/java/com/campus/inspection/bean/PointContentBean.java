/*
 * Models one inspection content item of a point: its schedule, assigned checkers, current and last
 * check state, and local problem link, plus the showSwitch and isMine flags that
 * PointContentAdapter reads. compareTo orders items by normid alone, while equals also requires a
 * matching showSwitch. So the same content in check mode and in switch mode is unequal for equals
 * but ties when sorted. getShowName and getLastStateDes build the display strings the adapter
 * shows. Every field has a non-null default.
 */
package com.campus.inspection.bean;

import android.support.annotation.NonNull;

import com.mx.garrano.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function:巡点内容Bean
 */
public class PointContentBean implements Serializable, Comparable<PointContentBean>{
    private String normid = "";    //巡点内容id
    private String normname = "";    //巡点内容名称
    /**
     * checktypename is the display text for checktype; getShowName uses the name, not the number.
     */
    private int checktype = 1;    //巡校的类型 1课  2：周	3月	4：季	5：年
    private String checktypename = "";    //巡校的类型名称 ：课、 周、月、季、年
    private int checknum = 1;    //巡校的次数
    private String shouldchecktime = "";    //当前任务巡校的时间   1456246489000，hh:mm 格式
    private String shouldusername = "";    //当前任务应该检查人名称   ,分割
    private String shouldusercode = "";    //当前任务应该检查人code   ,分割
    private int curcheckednum = 0;    //当前任务实际检查次数
    /**
     * The adapter's switch toggles this between 0 and 1 and shows the problem icon when it is not
     * 0. It then passes the changed bean to its listener.
     */
    private int currentstatus = 0;    //当前检查状态： 0 , 1
    private String lastquestionid = "";    // 上一次检查是否是问题  如果不为空问题id
    private long lastchecktime = 0;    //上次检查的检查时间，0代表没有检查过
    private String lastcheckusercode = "";    //上次检查人code ,分割
    private String lastcheckusername = "";    //上次检查人名称 ,分割
    private int lastcheckstatus = 0;    //: 上次检查状态  0 , 1
    /**
     * The adapter treats 1 as pending and 5 as a grouped entry with a header and 无 as its due
     * time. Every other value is shown as checked.
     */
    private int completestatus = 1;    //完成状态：1待检查、2：已检查、3:已检查（超时已完成）      4：未开始 5.未启用
    private int standard = 0;    //0表示正常  1表示异常
    private int lastcheckisout = 0;    //0表示不上传位置   1表示范围内   2表示范围外
    private String problemid = "";    //本地存储用,问题的id
    /**
     * In the adapter, true swaps the status label and the operate icon for the on/off switch.
     */
    private boolean showSwitch = false;    //是否显示切换开关  false 表示显示检查     true表示显示切换
    private boolean isMine = false;    //true表示自己用有权限检查，false表示只有查看权限
    /**
     * Starts as an empty list, but setRecordlist replaces it with whatever list is passed in.
     */
    private List<RecordBean> recordlist = new ArrayList<>();    //检查记录


    @Override
    public int compareTo(@NonNull PointContentBean another) {
        // Orders items by normid in String natural order; showSwitch plays no part here. A null
        // argument, or a normid set to null, throws.
        return this.normid.compareTo(another.getNormid());
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal only when both showSwitch and normid match. A null or
        // non-PointContentBean argument throws inside the try, is printed, and gives false.
        boolean result = false;
        try {
            PointContentBean another = (PointContentBean) obj;
            if (this.showSwitch == another.isShowSwitch() && this.normid.equals(another.getNormid())) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getChecknum() {
        return checknum;
    }

    public int getChecktype() {
        return checktype;
    }

    public String getChecktypename() {
        return checktypename;
    }

    public int getCompletestatus() {
        return completestatus;
    }

    public int getCurcheckednum() {
        return curcheckednum;
    }

    public int getCurrentstatus() {
        return currentstatus;
    }

    public String getLastStateDes() {
        // 0 means the item was never checked, so there is no description. Otherwise the result is
        // the time formatted as yyyy-MM-dd HH:mm, then two spaces, then lastcheckusername as
        // stored, commas included.
        if (lastchecktime == 0) {
            return "";
        }
        String date = Utils.formatDate(lastchecktime, "yyyy-MM-dd HH:mm");
        return date + "  " + lastcheckusername;
    }

    public int getLastcheckisout() {
        return lastcheckisout;
    }

    public int getLastcheckstatus() {
        return lastcheckstatus;
    }

    public long getLastchecktime() {
        return lastchecktime;
    }

    public String getLastcheckusercode() {
        return lastcheckusercode;
    }

    public String getLastcheckusername() {
        return lastcheckusername;
    }

    public String getLastquestionid() {
        return lastquestionid;
    }

    public String getNormid() {
        return normid;
    }

    public String getNormname() {
        return normname;
    }

    public String getProblemid() {
        return problemid;
    }

    public List<RecordBean> getRecordlist() {
        return recordlist;
    }

    public String getShouldchecktime() {
        return shouldchecktime;
    }

    public String getShouldusercode() {
        return shouldusercode;
    }

    public String getShouldusername() {
        return shouldusername;
    }

    public String getShowName() {
        // With normname "Door", checktypename "周" and checknum 2, this returns "Door(周2次)".
        return normname + "(" + checktypename + checknum + "次" + ")";
    }

    public int getStandard() {
        return standard;
    }

    public boolean isMine() {
        return isMine;
    }

    public boolean isShowSwitch() {
        return showSwitch;
    }

    public void setChecknum(int checknum) {
        this.checknum = checknum;
    }

    public void setChecktype(int checktype) {
        this.checktype = checktype;
    }

    public void setChecktypename(String checktypename) {
        this.checktypename = checktypename;
    }

    public void setCompletestatus(int completestatus) {
        this.completestatus = completestatus;
    }

    public void setCurcheckednum(int curcheckednum) {
        this.curcheckednum = curcheckednum;
    }

    public void setCurrentstatus(int currentstatus) {
        this.currentstatus = currentstatus;
    }

    public void setLastcheckisout(int lastcheckisout) {
        this.lastcheckisout = lastcheckisout;
    }

    public void setLastcheckstatus(int lastcheckstatus) {
        this.lastcheckstatus = lastcheckstatus;
    }

    public void setLastchecktime(long lastchecktime) {
        this.lastchecktime = lastchecktime;
    }

    public void setLastcheckusercode(String lastcheckusercode) {
        this.lastcheckusercode = lastcheckusercode;
    }

    public void setLastcheckusername(String lastcheckusername) {
        this.lastcheckusername = lastcheckusername;
    }

    public void setLastquestionid(String lastquestionid) {
        this.lastquestionid = lastquestionid;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public void setNormid(String normid) {
        this.normid = normid;
    }

    public void setNormname(String normname) {
        this.normname = normname;
    }

    public void setProblemid(String problemid) {
        this.problemid = problemid;
    }

    public void setRecordlist(List<RecordBean> recordlist) {
        // Stores the given list reference itself, so later changes made through that list show
        // here.
        this.recordlist = recordlist;
    }

    public void setShouldchecktime(String shouldchecktime) {
        this.shouldchecktime = shouldchecktime;
    }

    public void setShouldusercode(String shouldusercode) {
        this.shouldusercode = shouldusercode;
    }

    public void setShouldusername(String shouldusername) {
        this.shouldusername = shouldusername;
    }

    public void setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
    }

    public void setStandard(int standard) {
        this.standard = standard;
    }
}

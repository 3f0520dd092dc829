/*
 * Holds one point record parsed by MyPointActivity.getPointList and drawn by its adapter. String
 * fields start as "" and int fields as 0, so a record never filled in reads as empty instead of
 * null; the setters store whatever they get, and the adapter checks for null and for a literal
 * "null".
 */
package com.campus.myinfo;

/**
 * 积分实体
 */
public class PointData {

    private String pointId = "";

    /**
     * The adapter cuts this string by position, so it needs at least five characters.
     */
    private String createTime = "";

    private String resId = "";

    private String resDescription = "";

    private int score = 0;

    private String sort = "";

    private String sortName = "";

    private String orgId = "";

    /**
     * The adapter shows 3 as a deduction and every other value as a gain.
     */
    private int type = 0;

    private int userType = 0;

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return pointId;
    }

    public String getOrgid() {
        return orgId;
    }

    /**
     * Filled from the "resdescribe" key of each list entry.
     */
    public String getResdiscript() {
        return resDescription;
    }

    public String getResid() {
        return resId;
    }

    public int getScore() {
        return score;
    }

    public String getSort() {
        return sort;
    }

    public String getSortName() {
        return sortName;
    }

    public int getType() {
        return type;
    }

    public int getUsertype() {
        return userType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.pointId = id;
    }

    public void setOrgid(String orgid) {
        this.orgId = orgid;
    }

    public void setResdiscript(String resdiscript) {
        this.resDescription = resdiscript;
    }

    public void setResid(String resid) {
        this.resId = resid;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsertype(int usertype) {
        this.userType = usertype;
    }

}

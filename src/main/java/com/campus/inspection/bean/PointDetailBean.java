/*
 * Serializable data holder for one inspection point and the check items under it. It holds
 * identity, name and photo, current status, the patrol and middle-check persons, coordinates with
 * a map name, a distance, two integer settings, a type id, a remark, and a list of
 * PointContentBean items. String fields start as "" and int fields start at 0, except setpower (2)
 * and mustphoto (1), so a fresh bean returns no nulls until a setter is given null. The accessors
 * read and write fields directly, with no checks or conversion.
 */
package com.campus.inspection.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容： 点详情（包含检查项)
 */

public class PointDetailBean implements Serializable {
    private String pointid = "";//点id
    private String pointname = "";//巡检点名称
    private String pointpic = "";//点照片
    private int pointcurrentstatus = 0;//点当前巡检状态
    private String patrolusercode = "";//巡检人code
    private String patrolusername = "";//巡检人名称
    private String checkusercode = "";//中检人code
    private String checkusername = "";//中检人名称
    /**
     * Coordinates are kept as strings, so this class neither parses nor validates them.
     */
    private String longitude = "";//经度
    private String latitude = "";//纬度
    private String mapname = "";//巡检点地图定位名称

    private int distance = 0;//距离
    private String picurl = "";

    /**
     * Defaults to 2, not 0. Code that tests this value sees 2 whenever the source never sets it.
     */
    private int setpower = 2;//设置
    /**
     * Defaults to 1, not 0, so a bean that is never set keeps this non-zero value.
     */
    private int mustphoto = 1;//是否必须拍照
    private String pointtypeid = "";//巡检点类型id

    private String patrolremark = "";//巡检备注

    /**
     * Starts as an empty ArrayList, so getNormlist returns a list on a new bean. Serializing the
     * bean also requires every PointContentBean in it to be Serializable, otherwise Java
     * serialization throws NotSerializableException.
     */
    private List<PointContentBean> normlist = new ArrayList<>(); //规范列表

    public String getCheckusercode() {
        return checkusercode;
    }

    public String getCheckusername() {
        return checkusername;
    }

    public int getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMapname() {
        return mapname;
    }

    public int getMustphoto() {
        return mustphoto;
    }

    /**
     * Returns the bean's own list, not a copy, so adding to or removing from the result changes
     * this bean.
     */
    public List<PointContentBean> getNormlist() {
        return normlist;
    }

    public String getPatrolremark() {
        return patrolremark;
    }

    public String getPatrolusercode() {
        return patrolusercode;
    }

    public String getPatrolusername() {
        return patrolusername;
    }

    public String getPicurl() {
        return picurl;
    }

    public int getPointcurrentstatus() {
        return pointcurrentstatus;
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

    public String getPointtypeid() {
        return pointtypeid;
    }

    public int getSetpower() {
        return setpower;
    }

    public void setCheckusercode(String checkusercode) {
        this.checkusercode = checkusercode;
    }

    public void setCheckusername(String checkusername) {
        this.checkusername = checkusername;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public void setMustphoto(int mustphoto) {
        this.mustphoto = mustphoto;
    }

    /**
     * Replaces the list reference without copying it. Passing null makes getNormlist return null,
     * which drops the empty-list default.
     */
    public void setNormlist(List<PointContentBean> normlist) {
        this.normlist = normlist;
    }

    public void setPatrolremark(String patrolremark) {
        this.patrolremark = patrolremark;
    }

    public void setPatrolusercode(String patrolusercode) {
        this.patrolusercode = patrolusercode;
    }

    public void setPatrolusername(String patrolusername) {
        this.patrolusername = patrolusername;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setPointcurrentstatus(int pointcurrentstatus) {
        this.pointcurrentstatus = pointcurrentstatus;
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

    public void setPointtypeid(String pointtypeid) {
        this.pointtypeid = pointtypeid;
    }

    public void setSetpower(int setpower) {
        this.setpower = setpower;
    }
}

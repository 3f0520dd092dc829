/*
 * Carries one location fix: its coordinates, an address and a free-form note. isInvalid tells
 * whether the fix holds usable data.
 */
package com.campus.inspection.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Function:定位的内容
 */
public class LocationBean implements Serializable {
    /**
     * -190 lies outside every valid latitude (±90) and longitude (±180), so it marks a coordinate
     * that was never set.
     */
    private double locationLatitude = -190;    //定位的纬度
    private double locationLongitude = -190;    //定位的经度
    private String locationAddress = "";    //定位的地址位置
    private String des = "";    //延申出去的其他说明

    public String getDes() {
        return des;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    //是否是无效数据
    public boolean isInvalid() {
        // True if either coordinate still equals the -190 default, or if the address is null or
        // empty. Exact == works because the default is assigned exactly. A fix with real
        // coordinates but no address still counts as invalid.
        return locationLongitude == -190 || locationLatitude == -190 || TextUtils.isEmpty(locationAddress);
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }
}
